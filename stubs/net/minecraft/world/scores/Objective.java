// Stand-in for Minecraft's scoreboard Objective shown in the sidebar, with its scores.
package net.minecraft.world.scores;

import java.util.List;

import net.minecraft.network.chat.Component;

public record Objective(Component displayName, List<PlayerScoreEntry> scores) {
    public Component getDisplayName() {
        return displayName;
    }
}
