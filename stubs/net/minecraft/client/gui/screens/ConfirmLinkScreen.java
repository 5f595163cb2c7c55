// Stand-in for Minecraft's ConfirmLinkScreen.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
    private final String url;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        this(callback, Component.literal(trusted ? "Open this link?" : "Open this link? Never open links from people you don't trust!"),
                Component.literal(url), url, trusted ? CommonComponents.GUI_CANCEL : CommonComponents.GUI_NO, trusted);
    }

    public ConfirmLinkScreen(BooleanConsumer callback, Component title, Component message, String url, Component noButton,
                             boolean trusted) {
        // trusted changes only the wording here; Minecraft's screen also offers a button to copy
        // the link.
        super(callback, title, message, CommonComponents.GUI_YES, noButton);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
