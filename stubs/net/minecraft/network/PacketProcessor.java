// Stand-in for Minecraft's PacketProcessor, the client thread's packet queue.
package net.minecraft.network;

public class PacketProcessor {
}
