// Stand-in for Minecraft's ChatType: the chat and incoming-whisper types and their decoration.
package net.minecraft.network.chat;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record ChatType(String translationKey) {
    public static final ResourceKey<ChatType> CHAT = new ResourceKey<>(Identifier.withDefaultNamespace("chat"));
    public static final ResourceKey<ChatType> MSG_COMMAND_INCOMING =
            new ResourceKey<>(Identifier.withDefaultNamespace("msg_command_incoming"));
    private static final Map<ResourceKey<ChatType>, ChatType> TYPES = Map.of(
            CHAT, new ChatType("chat.type.text"),
            MSG_COMMAND_INCOMING, new ChatType("commands.message.display.incoming"));

    public static Bound bind(ResourceKey<ChatType> key, Component name) {
        return new Bound(new Holder.Reference<>(key, TYPES.get(key)), name, Optional.empty());
    }

    public record Bound(Holder<ChatType> chatType, Component name, Optional<Component> targetName) {
        /**
         * Always passes name then content, whereas the game builds the arguments from the type's
         * decoration parameters, which may also include the target name.
         */
        public Component decorate(Component content) {
            return Component.translatable(chatType.value().translationKey(), name, content);
        }
    }
}
