// Stand-in for Minecraft's SkinManager: the skin named by a profile's id.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    /**
     * Always completes at once with a skin made from the id, whereas the game's reads the
     * profile's textures and may give an empty result.
     */
    public CompletableFuture<Optional<PlayerSkin>> get(GameProfile profile) {
        return CompletableFuture.completedFuture(Optional.of(PlayerSkin.insecure(
                new ClientAsset.DownloadedTexture(Identifier.withDefaultNamespace("skins/" + profile.id()),
                        "https://textures.minecraft.net/texture/" + profile.id()), null, null, PlayerModelType.WIDE)));
    }
}
