// Stand-in for Minecraft's server list rows: a row's tooltip, its status ping and its clicks.
package net.minecraft.client.gui.screens.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class ServerSelectionList {
    static final ThreadPoolExecutor THREAD_POOL = new ThreadPoolExecutor(0, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private ServerSelectionList() {
    }

    public static class OnlineServerEntry {
        private final Minecraft minecraft;
        private final ServerData serverData;
        private @Nullable List<Component> onlinePlayersTooltip;

        public OnlineServerEntry(Minecraft minecraft, ServerData serverData) {
            this.minecraft = minecraft;
            this.serverData = serverData;
        }

        protected void refreshStatus() {
            onlinePlayersTooltip = serverData.playerList.isEmpty() ? null : new ArrayList<>(serverData.playerList);
        }

        /** Draws the row; the first draw submits the status ping. */
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta) {
            if (!serverData.pinged) {
                THREAD_POOL.submit(() -> {
                    serverData.pinged = true;
                    // No network query here: Minecraft's asks the server for its status, player
                    // count and player sample.
                    System.out.println("[server list] pinged " + serverData.ip);
                    minecraft.execute(this::refreshStatus);
                });
            }
        }

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClicked) {
            // Does nothing here; Minecraft's row selects itself, joins on a double click and
            // handles its move and join icons.
            return true;
        }

        /** The players tooltip shown on hover. */
        public @Nullable List<Component> tooltip() {
            return onlinePlayersTooltip;
        }
    }
}
