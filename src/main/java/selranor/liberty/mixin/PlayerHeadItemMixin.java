package selranor.liberty.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PlayerHeadItem;
import net.minecraft.world.item.component.ResolvableProfile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

/**
 * Streamer-mode skin masking. When a Player Head's profile carries the local
 * player's own UUID, the item's display name reads the Fake Name instead of
 * the real username taken from the PROFILE component.
 */
@Mixin(PlayerHeadItem.class)
public abstract class PlayerHeadItemMixin {
    /**
     * Cancelling at HEAD replaces the whole name computation, but only for the local player's own
     * head.
     */
    @Inject(method = "getName", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$maskHeadItemName(ItemStack stack, CallbackInfoReturnable<Component> cir) {
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.streamerModeActive || !cfg.streamerMaskSkin) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        ResolvableProfile prof = stack.get(DataComponents.PROFILE);
        // Heads with no profile, or whose profile has an empty name, keep the vanilla name.
        if (prof == null || prof.name().isEmpty()) {
            return;
        }
        // Only mask when the profile uuid matches the local player; heads of
        // other players keep their names.
        if (mc.player.getUUID().equals(prof.partialProfile().id())) {
            // The cast through Object is needed because the mixin class is not an Item at compile
            // time. The ".named" key takes the fake name as its argument.
            cir.setReturnValue(Component.translatable(
                    ((Item) (Object) this).getDescriptionId() + ".named",
                    cfg.streamerFakeName));
        }
    }
}
