// Stand-in for Minecraft's DownloadedPackSource: prints and keeps each pack it would download.
package net.minecraft.client.resources.server;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DownloadedPackSource {
    private final List<URL> pushed = new ArrayList<>();

    public void pushPack(UUID id, URL url, String hash) {
        pushed.add(url);
        System.out.println("[pack] downloading " + url);
    }

    public List<URL> pushed() {
        return pushed;
    }
}
