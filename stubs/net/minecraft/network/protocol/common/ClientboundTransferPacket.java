// Stand-in for Minecraft's ClientboundTransferPacket.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;

public record ClientboundTransferPacket(String host, int port) implements Packet {}
