// Stand-in for Minecraft's AbstractClientPlayer: its skin is the one the skin server named.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(profile);
    }

    /**
     * Built from the UUID alone in this stub, whereas the game's reads the tab-list entry and
     * otherwise gives a default skin.
     */
    public PlayerSkin getSkin() {
        return PlayerSkin.insecure(new ClientAsset.DownloadedTexture(Identifier.withDefaultNamespace("skins/" + uuid),
                "https://textures.minecraft.net/texture/" + uuid), null, null, PlayerModelType.WIDE);
    }
}
