// Stand-in for Minecraft's PlayerHeadItem: named after the head's profile.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ResolvableProfile;

public class PlayerHeadItem extends Item {
    public PlayerHeadItem() {
        super("block.minecraft.player_head");
    }

    @Override
    public Component getName(ItemStack stack) {
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        if (profile != null && profile.name().isPresent()) {
            return Component.translatable(getDescriptionId() + ".named", profile.name().get());
        }
        return super.getName(stack);
    }
}
