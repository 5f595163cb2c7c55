// Stand-in for Minecraft's command block edit screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AbstractCommandBlockEditScreen extends Screen {
    protected EditBox commandEdit = new EditBox();

    public AbstractCommandBlockEditScreen(String command) {
        super(Component.literal("Set Console Command for Block"));
        commandEdit.setValue(command);
    }

    /** What the player typing into the command field does. */
    public EditBox commandEdit() {
        return commandEdit;
    }

    @Override
    public void tick() {
    }
}
