// Stand-in for the HUD's scoreboard sidebar: prints and returns the lines it draws and keeps the
// title it drew.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

public class Hud {
    private Component sidebarTitle = Component.empty();

    public List<String> displayScoreboardSidebar(Objective objective) {
        Component title = objective.getDisplayName();
        sidebarTitle = title;
        List<PlayerScoreEntry> shown = objective.scores().stream().filter(entry -> !entry.isHidden()).toList();
        List<String> lines = new ArrayList<>();
        lines.add(title.getString());
        shown.forEach(entry -> lines.add(sidebarLine(entry.ownerName(), entry.value())));
        for (String line : lines) {
            System.out.println("[sidebar] " + line);
        }
        return lines;
    }

    private String sidebarLine(Component name, int score) {
        return name.getString() + " " + score;
    }

    /** The title as last drawn, with its style. */
    public Component sidebarTitle() {
        return sidebarTitle;
    }
}
