// Stand-in for Minecraft's Screen, with the vanilla chat-link click handling.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

public class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** What the player sees of this screen, as the stand-in prints it. */
    public String describe() {
        return title.getString();
    }

    public void tick() {
    }

    public static boolean clickUrlAction(Minecraft minecraft, @Nullable Screen activeScreen, URI uri) {
        if (!minecraft.options.chatLinks().get()) {
            return false;
        }
        if (minecraft.options.chatLinksPrompt().get()) {
            minecraft.gui.setScreen(new ConfirmLinkScreen(accepted -> {
                if (accepted) {
                    Util.getPlatform().openUri(uri);
                }
                minecraft.gui.setScreen(activeScreen);
            }, uri.toString(), false));
        } else {
            Util.getPlatform().openUri(uri);
        }
        return true;
    }
}
