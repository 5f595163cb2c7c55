/*
 * Adjusts how clicked chat links are handled, using two hooks at the head of the same method. One
 * rewrites the URI argument through UrlSanitizer. The other can force a confirmation screen even
 * when the player has switched the vanilla link prompt off. Each hook is switched by its own
 * config flag, and the config is read again on every click.
 */
package selranor.liberty.mixin;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.UrlSanitizer;

@Mixin(Screen.class)
public abstract class ScreenMixin {
    @ModifyVariable(method = "clickUrlAction", at = @At("HEAD"), argsOnly = true, require = 0)
    private static URI liberty$sanitizeChatUrl(URI uri) {
        return LibertyConfigManager.get().sanitizeChatUrls ? UrlSanitizer.strip(uri) : uri;
    }

    @Inject(method = "clickUrlAction", at = @At("HEAD"), cancellable = true, require = 0)
    private static void liberty$forceLinkConfirmation(Minecraft minecraft, @Nullable Screen activeScreen, URI uri,
                                                      CallbackInfoReturnable<Boolean> cir) {
        LibertyConfig config = LibertyConfigManager.get();
        // Steps in only when the feature is on, chat links are enabled and the vanilla prompt
        // option is off; every other combination is left to vanilla.
        if (!config.alwaysConfirmChatLinks || !minecraft.options.chatLinks().get() || minecraft.options.chatLinksPrompt().get()) {
            return;
        }
        minecraft.gui.setScreen(new ConfirmLinkScreen(accepted -> {
            if (accepted) {
                Util.getPlatform().openUri(uri);
            }
            // Runs whether or not the link was accepted, so the screen that was open at click time
            // comes back; that screen may be null.
            minecraft.gui.setScreen(activeScreen);
        }, uri.toString(), false));
        // Returning true cancels the vanilla body, so the link opens only through the accept
        // callback above.
        cir.setReturnValue(true);
    }
}
