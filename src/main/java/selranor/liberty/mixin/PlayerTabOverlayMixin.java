/*
 * Replaces the local player's own tab-list entry with the configured fake name, but only while
 * streamer mode and tab-list masking are both on. The hook runs before the vanilla name lookup.
 * When the entry matches, it supplies the return value, so the vanilla lookup is skipped. Every
 * other player's entry is left to vanilla.
 */
package selranor.liberty.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayMixin {
    /**
     * With require = 0, a missing target method does not stop the game from loading; the mask is
     * then simply absent.
     */
    @Inject(method = "getNameForDisplay", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$maskLocalPlayerName(PlayerInfo info,
                                             CallbackInfoReturnable<Component> cir) {
        Minecraft minecraft = Minecraft.getInstance();
        LibertyConfig config = LibertyConfigManager.get();
        if (!config.streamerModeActive || !config.streamerMaskTabList || minecraft.player == null) {
            return;
        }
        // Entries are matched by profile UUID rather than by name, so a renamed or duplicate
        // display name cannot slip past the check.
        if (info.getProfile().id().equals(minecraft.player.getUUID())) {
            cir.setReturnValue(Component.literal(config.streamerFakeName));
        }
    }
}
