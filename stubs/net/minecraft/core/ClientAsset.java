// Stand-in for Minecraft's ClientAsset textures: a bundled resource or a downloaded one.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    interface Texture {
        Identifier texturePath();
    }

    record ResourceTexture(Identifier texturePath) implements Texture {
    }

    record DownloadedTexture(Identifier texturePath, String url) implements Texture {
    }
}
