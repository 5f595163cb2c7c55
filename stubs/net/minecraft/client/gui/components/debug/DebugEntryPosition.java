// Stand-in for Minecraft's F3 position entry: the player's position lines.
package net.minecraft.client.gui.components.debug;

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
        displayer.addToGroup(GROUP, List.of(
                String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", player.getX(), player.getY(), player.getZ()),
                String.format(Locale.ROOT, "Block: %d %d %d", bx, by, bz),
                String.format(Locale.ROOT, "Chunk: %d %d %d in %d %d %d", bx & 15, by & 15, bz & 15, bx >> 4, by >> 4, bz >> 4),
                "Facing: north (Towards negative Z) (0.0 / 0.0)",
                String.format(Locale.ROOT, "Section-relative Y: %d", by & 15)));
    }
}
