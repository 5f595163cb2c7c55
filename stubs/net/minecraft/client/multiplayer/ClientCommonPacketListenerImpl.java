// Stand-in for Minecraft's ClientCommonPacketListenerImpl: resource packs, transfers and cookies.
package net.minecraft.client.multiplayer;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.common.ClientboundStoreCookiePacket;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public abstract class ClientCommonPacketListenerImpl implements PacketListener {
    protected final Connection connection;
    protected final Minecraft minecraft;
    protected final @Nullable ServerData serverData;
    protected boolean isTransferring;
    protected final Map<Identifier, byte[]> serverCookies = new HashMap<>();

    protected ClientCommonPacketListenerImpl(Minecraft minecraft, Connection connection, @Nullable ServerData serverData) {
        this.minecraft = minecraft;
        this.connection = connection;
        this.serverData = serverData;
    }

    public Connection getConnection() {
        return connection;
    }

    public void handleResourcePackPush(ClientboundResourcePackPushPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, minecraft.packetProcessor());
        URL url;
        try {
            url = new URI(packet.url()).toURL();
        } catch (Exception e) {
            // Silent here; Minecraft's answers a bad URL with an INVALID_URL resource pack
            // response.
            return;
        }
        // Pushed without asking; Minecraft's first checks the server's resource pack setting and
        // may prompt or decline.
        minecraft.getDownloadedPackSource().pushPack(packet.id(), url, packet.hash());
    }

    private Screen addOrUpdatePackPrompt(UUID id, URL url, @Nullable String hash, boolean required, @Nullable Component prompt) {
        Component message = prompt != null ? prompt : Component.literal("This server requires a resource pack.");
        return new ConfirmScreen(accepted -> {
            if (accepted) {
                minecraft.getDownloadedPackSource().pushPack(id, url, hash);
            }
            connection.send(new ServerboundResourcePackPacket(id, accepted
                    ? ServerboundResourcePackPacket.Action.ACCEPTED : ServerboundResourcePackPacket.Action.DECLINED));
            minecraft.gui.setScreen(null);
        }, Component.literal(required ? "Required resource pack" : "Resource pack"), message);
    }

    public void handleTransfer(ClientboundTransferPacket packet) {
        isTransferring = true;
        PacketUtils.ensureRunningOnSameThread(packet, this, minecraft.packetProcessor());
        // No singleplayer check here; Minecraft's throws when serverData is null before it
        // disconnects and reconnects.
        minecraft.transfer(packet.host(), packet.port(), new TransferState(serverCookies, Map.of(), false));
    }

    public void handleStoreCookie(ClientboundStoreCookiePacket packet) {
        // Stored on the calling thread; Minecraft's first moves the packet to the client thread.
        serverCookies.put(packet.key(), packet.payload());
    }
}
