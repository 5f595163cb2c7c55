package selranor.liberty.mixin;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.PhishingDetector;

/**
 * Adds a link risk badge to the confirm-link screen.
 *
 * <p>We @ModifyVariable the message Component argument of the constructor. When
 * {@code annotateChatLinkRisk} is on and {@link PhishingDetector} reports a risk
 * for the URL, the risk is appended to the message in gold.
 */
@Mixin(ConfirmLinkScreen.class)
public abstract class ConfirmLinkScreenMixin {

    /**
     * With argsOnly, ordinal = 1 picks the second Component parameter, which is the message.
     * Ordinal 0 would be the title.
     */
    @ModifyVariable(
            method = "<init>(Lit/unimi/dsi/fastutil/booleans/BooleanConsumer;"
                    + "Lnet/minecraft/network/chat/Component;"
                    + "Lnet/minecraft/network/chat/Component;"
                    + "Ljava/lang/String;"
                    + "Lnet/minecraft/network/chat/Component;"
                    + "Z)V",
            at = @At("HEAD"),
            ordinal = 1,
            argsOnly = true,
            require = 0)
    private static Component liberty$annotatePhishingRisk(Component message, BooleanConsumer callback,
            Component title, Component messageArg, String url, Component noButton, boolean trusted) {
        if (!LibertyConfigManager.get().annotateChatLinkRisk) {
            return message;
        }
        // A null risk means nothing was reported, and the screen shows the unmodified message.
        String risk = PhishingDetector.risk(url);
        if (risk == null) {
            return message;
        }
        // copy() gives a mutable copy, so the badge is added without altering the Component that
        // was passed in.
        return message.copy()
                .append(Component.literal(" "))
                .append(Component.literal("[Liberty: " + risk + "]").withStyle(ChatFormatting.GOLD));
    }
}
