// Stand-in for Minecraft's SkinTextureDownloader; the stand-in fetches nothing and names the
// texture the download would register.
package net.minecraft.client.renderer.texture;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

public class SkinTextureDownloader {
    public CompletableFuture<ClientAsset.Texture> downloadAndRegisterSkin(Identifier textureId, Path localCopy, String url,
                                                                         boolean processLegacySkin) {
        System.out.println("[skin] downloading " + url);
        return CompletableFuture.completedFuture(new ClientAsset.DownloadedTexture(textureId, url));
    }
}
