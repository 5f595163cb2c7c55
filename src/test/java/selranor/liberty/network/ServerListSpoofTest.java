/*
 * Tests server-list rows, the right-click inspector, client-information sanitising and
 * gamemode-spoof warnings. Rows are driven by calling extractContent with the hovered flag and by
 * invoking the private refreshStatus through reflection, then reading the tooltip lines each row
 * builds. PackTransferCookieTest.waitFor is reused to pump client tasks until lookups and pings
 * finish. Counters and the event log are compared against values read before each action.
 */
package selranor.liberty.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList.OnlineServerEntry;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundStoreCookiePacket;
import net.minecraft.network.protocol.common.ServerboundClientInformationPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import selranor.liberty.TestGame;
import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.CookieAuditLog;
import selranor.liberty.util.LibertyEventLog;

/** J43 to J46: server list rows, the inspector, client information and gamemode spoof. */
class ServerListSpoofTest {
    /**
     * One graphics object shared by every extractContent call.
     */
    private static final GuiGraphicsExtractor GRAPHICS = new GuiGraphicsExtractor();

    private static List<String> tooltip(OnlineServerEntry entry) {
        // Keeps null apart from an empty list, so assertNull can tell a hidden tooltip from an
        // empty one.
        return entry.tooltip() == null ? null : entry.tooltip().stream().map(Component::getString).toList();
    }

    @Test
    void j43ResolvedIpStreamerHidesPingOnlyWhenHovered() throws Exception {
        Minecraft mc = TestGame.join("j43.example.net");
        // The player line, then the address found for localhost by this JVM, so the test holds
        // whether it resolves to an IPv4 or IPv6 address.
        List<String> expected = List.of("Alex", "Resolves to: " + InetAddress.getByName("localhost").getHostAddress());
        ServerData data = new ServerData("Local", "localhost:25565");
        data.playerList.add(Component.literal("Alex"));
        OnlineServerEntry entry = new OnlineServerEntry(mc, data);
        // Not hovered: after 200 ms and a run of queued tasks the row is still not pinged.
        entry.extractContent(GRAPHICS, 0, 0, false, 0f);
        Thread.sleep(200);
        mc.runAllTasks();
        assertFalse(data.pinged);

        // Hovering starts the ping and the lookup that fills the tooltip.
        entry.extractContent(GRAPHICS, 0, 0, true, 0f);
        PackTransferCookieTest.waitFor(mc, () -> expected.equals(tooltip(entry)));
        Method refresh = OnlineServerEntry.class.getDeclaredMethod("refreshStatus");
        refresh.setAccessible(true);
        // A second refresh must not add a second "Resolves to" line.
        refresh.invoke(entry);
        assertEquals(expected, tooltip(entry));

        // A name the resolver already knows: a row's lookup may finish before its callback is
        // attached, and the callback then refreshes the row at once; the line is still added once.
        List<OnlineServerEntry> rows = new ArrayList<>();
        // Many rows raise the chance that a lookup ends before its callback is attached; each row
        // has no player list, so only the address line is expected.
        for (int i = 0; i < 200; i++) {
            rows.add(new OnlineServerEntry(mc, new ServerData("Local", "localhost")));
            refresh.invoke(rows.getLast());
        }
        PackTransferCookieTest.waitFor(mc, () -> rows.stream().allMatch(row -> row.tooltip() != null));
        for (OnlineServerEntry row : rows) assertEquals(expected.subList(1, 2), tooltip(row));

        LibertyConfig cfg = LibertyConfigManager.get();
        cfg.streamerModeActive = true;
        refresh.invoke(entry);
        // Streamer mode hides the whole tooltip, address line included.
        assertNull(entry.tooltip());

        // With on-demand pinging off, a row is pinged even when not hovered.
        cfg.onDemandServerPing = false;
        ServerData other = new ServerData("Other", "127.0.0.2");
        new OnlineServerEntry(mc, other).extractContent(GRAPHICS, 0, 0, false, 0f);
        PackTransferCookieTest.waitFor(mc, () -> other.pinged);
    }

    @Test
    void j44InspectorShowsRecordAndWipesItLeftClickAndOffIgnored() throws Exception {
        Minecraft mc = TestGame.join("j44.example.net");
        // A stored cookie under this server gives the inspector one recorded key.
        mc.getConnection().handleStoreCookie(
                new ClientboundStoreCookiePacket(Identifier.fromNamespaceAndPath("shop", "cart"), new byte[] {1}));
        ServerData data = new ServerData("Inspect me", "j44.example.net");
        data.motd = Component.literal("Hello");
        OnlineServerEntry entry = new OnlineServerEntry(mc, data);
        Screen list = new ChatScreen("", false);
        mc.gui.setScreen(list);

        // Button 1 opens the inspector and reports the click as handled.
        assertTrue(entry.mouseClicked(new MouseButtonEvent(5, 5, 1), false));
        ConfirmScreen panel = (ConfirmScreen) mc.gui.screen();
        String text = panel.getMessage().getString();
        for (String line : List.of("Address: j44.example.net", "Resolves to: not resolved yet", "MOTD: Hello",
                "Version: 1.21 (protocol 767)", "Cookies recorded: 1 key(s), last seen ")) {
            assertTrue(text.contains(line), text);
        }
        // Confirming wipes the cookie record, returns to the earlier screen and shows a toast.
        panel.click(true);
        assertSame(list, mc.gui.screen());
        assertEquals("Cookie audit cleared", mc.gui.toastManager().toasts().getLast().title().getString());
        assertNull(CookieAuditLog.get("j44.example.net"));
        var audit = FabricLoader.getInstance().getConfigDir().resolve("liberty-cookie-audit.json");
        PackTransferCookieTest.waitFor(mc, () -> {
            try {
                // The file must read as a JSON object without the host, so the test waits for the
                // rewrite to finish rather than for any change.
                return Files.readString(audit).startsWith("{") && !Files.readString(audit).contains("j44.example.net");
            } catch (Exception e) {
                return false;
            }
        });

        // Button 0 must leave the screen alone.
        entry.mouseClicked(new MouseButtonEvent(5, 5, 0), false);
        LibertyConfigManager.get().enableServerInfoInspector = false;
        // With the inspector off, a right click opens nothing; the list screen is still shown.
        entry.mouseClicked(new MouseButtonEvent(5, 5, 1), false);
        assertSame(list, mc.gui.screen());
    }

    @Test
    void j45ClientInformationSanitisedKeepingFilteringListingParticles() {
        Minecraft mc = TestGame.join("j45.example.net");
        // Every field differs from the default; the sent packet keeps only text filtering, server
        // listing and the particle setting, and the rest take their defaults.
        ClientInformation mine = new ClientInformation("de_de", 16, ChatVisiblity.SYSTEM, false, 127,
                HumanoidArm.LEFT, true, true, ParticleStatus.MINIMAL);
        mc.getConnection().broadcastClientInformation(mine);
        ClientInformation d = ClientInformation.createDefault();
        // The list holds exactly one packet, so no unsanitised copy was sent as well.
        assertEquals(List.of(new ServerboundClientInformationPacket(new ClientInformation(d.language(), d.viewDistance(),
                d.chatVisibility(), d.chatColors(), d.modelCustomisation(), d.mainHand(), true, true,
                ParticleStatus.MINIMAL))), mc.getConnection().getConnection().sent());
    }

    @Test
    void j46SpectatorActingWarnedOnceNonPlayerIgnored() {
        Minecraft mc = TestGame.join("j46.example.net");
        ClientPacketListener connection = mc.getConnection();
        GameProfile ghost = new GameProfile(UUID.randomUUID(), "Ghost");
        Player ghostPlayer = new Player(ghost);
        mc.level.addEntity(ghostPlayer);
        // Listing the player as spectator lets a hurt or swing for that entity count as acting
        // otherwise.
        connection.addPlayerInfo(new PlayerInfo(ghost, GameType.SPECTATOR));
        // A non-player entity, used to show that only players are checked.
        Entity pig = new Entity(UUID.randomUUID());
        mc.level.addEntity(pig);
        // Baselines, so counts from earlier tests in the JVM do not matter.
        long spoofs = LibertyConfigManager.getStats().gamemodeSpoofs.get();
        int alerts = LibertyEventLog.getAll().size();

        // The first action by a listed spectator gives one toast, one ALERT event and one counted
        // spoof.
        connection.handleHurtAnimation(new ClientboundHurtAnimationPacket(ghostPlayer.getId(), 0f));
        assertEquals(List.of("Possible gamemode spoof"),
                mc.gui.toastManager().toasts().stream().map(t -> t.title().getString()).toList());
        LibertyEventLog.Event event = LibertyEventLog.getAll().getLast();
        assertEquals(List.of("ALERT", "Gamemode Spoof", "Ghost listed as Spectator but acts otherwise"),
                List.of(event.level(), event.title(), event.detail()));
        assertEquals(spoofs + 1, LibertyConfigManager.getStats().gamemodeSpoofs.get());

        // A second action by the same player and an action by the pig add no toast, event or
        // count.
        connection.handleAnimate(new ClientboundAnimatePacket(ghostPlayer.getId(), ClientboundAnimatePacket.SWING_MAIN_HAND));
        connection.handleHurtAnimation(new ClientboundHurtAnimationPacket(pig.getId(), 0f));
        assertEquals(1, mc.gui.toastManager().toasts().size());
        assertEquals(alerts + 1, LibertyEventLog.getAll().size());
        assertEquals(spoofs + 1, LibertyConfigManager.getStats().gamemodeSpoofs.get());

        GameProfile other = new GameProfile(UUID.randomUUID(), "Other");
        Player otherPlayer = new Player(other);
        mc.level.addEntity(otherPlayer);
        connection.addPlayerInfo(new PlayerInfo(other, GameType.SPECTATOR));
        // A different spectator player is warned separately, making a second toast.
        connection.handleAnimate(new ClientboundAnimatePacket(otherPlayer.getId(), ClientboundAnimatePacket.SWING_MAIN_HAND));
        assertEquals(2, mc.gui.toastManager().toasts().size());
    }
}
