// Stand-in for Minecraft's Util.getPlatform(): prints and keeps the URI it would open in the browser.
package net.minecraft.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        private final List<URI> opened = new ArrayList<>();

        public void openUri(URI uri) {
            opened.add(uri);
            System.out.println("[browser] opening " + uri);
        }

        public List<URI> opened() {
            return opened;
        }
    }
}
