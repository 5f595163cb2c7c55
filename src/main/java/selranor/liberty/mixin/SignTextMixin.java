/*
 * Rewrites each sign line after the vanilla lookup has built it, so mentions of the local player's
 * scoreboard name show the configured fake name. This happens only while streamer mode and sign
 * masking are on and a local player exists.
 */
package selranor.liberty.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.NameMasker;

@Mixin(SignText.class)
public abstract class SignTextMixin {
    @Inject(method = "getMessage", at = @At("RETURN"), cancellable = true, require = 0)
    private void liberty$maskSignMention(int index, boolean shouldFilter, CallbackInfoReturnable<Component> cir) {
        Minecraft minecraft = Minecraft.getInstance();
        LibertyConfig config = LibertyConfigManager.get();
        if (!config.streamerModeActive || !config.streamerMaskSigns || minecraft.player == null) {
            return;
        }
        // Because the hook runs at RETURN, NameMasker sees the line vanilla built for this index
        // and filter flag, and masking is redone on every read.
        cir.setReturnValue(NameMasker.mask(cir.getReturnValue(), minecraft.player.getScoreboardName(), config.streamerFakeName));
    }
}
