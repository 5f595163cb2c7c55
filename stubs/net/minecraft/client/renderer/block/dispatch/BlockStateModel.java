// Stand-in for Minecraft's baked BlockStateModel: names the block it draws.
package net.minecraft.client.renderer.block.dispatch;

public record BlockStateModel(String name) {
}
