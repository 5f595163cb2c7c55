// Stand-in for Minecraft's F3 position entry: the player's position lines (the chunk lines only
// with a level loaded).
package net.minecraft.client.gui.components.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public class DebugEntryPosition {
    public static final Identifier GROUP = Identifier.withDefaultNamespace("position");

    public void display(DebugScreenDisplayer displayer) {
        Entity player = Minecraft.getInstance().player;
        int bx = (int) Math.floor(player.getX());
        int by = (int) Math.floor(player.getY());
        int bz = (int) Math.floor(player.getZ());
        List<String> lines = new ArrayList<>(List.of(
                String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", player.getX(), player.getY(), player.getZ()),
                String.format(Locale.ROOT, "Block: %d %d %d", bx, by, bz)));
        // The chunk lines need a loaded level.
        if (Minecraft.getInstance().level != null) {
            lines.add(String.format(Locale.ROOT, "Chunk: %d %d %d in %d %d %d", bx & 15, by & 15, bz & 15, bx >> 4, by >> 4, bz >> 4));
        }
        // Always north at 0.0 / 0.0 here; Minecraft's reads the player's actual facing and
        // rotation.
        lines.add("Facing: north (Towards negative Z) (0.0 / 0.0)");
        if (Minecraft.getInstance().level != null) {
            lines.add(String.format(Locale.ROOT, "Section-relative Y: %d", by & 15));
        }
        displayer.addToGroup(GROUP, lines);
    }
}
