/*
 * Vets each skin texture download before it starts and, when one is refused, returns a completed
 * fallback instead of fetching. Checks run in a fixed order: first the blanket block, then the
 * HTTPS requirement, then, only if secure heads are enforced, a host check through AddressGuard.
 * The first check that refuses decides the result, and the original download runs only when none
 * refuses.
 */
package selranor.liberty.mixin;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.renderer.texture.SkinTextureDownloader;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.AddressGuard;

@Mixin(SkinTextureDownloader.class)
public abstract class SkinTextureDownloaderMixin {
    @Inject(method = "downloadAndRegisterSkin", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$blockUntrustedSkinHost(Identifier textureId, Path localCopy, String url,
                                                boolean processLegacySkin,
                                                CallbackInfoReturnable<CompletableFuture<ClientAsset.Texture>> cir) {
        LibertyConfig config = LibertyConfigManager.get();
        if (config.blockAllSkins) {
            cir.setReturnValue(liberty$blockedFallback(processLegacySkin));
            return;
        }
        if (config.enforceStrictHttps && !url.startsWith("https://")) {
            cir.setReturnValue(liberty$blockedFallback(processLegacySkin));
            return;
        }
        // With secure heads off, any URL that passed the two checks above downloads normally,
        // whatever its host.
        if (!config.enforceSecureHeads) {
            return;
        }
        String host = AddressGuard.extractHost(url);
        // A URL whose host cannot be extracted (null) is blocked as well.
        if (host == null || !AddressGuard.isTrustedMojangHost(host)) {
            cir.setReturnValue(liberty$blockedFallback(processLegacySkin));
        }
    }

    /**
     * For a refused download with legacy processing requested, the future holds the default skin's
     * body texture; otherwise it completes with null.
     */
    private static CompletableFuture<ClientAsset.Texture> liberty$blockedFallback(boolean processLegacySkin) {
        return CompletableFuture.completedFuture(
            processLegacySkin ? DefaultPlayerSkin.getDefaultSkin().body() : null);
    }
}
