// Stand-in for Minecraft's BookViewScreen and its page access.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Unlike the game's BookViewScreen, this is no Screen.
 */
public class BookViewScreen {
    private BookViewScreen() {
    }

    public record BookAccess(List<Component> pages) {
        public Component getPage(int page) {
            return page >= 0 && page < pages.size() ? pages.get(page) : Component.empty();
        }
    }
}
