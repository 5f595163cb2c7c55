// Stand-in for Minecraft's ChatComponent, the chat window: keeps and prints each line, and logs it.
package net.minecraft.client.gui.components;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

public class ChatComponent {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();

    public void addClientSystemMessage(Component message) {
        addMessage(message, null, GuiMessageSource.SYSTEM_CLIENT, null);
    }

    public void addServerSystemMessage(Component message) {
        addMessage(message, null, GuiMessageSource.SYSTEM_SERVER, GuiMessageTag.system());
    }

    public void addPlayerMessage(Component message, @Nullable MessageSignature signature, @Nullable GuiMessageTag tag) {
        addMessage(message, signature, GuiMessageSource.PLAYER, tag);
    }

    private void addMessage(Component contents, @Nullable MessageSignature signature, GuiMessageSource source,
                            @Nullable GuiMessageTag tag) {
        GuiMessage message = new GuiMessage(contents, signature, source, tag);
        logChatMessage(message);
        // Minecraft's chat drops messages beyond its history limit; this stub keeps every one.
        allMessages.add(0, message);
        // One line per message here, where Minecraft's wraps each message into several lines
        // fitted to the chat width.
        trimmedMessages.add(0, new GuiMessage.Line(message));
        System.out.println("[chat]" + (tag != null && tag.logTag() != null ? " [" + tag.logTag() + "]" : "") + " " + contents.getString());
    }

    private void logChatMessage(GuiMessage message) {
        String line = message.content().getString().replace("\r", "\\r").replace("\n", "\\n");
        String logTag = message.tag() != null ? message.tag().logTag() : null;
        if (logTag != null) {
            LOGGER.info("[{}] [CHAT] {}", logTag, line);
        } else {
            LOGGER.info("[CHAT] {}", line);
        }
    }

    /** The chat window's messages, newest first. */
    public List<GuiMessage> getMessages() {
        return allMessages;
    }

    public List<GuiMessage.Line> getLines() {
        return trimmedMessages;
    }
}
