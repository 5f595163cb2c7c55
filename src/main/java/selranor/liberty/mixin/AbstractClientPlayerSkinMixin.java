/*
 * Replaces the skin returned for the local player with StreamerSkins.resolve(config) while
 * streamer mode and skin masking are both on; other players' skins come back untouched. The
 * settings are read again on every getSkin call.
 */
package selranor.liberty.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.StreamerSkins;

@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerSkinMixin {
    /**
     * With require = 0, no getSkin match is not an error. Injecting at RETURN lets the normal skin
     * be computed first and then overridden.
     */
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true, require = 0)
    private void liberty$streamerModeSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        LibertyConfig config = LibertyConfigManager.get();
        if (!config.streamerModeActive || !config.streamerMaskSkin) {
            return;
        }

        // Only the local player's own skin is replaced.
        if (Minecraft.getInstance().player != null &&
                ((AbstractClientPlayer) (Object) this).getUUID().equals(Minecraft.getInstance().player.getUUID())) {
            cir.setReturnValue(StreamerSkins.resolve(config));
        }
    }
}
