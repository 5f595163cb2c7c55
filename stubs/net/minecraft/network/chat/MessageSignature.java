// Stand-in for Minecraft's chat MessageSignature.
package net.minecraft.network.chat;

public record MessageSignature(byte[] bytes) {
}
