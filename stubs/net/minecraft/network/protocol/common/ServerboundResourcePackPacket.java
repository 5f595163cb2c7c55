// Stand-in for Minecraft's ServerboundResourcePackPacket.
package net.minecraft.network.protocol.common;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ServerboundResourcePackPacket(UUID id, ServerboundResourcePackPacket.Action action) implements Packet {
    public enum Action {
        /**
         * The game's action list also has outcomes for a loaded, downloaded or failed pack.
         */
        ACCEPTED, DECLINED
    }
}
