// Stand-in for Minecraft's SignText: four lines, raw and filtered.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public class SignText {
    private final Component[] messages;
    private final Component[] filteredMessages;

    public SignText(Component[] messages, Component[] filteredMessages) {
        this.messages = messages;
        this.filteredMessages = filteredMessages;
    }

    public Component getMessage(int index, boolean filtered) {
        return (filtered ? filteredMessages : messages)[index];
    }
}
