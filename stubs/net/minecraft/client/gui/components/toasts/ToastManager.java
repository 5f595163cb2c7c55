// Stand-in for Minecraft's ToastManager: prints and keeps each toast.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        // Kept forever here; Minecraft's shows a few toasts at a time and removes each when it is
        // done.
        toasts.add(toast);
        System.out.println("[toast] " + toast.title().getString() + " - " + toast.message().getString());
    }

    public List<SystemToast> toasts() {
        return toasts;
    }
}
