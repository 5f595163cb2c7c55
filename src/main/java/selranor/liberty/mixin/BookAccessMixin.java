/*
 * While streamer mode and book masking are both on, every book page returned for display passes
 * through NameMasker.mask with the local player's scoreboard name and the configured fake name.
 */
package selranor.liberty.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.NameMasker;

@Mixin(BookViewScreen.BookAccess.class)
public abstract class BookAccessMixin {
    @Inject(method = "getPage", at = @At("RETURN"), cancellable = true, require = 0)
    private void liberty$maskBookMention(int page, CallbackInfoReturnable<Component> cir) {
        Minecraft minecraft = Minecraft.getInstance();
        LibertyConfig config = LibertyConfigManager.get();
        if (!config.streamerModeActive || !config.streamerMaskBooks) return;
        // Without a player there is no name to mask, so pages are returned as they are.
        if (minecraft.player == null) return;

        cir.setReturnValue(NameMasker.mask(cir.getReturnValue(), minecraft.player.getScoreboardName(), config.streamerFakeName));
    }
}
