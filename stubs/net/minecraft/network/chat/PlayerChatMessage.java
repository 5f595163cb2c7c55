// Stand-in for Minecraft's PlayerChatMessage: signed content, its signature and any unsigned
// content the server put in its place.
package net.minecraft.network.chat;

import org.jspecify.annotations.Nullable;

public record PlayerChatMessage(Component signedContent, @Nullable MessageSignature signature,
                                @Nullable Component unsignedContent) {
    public Component decoratedContent() {
        return unsignedContent != null ? unsignedContent : signedContent;
    }
}
