// Stand-in for Minecraft's BossHealthOverlay: prints and returns the bars it draws.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BossHealthOverlay {
    private final Map<java.util.UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public void add(LerpingBossEvent event) {
        events.put(event.getId(), event);
    }

    /**
     * Draws nothing, unlike Minecraft's overlay; only bar names are printed and returned.
     */
    public List<String> extractRenderState() {
        List<String> bars = new ArrayList<>();
        for (LerpingBossEvent event : events.values()) {
            bars.add(event.getName().getString());
            System.out.println("[boss bar] " + event.getName().getString());
        }
        return bars;
    }
}
