/*
 * Loads a skin image from a path the user supplies and wraps it as a PlayerSkin under one fixed
 * texture id. The result is cached until the path, the file's modification time or the arm model
 * changes. The image is decoded on the calling thread, while texture registration is queued to the
 * client. Failures return null and are logged once until the next successful load.
 */
package selranor.liberty.util;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.jspecify.annotations.Nullable;

import selranor.liberty.Liberty;

public final class CustomSkinLoader {
    private static final Identifier CUSTOM_SKIN_ID = Identifier.fromNamespaceAndPath("liberty", "custom_skin");

    /**
     * Together these hold the cache key (path, modification time, arm model) and its value; they
     * count as valid only while cachedSkin is non-null.
     */
    private static @Nullable String cachedPath;
    private static @Nullable FileTime cachedMtime;
    private static boolean cachedSlimArms;
    private static @Nullable PlayerSkin cachedSkin;
    private static boolean warnedThisSession;

    private CustomSkinLoader() {
    }

    public static synchronized @Nullable PlayerSkin getOrLoad(@Nullable String pathString, boolean slimArms) {
        if (pathString == null || pathString.isBlank()) return null;
        String trimmed = pathString.trim();
        // Strip one pair of surrounding quotes, as left by "copy as path" in file managers
        if (trimmed.length() > 1
            && ((trimmed.startsWith("\"") && trimmed.endsWith("\""))
            || (trimmed.startsWith("'") && trimmed.endsWith("'")))) {
            // The length check stops a lone quote character, which both starts and ends with a
            // quote, from reaching substring(1, 0). For example, skin.png wrapped in double quotes
            // becomes skin.png.
            trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
        }
        try {
            Path path = Path.of(trimmed);
            // A missing file or an invalid path throws and lands in the catch below; comparing
            // modification times means edits to the same file are picked up on the next call.
            FileTime mtime = Files.getLastModifiedTime(path);
            if (cachedSkin != null
                && trimmed.equals(cachedPath)
                && mtime.equals(cachedMtime)
                && slimArms == cachedSlimArms) {
                return cachedSkin;
            }
            NativeImage image;
            try (InputStream in = Files.newInputStream(path)) {
                image = NativeImage.read(in);
            }
            // Registration is queued on the client, so the skin returned below may refer to the id
            // before its texture is registered; every load uses the same id.
            Minecraft.getInstance().execute(
                () -> Minecraft.getInstance().getTextureManager().register(CUSTOM_SKIN_ID,
                    new DynamicTexture(CUSTOM_SKIN_ID::toString, image))
            );
            PlayerSkin skin = PlayerSkin.insecure(
                new ClientAsset.DownloadedTexture(CUSTOM_SKIN_ID, ""),
                null,
                null,
                slimArms ? PlayerModelType.SLIM : PlayerModelType.WIDE
            );
            cachedPath = trimmed;
            cachedMtime = mtime;
            cachedSlimArms = slimArms;
            cachedSkin = skin;
            // A success re-arms the one-time warning, so a later failure is logged again.
            warnedThisSession = false;
            return skin;
        } catch (IOException | RuntimeException e) {
            if (!warnedThisSession) {
                Liberty.LOGGER.warn("Failed to load custom streamer-mode skin from {}", pathString, e);
                warnedThisSession = true;
            }
            // Clearing the cache makes the next call read the file again rather than return an old
            // skin.
            cachedSkin = null;
            cachedPath = null;
            return null;
        }
    }
}
