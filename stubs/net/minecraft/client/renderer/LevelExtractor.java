// Stand-in for the renderer's level extractor: counts chunk rebuilds.
package net.minecraft.client.renderer;

public class LevelExtractor {
    private int rebuilds;

    public void allChanged() {
        rebuilds++;
        System.out.println("[render] all chunks rebuilt");
    }

    public int rebuilds() {
        return rebuilds;
    }
}
