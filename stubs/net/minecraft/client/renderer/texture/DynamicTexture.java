// Stand-in for Minecraft's DynamicTexture: an image uploaded as a texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;

    /**
     * Keeps the image only, whereas the game's constructor also uploads it as a GPU texture.
     */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public String toString() {
        return label.get() + " " + pixels.getWidth() + "x" + pixels.getHeight();
    }
}
