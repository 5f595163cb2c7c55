// Stand-in for Minecraft's PlayerScoreEntry, one sidebar row.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public record PlayerScoreEntry(String owner, int value, @Nullable Component display) {
    public Component ownerName() {
        return display != null ? display : Component.literal(owner);
    }

    public boolean isHidden() {
        return owner.startsWith("#");
    }
}
