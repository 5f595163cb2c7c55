// Stand-in for Minecraft's Blocks: the few blocks the stand-in world has, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DEEPSLATE = register("deepslate");
    public static final Block BEDROCK = register("bedrock");

    private Blocks() {
    }

    private static Block register(String id) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(id), new Block());
    }
}
