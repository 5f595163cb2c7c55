/*
 * Drives the woven client packet handlers for resource-pack pushes, server transfers and cookie
 * storage directly, then checks the replies recorded by the connection's sent() list, the pack
 * source's pushed list, toasts, screens and files in the config directory. Each test joins its own
 * address through TestGame.join, so config and connection start fresh, and config fields are
 * changed in memory before a packet is handled. Local HttpServer and DohServer instances give pack
 * sizes and DNS answers; waitFor pumps the client's task queue for work that finishes off the test
 * thread.
 */
package selranor.liberty.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dns.DohServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.common.ClientboundStoreCookiePacket;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

import selranor.liberty.TestGame;
import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.LibertyEventLog;

/** J37 to J42: resource packs, transfers and cookies, through the woven packet handlers. */
class PackTransferCookieTest {
    /**
     * Short alias for the reply action that most assertions expect.
     */
    private static final ServerboundResourcePackPacket.Action DECLINED = ServerboundResourcePackPacket.Action.DECLINED;

    /**
     * A random id keeps each push distinct; the hash is empty, and the prompt text "Get pack"
     * becomes the first line of the confirm message.
     */
    private static ClientboundResourcePackPushPacket push(String url, boolean required) {
        return new ClientboundResourcePackPushPacket(UUID.randomUUID(), url, "", required,
                Optional.of(Component.literal("Get pack")));
    }

    /**
     * Packets the client sent on the current connection; a fresh join starts this list empty,
     * which lets tests compare it whole.
     */
    private static List<Packet> sent(Minecraft mc) {
        return mc.getConnection().getConnection().sent();
    }

    private static String lastToast(Minecraft mc) {
        // Title of the newest toast only; older toasts are not checked.
        return mc.gui.toastManager().toasts().getLast().title().getString();
    }

    private static Path config(String file) {
        return FabricLoader.getInstance().getConfigDir().resolve(file);
    }

    /** Runs the client's queued tasks until the condition holds, for at most 10 seconds. */
    static void waitFor(Minecraft mc, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds in nanoseconds; each round runs queued tasks, then tests the
        // condition, and sleeps 20 ms only after a miss, so a condition already true passes after
        // one round.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            mc.runAllTasks();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    void j37PrivatePackDeclinedPublicHostPasses() {
        Minecraft mc = TestGame.join("j37.example.net");
        List<URL> pushed = mc.getDownloadedPackSource().pushed();
        int before = pushed.size();
        // A private LAN address: the push is declined at once, nothing reaches the pack source,
        // and a toast plus an ALERT event are recorded.
        ClientboundResourcePackPushPacket packet = push("http://192.168.1.20/pack.zip", false);
        mc.getConnection().handleResourcePackPush(packet);
        assertEquals(List.of(new ServerboundResourcePackPacket(packet.id(), DECLINED)), sent(mc));
        assertEquals(before, pushed.size());
        assertEquals("Liberty blocked a resource pack", lastToast(mc));
        LibertyEventLog.Event event = LibertyEventLog.getAll().getLast();
        assertEquals(List.of("ALERT", "SSRF Blocked"), List.of(event.level(), event.title()));

        // A public address is handed to the pack source, and no second reply is sent, so sent()
        // still holds one packet.
        mc.getConnection().handleResourcePackPush(push("http://203.0.113.7/pack.zip", false));
        assertEquals("http://203.0.113.7/pack.zip", pushed.getLast().toString());
        assertEquals(1, sent(mc).size());
    }

    @Test
    void j37DohIsAskedAndFallsBackToSystemResolver() throws Exception {
        Minecraft mc = TestGame.join("j37doh.example.net");
        // useDoh is saved so the resolver uses DoH; the endpoint comes from a system property,
        // saved here and put back in the finally block.
        LibertyConfigManager.get().useDoh = true;
        LibertyConfigManager.save();
        String old = System.getProperty("liberty.dohEndpoint");
        try {
            try (DohServer doh = DohServer.start()) {
                System.setProperty("liberty.dohEndpoint", doh.endpoint());
                mc.getConnection().handleResourcePackPush(push("http://localhost/pack.zip", false));
                // The DohServer records each query it receives; the first push must have asked it
                // about localhost.
                assertEquals(List.of("localhost 1"), doh.queries());
                // A host java.net.URI reads none for is still checked.
                mc.getConnection().handleResourcePackPush(push("http://pack_cdn.example.net/p.zip", false));
                assertTrue(doh.queries().contains("pack_cdn.example.net 1"), doh.queries().toString());
            }
            // Closing the server comes first; the last reply is the localhost decline.
            assertEquals(DECLINED, ((ServerboundResourcePackPacket) sent(mc).getLast()).action());
            // The DoH server is gone: the system resolver still finds loopback.
            mc.getConnection().handleResourcePackPush(push("http://localhost/other.zip", false));
            // Two replies in all shows the pack_cdn push added none of its own, and the loopback
            // push is still declined with no DoH answer.
            assertEquals(2, sent(mc).size());
            assertEquals(DECLINED, ((ServerboundResourcePackPacket) sent(mc).getLast()).action());

            // An endpoint that answers with a page instead of DNS-JSON: the system resolver decides.
            HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            page.createContext("/", exchange -> {
                byte[] html = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, html.length);
                exchange.getResponseBody().write(html);
                exchange.close();
            });
            page.start();
            System.setProperty("liberty.dohEndpoint", "http://127.0.0.1:" + page.getAddress().getPort() + "/dns-query");
            mc.getConnection().handleResourcePackPush(push("http://localhost:8083/p.zip", false));
            // stop(0) shuts the server at once; the push above has already been handled by then.
            page.stop(0);
            assertEquals(3, sent(mc).size());
            // With an unusable DoH reply the loopback host is still declined, making three
            // replies.
            assertEquals(DECLINED, ((ServerboundResourcePackPacket) sent(mc).getLast()).action());
        } finally {
            // Restores or clears the property so later tests in the same JVM see the value they
            // started with.
            if (old == null) {
                System.clearProperty("liberty.dohEndpoint");
            } else {
                System.setProperty("liberty.dohEndpoint", old);
            }
        }
    }

    @Test
    void j38RequiredPackPromptsWithSizeOptionalPassesFailureUnknown() throws Exception {
        Minecraft mc = TestGame.join("j38.example.net");
        LibertyConfig cfg = LibertyConfigManager.get();
        // Sandbox off so the loopback pack URL is not declined; prompting forced on for every
        // pack.
        cfg.enableSsrfSandbox = false;
        cfg.alwaysPromptResourcePacks = true;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The length is set by hand and the body sent empty (-1), so the size must come from
            // this header: 1536 / 1024 gives the "1.5 KB" in the prompt.
            exchange.getResponseHeaders().set("Content-Length", "1536");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/pack.zip";
        List<URL> pushed = mc.getDownloadedPackSource().pushed();
        int before = pushed.size();
        ClientboundResourcePackPushPacket packet = push(url, true);
        try {
            mc.getConnection().handleResourcePackPush(packet);
            // A required pack is held back until the player answers.
            assertEquals(before, pushed.size());
            // The size lookup ends off the test thread, so the prompt appears only after queued
            // tasks run.
            waitFor(mc, () -> mc.gui.screen() instanceof ConfirmScreen);
            ConfirmScreen prompt = (ConfirmScreen) mc.gui.screen();
            assertEquals("Get pack\nPack size: 1.5 KB", prompt.getMessage().getString());
            prompt.click(true);
            assertEquals(url, pushed.getLast().toString());
            // Accepting pushes the pack and sends ACCEPTED as the only reply.
            assertEquals(List.of(new ServerboundResourcePackPacket(packet.id(), ServerboundResourcePackPacket.Action.ACCEPTED)), sent(mc));

            // The optional pack is pushed with no prompt, making two pushes since the start.
            mc.getConnection().handleResourcePackPush(push(url, false));
            assertEquals(before + 2, pushed.size());
            assertNull(mc.gui.screen());
        } finally {
            http.stop(0);
        }
        // The server is stopped, so the size lookup fails and the prompt says "size unknown";
        // declining sends DECLINED and pushes nothing.
        ClientboundResourcePackPushPacket unreachable = push(url, true);
        mc.getConnection().handleResourcePackPush(unreachable);
        waitFor(mc, () -> mc.gui.screen() instanceof ConfirmScreen);
        ConfirmScreen prompt = (ConfirmScreen) mc.gui.screen();
        assertEquals("Get pack\nPack size: size unknown", prompt.getMessage().getString());
        prompt.click(false);
        assertEquals(new ServerboundResourcePackPacket(unreachable.id(), DECLINED), sent(mc).getLast());
        assertEquals(before + 2, pushed.size());
    }

    @Test
    void j39TransferConfirmedOnceDeclineRestoresScreen() throws Exception {
        Minecraft mc = TestGame.join("j39.example.net");
        // The chat screen is the one that declining must restore.
        Screen chat = new ChatScreen("", false);
        mc.gui.setScreen(chat);
        ClientboundTransferPacket packet = new ClientboundTransferPacket("next.example.net", 25565);
        // lastTransfer keeps the same object unless a transfer really happens.
        TransferState last = mc.lastTransfer();
        mc.getConnection().handleTransfer(packet);
        ConfirmScreen confirm = assertInstanceOf(ConfirmScreen.class, mc.gui.screen());
        assertTrue(confirm.getMessage().getString().contains("next.example.net:25565"));
        confirm.click(false);
        assertSame(chat, mc.gui.screen());
        assertSame(last, mc.lastTransfer());
        // A declined transfer writes no log file.
        assertTrue(Files.notExists(config("liberty-transfers.csv")));

        mc.getConnection().handleTransfer(packet);
        ConfirmScreen second = (ConfirmScreen) mc.gui.screen();
        second.click(true);
        TransferState done = mc.lastTransfer();
        assertNotSame(last, done);
        // Header plus one row for the single approved transfer.
        assertEquals(2, Files.readAllLines(config("liberty-transfers.csv")).size());
        // The approval was spent: the same packet asks again.
        mc.getConnection().handleTransfer(packet);
        // A new prompt instance, so the approval is not reused.
        assertNotSame(second, mc.gui.screen());
        assertInstanceOf(ConfirmScreen.class, mc.gui.screen());
        assertSame(done, mc.lastTransfer());
    }

    @Test
    void j40TransferLogHeaderOnceHostsEscapedNoServerData() throws Exception {
        Minecraft mc = TestGame.join("j40.example.net");
        // Confirmation off so each transfer runs and is logged at once.
        LibertyConfigManager.get().confirmServerTransfers = false;
        // A host starting with '=' and holding a comma: the log prefixes an apostrophe and wraps
        // the field in double quotes.
        mc.getConnection().handleTransfer(new ClientboundTransferPacket("=evil,host", 25565));
        mc.getConnection().handleTransfer(new ClientboundTransferPacket("b.example.net", 25566));
        // A listener built with null in place of server data logs its source host as "unknown".
        new ClientPacketListener(mc, new Connection("nowhere"), null)
                .handleTransfer(new ClientboundTransferPacket("c.example.net", 25565));
        List<String> lines = Files.readAllLines(config("liberty-transfers.csv"));
        // The header is written once, then three rows.
        assertEquals(4, lines.size());
        assertEquals("timestamp,source_host,target_host", lines.get(0));
        assertTrue(lines.get(1).endsWith(",j40.example.net,\"'=evil,host:25565\""), lines.get(1));
        assertTrue(lines.get(2).endsWith(",j40.example.net,b.example.net:25566"), lines.get(2));
        assertTrue(lines.get(3).endsWith(",unknown,c.example.net:25565"), lines.get(3));
    }

    @Test
    void j41TransferCarriesNoCookiesUnlessSandboxOff() {
        Minecraft mc = TestGame.join("j41.example.net");
        LibertyConfig cfg = LibertyConfigManager.get();
        cfg.confirmServerTransfers = false;
        Identifier key = Identifier.fromNamespaceAndPath("shop", "cart");
        mc.getConnection().handleStoreCookie(new ClientboundStoreCookiePacket(key, new byte[] {1}));
        mc.getConnection().handleTransfer(new ClientboundTransferPacket("next.example.net", 25565));
        // With the cookie sandbox on, the transfer carries no stored cookie.
        assertTrue(mc.lastTransfer().cookies().isEmpty());

        // With the sandbox off, the stored key travels with the transfer.
        cfg.sandboxServerCookies = false;
        mc.getConnection().handleTransfer(new ClientboundTransferPacket("next.example.net", 25565));
        assertEquals(Set.of(key), mc.lastTransfer().cookies().keySet());
    }

    @Test
    void j42StoredCookieKeysAudited() throws Exception {
        Minecraft mc = TestGame.join("j42.example.net");
        mc.getConnection().handleStoreCookie(
                new ClientboundStoreCookiePacket(Identifier.fromNamespaceAndPath("shop", "cart"), new byte[] {1}));
        Path audit = config("liberty-cookie-audit.json");
        // The audit file is written off the test thread; reading it before it exists throws, which
        // counts as not ready yet.
        waitFor(mc, () -> {
            try {
                String json = Files.readString(audit);
                return json.contains("\"j42.example.net\"") && json.contains("\"shop:cart\"");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
