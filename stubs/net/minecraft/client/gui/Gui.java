// Stand-in for the client's GUI: the open screen, the chat window and the toasts; screens
// opened are printed.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private final ToastManager toastManager = new ToastManager();
    private @Nullable Screen screen;

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            System.out.println("[screen] " + screen.describe());
        }
    }

    public @Nullable Screen screen() {
        return screen;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public ToastManager toastManager() {
        return toastManager;
    }
}
