/*
 * Serves the local player's skin from StreamerSkins in place of the normal skin lookup, while
 * streamer mode and skin masking are on. Profiles are matched by UUID, so other players' skins
 * load as usual. The replacement comes back as an already-completed future, so anything waiting on
 * it continues at once.
 */
package selranor.liberty.mixin;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.StreamerSkins;

@Mixin(SkinManager.class)
public abstract class SkinManagerMixin {
    @Inject(method = "get", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$maskLocalPlayerSkin(GameProfile profile,
                                             CallbackInfoReturnable<CompletableFuture<Optional<PlayerSkin>>> cir) {
        LibertyConfig config = LibertyConfigManager.get();
        if (!config.streamerModeActive || !config.streamerMaskSkin) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Outside a world there is no local player, so every profile falls through to the normal
        // lookup.
        if (minecraft.player == null || !profile.id().equals(minecraft.player.getUUID())) {
            return;
        }
        // Optional.of throws on null, so StreamerSkins.resolve must return a skin here; it is
        // resolved again on every lookup rather than cached.
        cir.setReturnValue(CompletableFuture.completedFuture(Optional.of(StreamerSkins.resolve(config))));
    }
}
