// Stand-in for Minecraft's ChatListener: decorates received chat and hands it to the chat window.
package net.minecraft.client.multiplayer.chat;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

public class ChatListener {
    private final Minecraft minecraft;

    public ChatListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Shows the message at once, whereas the game's listener first queues it, may delay it, and
     * hides senders the player has blocked.
     */
    public void handlePlayerChatMessage(PlayerChatMessage message, GameProfile sender, ChatType.Bound boundChatType) {
        Component decorated = boundChatType.decorate(message.decoratedContent());
        GuiMessageTag tag = null;
        if (message.signature() == null) {
            tag = GuiMessageTag.chatNotSecure();
        } else if (message.unsignedContent() != null) {
            tag = GuiMessageTag.chatModified(message.signedContent().getString());
        }
        minecraft.gui.getChat().addPlayerMessage(decorated, message.signature(), tag);
    }

    public void handleDisguisedChatMessage(Component message, ChatType.Bound boundChatType) {
        minecraft.gui.getChat().addPlayerMessage(boundChatType.decorate(message), null, GuiMessageTag.system());
    }

    public void handleSystemMessage(Component message, boolean overlay) {
        if (overlay) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            minecraft.gui.getChat().addServerSystemMessage(message);
        }
    }
}
