// Stand-in for Minecraft's ChatScreen: what pressing Enter does with the typed line.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected boolean isDraft;
    private final String initial;

    public ChatScreen(String initial, boolean isDraft) {
        super(Component.literal("Chat"));
        this.initial = initial;
        this.isDraft = isDraft;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public String describe() {
        return "Chat: " + initial;
    }

    public String normalizeChatMessage(String message) {
        return message.trim().replaceAll(" +", " ");
    }

    /**
     * addToRecent is ignored here; Minecraft's adds the line to the chat history that the Up key
     * recalls.
     */
    public void handleChatInput(String message, boolean addToRecent) {
        message = normalizeChatMessage(message);
        if (message.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (message.startsWith("/")) {
            minecraft.player.connection.sendCommand(message.substring(1));
        } else {
            minecraft.player.connection.sendChat(message);
        }
    }
}
