// Stand-in for Minecraft's TextureManager: keeps each registered texture.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public void register(Identifier path, AbstractTexture texture) {
        byPath.put(path, texture);
        System.out.println("[texture] registered " + path + ": " + texture);
    }

    /**
     * Gives null for an unknown id, whereas the game's loads and registers the texture from
     * resources instead.
     */
    public @Nullable AbstractTexture getTexture(Identifier path) {
        return byPath.get(path);
    }
}
