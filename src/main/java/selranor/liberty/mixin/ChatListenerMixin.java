/*
 * Filters and rewrites chat as the client's ChatListener handles it. For signed player chat, a
 * cancellable HEAD hook can drop incoming whispers, a HEAD variable hook swaps the sender name on
 * the local player's own messages, and an argument hook on the decorate call masks the local name
 * in the body and strips hidden characters. Disguised chat has its body and display name masked by
 * two separate hooks. Every hook rereads the config on each message, so toggles apply to the next
 * message, and require = 0 lets a hook whose target is missing be skipped instead of failing.
 */
package selranor.liberty.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.ChatMacroGuard;
import selranor.liberty.util.FriendList;
import selranor.liberty.util.LibertyEventLog;
import selranor.liberty.util.NameMasker;
import selranor.liberty.util.Toasts;

/**
 * Intercepts chat messages received from the server before they're rendered.
 *
 * Three features hook here:
 *  1. Whisper filter - drops incoming private messages from senders not on
 *     the friend list.
 *  2. Macro Exploit Guard - strips hidden / zero-width Unicode from chat.
 *  3. Streamer Mode - masks the player's own name in incoming player and
 *     disguised chat messages.
 */
@Mixin(ChatListener.class)
public abstract class ChatListenerMixin {

    @Inject(method = "handlePlayerChatMessage", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$blockNonFriendWhisper(PlayerChatMessage message, GameProfile sender, ChatType.Bound boundChatType, CallbackInfo ci) {
        LibertyConfig cfg = LibertyConfigManager.get();
        // The chat-type test follows the config test, so public chat, team chat and every other
        // bound type pass through untouched.
        if (!cfg.whisperFriendFilterActive) return;
        if (!boundChatType.chatType().is(ChatType.MSG_COMMAND_INCOMING)) return;

        Minecraft client = Minecraft.getInstance();
        // Own messages are matched by UUID rather than name and are never blocked. With no player
        // loaded, this exemption is skipped and the sender still faces the friend-list test.
        if (client.player != null && sender.id().equals(client.player.getUUID())) return;

        if (!FriendList.contains(cfg.whisperFriendNames, sender.name())) {
            Toasts.showWhisperBlocked(client, sender.name());
            // Cancelling at HEAD ends handlePlayerChatMessage before anything is queued or
            // displayed, so a blocked whisper leaves no chat line, only the toast.
            ci.cancel();
        }
    }

    /**
     * Runs only when the sender's UUID is the local player's. It rebuilds the Bound with a literal
     * fake name in the sender slot and keeps the chat type and target name, so the decorated line
     * never carries the real name.
     */
    @ModifyVariable(method = "handlePlayerChatMessage", at = @At("HEAD"), argsOnly = true, require = 0)
    private ChatType.Bound liberty$maskSelfChatName(ChatType.Bound boundChatType, PlayerChatMessage message, GameProfile sender) {
        Minecraft client = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.streamerModeActive || !cfg.streamerMaskChatMentions || client.player == null) return boundChatType;
        if (!sender.id().equals(client.player.getUUID())) return boundChatType;
        // The replacement is a plain literal, so any styling or hover data on the original name
        // Component is dropped.
        return new ChatType.Bound(boundChatType.chatType(), Component.literal(cfg.streamerFakeName), boundChatType.targetName());
    }

    @ModifyArg(method = "handlePlayerChatMessage",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/network/chat/ChatType$Bound;decorate(Lnet/minecraft/network/chat/Component;)Lnet/minecraft/network/chat/Component;"),
            require = 0)
    private Component liberty$maskChatContentMentions(Component content) {
        Minecraft client = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        Component result = content;
        if (cfg.streamerModeActive && cfg.streamerMaskChatMentions && client.player != null) {
            result = NameMasker.mask(result, client.player.getScoreboardName(), cfg.streamerFakeName);
        }
        if (cfg.flagChatMacroExploits) {
            Component cleaned = ChatMacroGuard.stripComponent(result);
            // A null result is treated as nothing to replace. Only a non-null result bumps the
            // counter, logs a warning, shows a toast and becomes the returned content.
            if (cleaned != null) {
                LibertyConfigManager.getStats().macroStripped.incrementAndGet();
                LibertyEventLog.warn("Macro Exploit", "Stripped invisible/zero-width chars from chat");
                Toasts.showChatMacroExploit(client);
                result = cleaned;
            }
        }
        return result;
    }

    /** The message content is the first parameter (local index 1) of handleDisguisedChatMessage. */
    @ModifyVariable(method = "handleDisguisedChatMessage", at = @At("HEAD"), argsOnly = true, index = 1, require = 0)
    private Component liberty$maskDisguisedChatContent(Component message) {
        Minecraft client = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        if (cfg.streamerModeActive && cfg.streamerMaskChatMentions && client.player != null) {
            return NameMasker.mask(message, client.player.getScoreboardName(), cfg.streamerFakeName);
        }
        return message;
    }

    @ModifyVariable(method = "handleDisguisedChatMessage", at = @At("HEAD"), argsOnly = true, index = 2, require = 0)
    private ChatType.Bound liberty$maskDisguisedChatName(ChatType.Bound boundChatType) {
        Minecraft client = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.streamerModeActive || !cfg.streamerMaskChatMentions || client.player == null) return boundChatType;
        Component maskedName = NameMasker.mask(boundChatType.name(), client.player.getScoreboardName(), cfg.streamerFakeName);
        // An identical reference means the masker left the name as it was, so the original Bound
        // is reused and no new object is built.
        if (maskedName == boundChatType.name()) return boundChatType;
        return new ChatType.Bound(boundChatType.chatType(), maskedName, boundChatType.targetName());
    }
}
