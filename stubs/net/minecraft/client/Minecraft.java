// Stand-in for the Minecraft client: the one instance, its client thread and task queue, and the
// host's boot, join, tick and disconnect in the order the game fires Fabric's events.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.server.DownloadedPackSource;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketProcessor;
import net.minecraft.world.level.GameType;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    /**
     * Screens are set through Gui in this stub, and disconnect replaces this object; in Minecraft
     * the current screen is set with Minecraft.setScreen, and gui is a final field for the in-game
     * HUD.
     */
    public Gui gui = new Gui();
    public final Options options = new Options();
    public final LevelExtractor levelExtractor = new LevelExtractor();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PacketProcessor packetProcessor = new PacketProcessor();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final DownloadedPackSource downloadedPackSource = new DownloadedPackSource();
    private final ChatListener chatListener = new ChatListener(this);
    private @Nullable ClientPacketListener connection;
    private @Nullable ServerData currentServer;
    private @Nullable TransferState lastTransfer;

    private Minecraft() {
    }

    /**
     * This is null until start() has run, whereas Minecraft sets its instance while the client is
     * being constructed.
     */
    public static Minecraft getInstance() {
        return instance;
    }

    /** Boots the client on this thread: the loader runs every "client" entry point. */
    public static synchronized Minecraft start() {
        if (instance == null) {
            instance = new Minecraft();
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                    .forEach(ClientModInitializer::onInitializeClient);
        }
        return instance;
    }

    /** Runs the task now on the client thread; from another thread it waits for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void tick() {
        runAllTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Joins the server as the named player: command tree first, then Fabric's JOIN. */
    public void joinServer(String address, String playerName) {
        currentServer = new ServerData("Server", address);
        level = new ClientLevel();
        connection = new ClientPacketListener(this, new Connection(address), currentServer);
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        player = new LocalPlayer(this, level, profile, connection);
        level.addEntity(player);
        connection.addPlayerInfo(new PlayerInfo(profile, GameType.SURVIVAL));
        System.out.println("[game] joined " + address + " as " + playerName);
        CommandDispatcher<net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource> dispatcher =
                new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { });
        ClientCommands.setActiveDispatcher(dispatcher);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new net.fabricmc.fabric.api.networking.v1.PacketSender() { }, this);
    }

    /** What typing a line into the chat screen and pressing Enter does. */
    public void typeChat(String line) {
        ChatScreen chat = new ChatScreen("", false);
        gui.setScreen(chat);
        chat.handleChatInput(line, true);
        if (gui.screen() == chat) {
            gui.setScreen(null);
        }
    }

    public void disconnect() {
        if (connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
            connection.getConnection().disconnect();
            System.out.println("[game] left " + currentServer.ip);
        }
        connection = null;
        currentServer = null;
        player = null;
        level = null;
        gui = new Gui();
    }

    /** Where a server transfer leads: the stand-in keeps the transfer's state. */
    public void transfer(String host, int port, TransferState state) {
        // The stub only records the state and prints a line; the real client opens a connection to
        // the new host.
        lastTransfer = state;
        System.out.println("[game] transferring to " + host + ":" + port + " with " + state.cookies().size() + " cookie(s)");
    }

    public @Nullable TransferState lastTransfer() {
        return lastTransfer;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public @Nullable ServerData getCurrentServer() {
        return currentServer;
    }

    public PacketProcessor packetProcessor() {
        return packetProcessor;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public DownloadedPackSource getDownloadedPackSource() {
        return downloadedPackSource;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }
}
