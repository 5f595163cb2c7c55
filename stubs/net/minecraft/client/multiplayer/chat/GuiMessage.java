// Stand-in for Minecraft's GuiMessage and its wrapped display lines.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jspecify.annotations.Nullable;

public record GuiMessage(Component content, @Nullable MessageSignature signature, GuiMessageSource source,
                         @Nullable GuiMessageTag tag) {
    public record Line(GuiMessage parent) {
    }
}
