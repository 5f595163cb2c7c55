// Stand-in for Minecraft's ClientboundAnimatePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundAnimatePacket implements Packet {
    public static final int SWING_MAIN_HAND = 0;
    /**
     * The game also defines actions for an off-hand swing, waking up and a magic critical hit.
     */
    public static final int CRITICAL_HIT = 4;

    private final int id;
    private final int action;

    public ClientboundAnimatePacket(int id, int action) {
        this.id = id;
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public int getAction() {
        return action;
    }
}
