package selranor.liberty.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

/**
 * Catches every public-chat send from the ChatScreen, pops a Yes/No
 * ConfirmScreen, and either sends the message or reopens the chat screen
 * with the message restored. Confirmed messages re-enter
 * {@code handleChatInput} via the result callback.
 *
 * The {@code liberty$bypassConfirm} flag prevents an infinite loop: the
 * second handleChatInput call sees it and skips the prompt.
 */
@Mixin(ChatScreen.class)
public abstract class ChatScreenPublicSendConfirmMixin {

    @Shadow protected boolean isDraft;

    @Unique private boolean liberty$bypassConfirm = false;

    /**
     * Runs before the message is processed. Cancelling stops the send until the prompt is
     * answered.
     */
    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$confirmPublicSend(String msg, boolean addToRecent, CallbackInfo ci) {
        LibertyConfig cfg = LibertyConfigManager.get();
        // The bypass flag is cleared on every pass that skips the prompt, so one approval lets
        // exactly one send through.
        if (!cfg.confirmPublicChatSend || liberty$bypassConfirm) {
            liberty$bypassConfirm = false;
            return;
        }
        
        ChatScreen self = (ChatScreen) (Object) this;
        // Checks use the normalized text, but the original msg is what gets resent or restored.
        String normalized = self.normalizeChatMessage(msg);
        
        // Empty input and slash commands skip the prompt and are handled normally.
        if (normalized.isEmpty() || normalized.startsWith("/")) return; // commands go through silently

        ci.cancel();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new ConfirmScreen((accepted) -> {
                if (accepted) {
                    // The flag must be set before re-entering handleChatInput. Otherwise the
                    // nested call would prompt again.
                    liberty$bypassConfirm = true;
                    self.handleChatInput(msg, addToRecent);
                    // Closes the prompt, as the chat screen closes after Enter.
                    minecraft.gui.setScreen(null);
                } else {
                    // On cancel the chat screen reopens with the unsent text and the original
                    // draft state.
                    minecraft.gui.setScreen(new ChatScreen(msg, isDraft));
                }
            },
            Component.literal("Public Chat Message"),
            Component.literal("This message will be sent as public chat and may be logged or reported by other players. Send it?"),
            Component.literal("Send"),
            Component.literal("Cancel")));
    }
}
