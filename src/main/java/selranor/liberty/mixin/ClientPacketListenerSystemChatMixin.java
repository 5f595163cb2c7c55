package selranor.liberty.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.NameMasker;

/**
 * Masks the local player's real name in system chat messages while Streamer
 * Mode's chat-mention masking is active.
 *
 * <p>System chat arrives through {@code handleSystemChat}, a separate path from
 * signed player chat, so it needs its own hook.
 *
 * <p>{@code require = 0} keeps the mod loading if the target method changes.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerSystemChatMixin {
    /**
     * The value returned here replaces what content() produced, so the rest of handleSystemChat
     * works with it. Returning content unchanged leaves the message as the server sent it.
     */
    @ModifyExpressionValue(
            method = "handleSystemChat",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/network/protocol/"
                                            + "game/ClientboundSystemChatPacket;content()"
                                            + "Lnet/minecraft/network/chat/Component;"),
            require = 0)
    private Component liberty$maskSystemChatMention(Component content) {
        Minecraft mc = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.streamerModeActive || !cfg.streamerMaskChatMentions) {
            return content;
        }
        // System chat can arrive while no local player exists. Without a player there is no real
        // name to mask.
        if (mc.player == null) {
            return content;
        }
        String realName = mc.player.getScoreboardName();
        // Masking works on the Component itself, so colours and structure survive.
        return NameMasker.mask(content, realName, cfg.streamerFakeName);
    }
}
