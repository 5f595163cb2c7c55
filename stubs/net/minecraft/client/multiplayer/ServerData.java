// Stand-in for Minecraft's ServerData, one server list entry.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ServerData {
    public String name;
    public String ip;
    public Component motd = Component.empty();
    /**
     * Fixed values in this stub, whereas the game fills version and protocol from the running
     * build's constants.
     */
    public Component version = Component.literal("1.21");
    public int protocol = 767;
    public List<Component> playerList = new ArrayList<>();
    public boolean pinged;
    private boolean enforcesSecureChat;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public boolean enforcesSecureChat() {
        return enforcesSecureChat;
    }

    public void setEnforcesSecureChat(boolean enforcesSecureChat) {
        this.enforcesSecureChat = enforcesSecureChat;
    }
}
