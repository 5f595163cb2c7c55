// Stand-in for Minecraft's DebugScreenDisplayer, what F3 entries add their lines to.
package net.minecraft.client.gui.components.debug;

import java.util.Collection;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface DebugScreenDisplayer {
    void addToGroup(Identifier group, Collection<String> lines);
}
