// Stand-in for Minecraft's Connection to the server: prints and keeps each packet sent.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class Connection {
    private final String address;
    private final List<Packet> sent = new ArrayList<>();
    private boolean connected = true;

    public Connection(String address) {
        this.address = address;
    }

    /**
     * Records and prints the packet, and nothing goes over a network as it does in the game.
     */
    public void send(Packet packet) {
        sent.add(packet);
        System.out.println("[sent to " + address + "] " + packet);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public List<Packet> sent() {
        return sent;
    }
}
