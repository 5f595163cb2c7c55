package selranor.liberty.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.AddressMasker;
import selranor.liberty.util.ChatTrustIndicator;
import selranor.liberty.util.NameMasker;

/**
 * Chat window hooks: redacts addresses in chat log lines, masks the player's
 * own name in streamer mode, collapses repeated messages and tags player
 * messages with a signature trust indicator.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

    @Shadow @Final private List<GuiMessage> allMessages;
    @Shadow @Final private List<GuiMessage.Line> trimmedMessages;

    /**
     * This is the lookback window for collapsing and also the cap on liberty$recentMessages, so
     * only the last 8 distinct entries can merge.
     */
    @Unique private static final int LIBERTY_COLLAPSE_HISTORY = 8;
    /**
     * Newest entry is at index 0. Each entry keeps the decorated component that was actually
     * displayed, so the on-screen copy can be found again later.
     */
    @Unique private final List<RecentMessage> liberty$recentMessages = new ArrayList<>();

    @Unique
    private record RecentMessage(
            String rawText,
            Component decorated,
            GuiMessageSource source,
            int repeatCount
    ) {}

    // =========================================================
    // SANITIZERS & FORMATTERS
    // =========================================================

    @ModifyVariable(method = "logChatMessage", at = @At(value = "STORE", ordinal = 0), require = 0)
    private String liberty$redactChatLogLine(String messageString) {
        // Only the log line is redacted, as it is stored at the method's first String local. The
        // message shown in the chat window is left unchanged.
        return LibertyConfigManager.get().redactChatLogs ? AddressMasker.maskPlainText(messageString) : messageString;
    }

    /** Catches all addMessage(...) overloads (player chat, server messages, system messages). */
    @ModifyVariable(method = "addMessage", at = @At("HEAD"), argsOnly = true, require = 0)
    private Component liberty$catchAllStreamerNameMask(Component contents) {
        Minecraft client = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        
        // All three conditions must hold. With no local player there is no name to mask, so the
        // message passes through unchanged.
        if (cfg.streamerModeActive && cfg.streamerMaskChatMentions && client.player != null) {
            return NameMasker.mask(contents, client.player.getScoreboardName(), cfg.streamerFakeName);
        }
        return contents;
    }

    /**
     * Chat de-spam: when the active config opts in, and a recently-received
     * message has identical raw text + same {@link GuiMessageSource} as the
     * incoming one, we remove the prior GuiMessage from the buffer so the
     * collapsed version takes its place. The fresh message also gets a
     * " [xN]" suffix appended where N is the cumulative run length, so the
     * player can tell it was a repeat even when the preceding copies have
     * scrolled out of view.
     *
     * Most recent index 0, oldest index N-1.
     */
    @ModifyVariable(method = "addMessage", at = @At("HEAD"), argsOnly = true, require = 0)
    private Component liberty$collapseRepeatedChat(
            Component contents,
            Component message, // captured target arguments follow
            @Nullable MessageSignature signature,
            GuiMessageSource source,
            @Nullable GuiMessageTag tag) {
        if (!LibertyConfigManager.get().collapseChatSpam) return contents;

        String newRawText = contents.getString();
        // The l - 1 offset follows from this 1-based lookback. A match at l = 3 removes index 2.
        int matchL = 0; // 1-indexed lookback into recentMessages; 0 = no match
        for (int l = 1; l <= LIBERTY_COLLAPSE_HISTORY; l++) {
            if (liberty$recentMessages.size() >= l) {
                RecentMessage candidate = liberty$recentMessages.get(l - 1);
                // A repeat needs both the same source reference and identical plain text. Styling
                // differences are ignored.
                if (candidate.source() == source && candidate.rawText().equals(newRawText)) {
                    matchL = l;
                    break;
                }
            }
        }

        Component result;
        if (matchL > 0) {
            // The matched entry is taken out of the history and re-added at the front. A run that
            // keeps repeating therefore stays inside the window.
            RecentMessage matched = liberty$recentMessages.remove(matchL - 1);
            // The stored decorated text still carries any earlier " [xN]" suffix. That is what
            // makes the displayed copy findable by string.
            liberty$removeChatLine(matched.decorated(), matched.source());
            // The count is the run length. The second copy shows " [x2]", the third " [x3]", and
            // so on.
            int nextCount = matched.repeatCount() + 1;
            // The suffix goes on a copy, so the incoming component is not mutated.
            result = contents.copy().append(" [x" + nextCount + "]");
            liberty$recentMessages.add(0, new RecentMessage(newRawText, result, source, nextCount));
            LibertyConfigManager.getStats().chatCollapsed.incrementAndGet();
        } else {
            result = contents;
            liberty$recentMessages.add(0, new RecentMessage(newRawText, result, source, 1));
        }

        // At most one entry is added per call, so dropping the oldest keeps the size at 8.
        if (liberty$recentMessages.size() > LIBERTY_COLLAPSE_HISTORY) {
            liberty$recentMessages.remove(liberty$recentMessages.size() - 1);
        }
        return result;
    }

    /** Finds the GuiMessage whose original content.getString() matches the given decorated string and removes it from the chat buffers. */
    @Unique
    private void liberty$removeChatLine(Component decoratedToRemove, GuiMessageSource source) {
        // A null target or an empty buffer means there is nothing to remove.
        if (allMessages.isEmpty() || decoratedToRemove == null) return;
        for (int i = 0; i < allMessages.size(); i++) {
            GuiMessage candidate = allMessages.get(i);
            // Matches on source reference plus plain text. The newest line sits at index 0, so
            // only the first hit scanning up from it, the newest copy, is removed.
            if (candidate.source() == source && candidate.content().getString().equals(decoratedToRemove.getString())) {
                allMessages.remove(i);
                // Wrapped display lines are tied to their parent by identity. Without this, stale
                // lines of the removed message would stay rendered.
                trimmedMessages.removeIf(line -> line.parent() == candidate);
                return;
            }
        }
    }

    // =========================================================
    // CHAT TRUST INDICATOR TAG INJECTOR
    // =========================================================

    @ModifyVariable(method = "addPlayerMessage", at = @At("HEAD"), argsOnly = true, require = 0)
    private @Nullable GuiMessageTag liberty$applyTrustIndicator(
            @Nullable GuiMessageTag tag,
            Component message,
            @Nullable MessageSignature signature,
            @Nullable GuiMessageTag previousTag) {
        
        // When the indicator is off, the tag from the game is returned untouched.
        if (!LibertyConfigManager.get().showChatSignatureIndicator) return tag;
        
        // Do not overwrite if Minecraft has flagged it as chat-modified
        if (tag != null && tag.icon() == GuiMessageTag.Icon.CHAT_MODIFIED) {
            return tag;
        }
        
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // With no connection, or one that does not implement the accessor, the server is treated
        // as not enforcing secure chat.
        boolean secure = connection instanceof ClientPacketListenerAccessor accessor && accessor.liberty$enforcesSecureChat();
        
        // The vanilla tag is replaced by one derived from the signature, the original tag and the
        // server's secure-chat state.
        return ChatTrustIndicator.toTag(ChatTrustIndicator.categorize(signature, tag, secure));
    }
}
