// Stand-in for the client's GUI: the open screen, the chat window, the action bar and the toasts;
// screens opened and action bar messages are printed.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private final ToastManager toastManager = new ToastManager();
    private @Nullable Screen screen;
    private @Nullable Component overlayMessage;

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            System.out.println("[screen] " + screen.describe());
        }
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** A message shown in the action bar above the hotbar. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        System.out.println("[action bar] " + message.getString());
    }

    public @Nullable Component overlayMessage() {
        return overlayMessage;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public ToastManager toastManager() {
        return toastManager;
    }
}
