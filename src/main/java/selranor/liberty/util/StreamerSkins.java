package selranor.liberty.util;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import selranor.liberty.config.LibertyConfig;

/**
 * Central skin resolution for streamer mode, so every caller picks the skin
 * the same way.
 */
public final class StreamerSkins {

    private StreamerSkins() {
    }

    /**
     * Returns the skin to apply for {@code config}: a user-supplied skin when
     * one is enabled and loads successfully, otherwise the default skin with
     * the configured arm width. Never returns null.
     */
    public static PlayerSkin resolve(LibertyConfig config) {
        if (config.customSkinEnabled) {
            // A null result falls through to the default skin.
            PlayerSkin customSkin = CustomSkinLoader.getOrLoad(config.customSkinPath, config.customSkinSlimArms);
            if (customSkin != null) return customSkin;
        }
        // Default skin textures with the configured arm width.
        PlayerSkin vanilla = DefaultPlayerSkin.getDefaultSkin();
        PlayerModelType model = config.customSkinSlimArms ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        // Textures always come from the default skin. The arm model follows customSkinSlimArms
        // even when customSkinEnabled is off.
        return new PlayerSkin(vanilla.body(), vanilla.cape(), vanilla.elytra(), model, true);
    }

}
