// Stand-in for Minecraft's GuiMessageTag: the indicator beside a chat line.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public record GuiMessageTag(int indicatorColor, @Nullable Icon icon, @Nullable Component text, @Nullable String logTag) {
    public static GuiMessageTag system() {
        return new GuiMessageTag(0xA0A0A0, null, null, "System");
    }

    public static GuiMessageTag chatNotSecure() {
        // Literal English text in this stub, whereas the game's tags use translatable text.
        return new GuiMessageTag(0xD0D0D0, null, Component.literal("Not Secure"), "Not Secure");
    }

    public static GuiMessageTag chatModified(String original) {
        return new GuiMessageTag(0x606060, Icon.CHAT_MODIFIED, Component.literal("Modified: " + original), "Modified");
    }

    public enum Icon {
        CHAT_MODIFIED
    }
}
