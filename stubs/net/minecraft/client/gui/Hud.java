// Stand-in for the HUD's scoreboard sidebar: prints and returns the lines it draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

public class Hud {
    public List<String> displayScoreboardSidebar(Objective objective) {
        Component title = objective.getDisplayName();
        List<PlayerScoreEntry> shown = objective.scores().stream().filter(entry -> !entry.isHidden()).toList();
        List<String> lines = new ArrayList<>();
        lines.add(title.getString());
        shown.forEach(entry -> lines.add(entry.ownerName().getString() + " " + entry.value()));
        for (String line : lines) {
            System.out.println("[sidebar] " + line);
        }
        return lines;
    }
}
