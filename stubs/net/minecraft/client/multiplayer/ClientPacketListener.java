// Stand-in for Minecraft's ClientPacketListener: the play connection's packet handlers and sends.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.common.ServerboundClientInformationPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.server.level.ClientInformation;

import org.jspecify.annotations.Nullable;

public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private @Nullable ClientLevel level;

    public ClientPacketListener(Minecraft minecraft, Connection connection, ServerData serverData) {
        super(minecraft, connection, serverData);
        this.level = minecraft.level;
    }

    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().id(), info);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    protected boolean enforcesSecureChat() {
        return serverData != null && serverData.enforcesSecureChat();
    }

    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        // No thread check here, unlike Minecraft's, which first moves the packet to the client
        // thread.
        minecraft.getChatListener().handleSystemMessage(packet.content(), packet.overlay());
    }

    public void handleAnimate(ClientboundAnimatePacket packet) {
        // Nothing follows the check here; Minecraft's looks up the entity and plays its animation.
        PacketUtils.ensureRunningOnSameThread(packet, this, minecraft.packetProcessor());
    }

    public void handleHurtAnimation(ClientboundHurtAnimationPacket packet) {
        // Nothing follows here either; Minecraft's finds the entity and plays its hurt animation.
        PacketUtils.ensureRunningOnSameThread(packet, this, minecraft.packetProcessor());
    }

    public void broadcastClientInformation(ClientInformation information) {
        connection.send(new ServerboundClientInformationPacket(information));
    }

    public void sendChat(String message) {
        // Sent unsigned, with no timestamp or salt; Minecraft's signs the message when chat
        // signing is active.
        connection.send(new ServerboundChatPacket(message));
    }

    /** Client commands run here first, as Fabric API does; any other command goes to the server. */
    public void sendCommand(String command) {
        var dispatcher = ClientCommands.getActiveDispatcher();
        if (dispatcher != null && dispatcher.hasCommand(command)) {
            try {
                dispatcher.execute(command, message -> minecraft.gui.getChat().addClientSystemMessage(message));
            } catch (CommandSyntaxException e) {
                minecraft.gui.getChat().addClientSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
            }
            return;
        }
        // Sent as typed; Minecraft's signs any arguments that take signed messages.
        connection.send(new ServerboundChatCommandPacket(command));
    }
}
