// Stand-in for Minecraft's PacketUtils; the stand-in handles every packet on the client thread already.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;

public final class PacketUtils {
    private PacketUtils() {
    }

    public static void ensureRunningOnSameThread(Packet packet, PacketListener listener, PacketProcessor processor) {
    }
}
