// Stand-in for Minecraft's ServerAddress: host and port of a typed address.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    /** An address that can't be read gives server.invalid, as the game's does. */
    public static ServerAddress parseString(String address) {
        String host = address;
        int port = 25565;
        int colon = address.lastIndexOf(':');
        try {
            if (address.startsWith("[") && address.contains("]")) {
                host = address.substring(1, address.indexOf(']'));
                if (address.indexOf(']') + 1 < address.length()) {
                    port = Integer.parseInt(address.substring(address.indexOf(']') + 2));
                }
            } else if (colon > 0 && colon == address.indexOf(':')) {
                host = address.substring(0, colon);
                port = Integer.parseInt(address.substring(colon + 1));
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return new ServerAddress("server.invalid", 25565);
        }
        return new ServerAddress(host, port);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
