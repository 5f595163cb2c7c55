// Stand-in for Minecraft's LocalPlayer: system messages go to the chat window.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void sendSystemMessage(Component message) {
        minecraft.gui.getChat().addClientSystemMessage(message);
    }

    /**
     * Ignores volume and pitch and only prints the name, whereas the game plays the sound at the
     * player.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        System.out.println("[sound] " + sound.name());
    }
}
