/*
 * Drives the client through whole flows with TestGame: reloading, migrating and backing up
 * liberty.json, the streamer-mode key, per-server overrides, the failed-mixin toast and redaction
 * of general log lines. The tests share two pieces of state: the live object from
 * LibertyConfigManager.get() and liberty.json in the loader's config directory. Assertions compare
 * the two so they can tell in-memory changes from saved ones. Each test starts with TestGame.join,
 * and checks such as the fake name "Player" or the threshold 6 expect the default values at that
 * point.
 */
package selranor.liberty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.MixinApplianceTracker;

class LifecycleTest {
    /**
     * liberty.json and the liberty-backups folder are both looked up in the loader's config
     * directory.
     */
    private static Path config(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    /**
     * The file is parsed again on each call, so assertions see what was last saved rather than the
     * in-memory config.
     */
    private static JsonObject onDisk() throws Exception {
        return JsonParser.parseString(Files.readString(config("liberty.json"))).getAsJsonObject();
    }

    @Test
    void j2ConfigFileIsLoadedBackedUpMigratedOrReplacedByDefaults() throws Exception {
        Minecraft mc = TestGame.join("files.example");
        // The file has an old version "0.9" and out-of-range numbers, so one reload must migrate
        // it, clamp it and back it up.
        Files.writeString(config("liberty.json"),
                "{\"version\": \"0.9\", \"streamerFakeName\": \"Ghost\", \"spamThrottleThreshold\": 0, \"entityBurstGraceMs\": -5}");
        assertEquals(List.of("Reloaded liberty.json from disk."), TestGame.type(mc, "/liberty reload"));
        LibertyConfig cfg = LibertyConfigManager.get();
        assertEquals("Ghost", cfg.streamerFakeName);
        // A threshold of 0 comes back as 1 and a grace of -5 as 0, so the lower bounds are 1 and
        // 0.
        assertEquals(1, cfg.spamThrottleThreshold);
        assertEquals(0, cfg.entityBurstGraceMs);
        // Migration rewrites the version to 1.0.0 but keeps the user's own value for
        // streamerFakeName.
        assertEquals("1.0.0", onDisk().get("version").getAsString());
        assertEquals("Ghost", onDisk().get("streamerFakeName").getAsString());
        try (Stream<Path> backups = Files.list(config("liberty-backups"))) {
            // Backup names embed the old version, as in liberty.json.v0.9.<anything>.bak.
            Path backup = backups.filter(p -> p.getFileName().toString().matches("liberty\\.json\\.v0\\.9\\..+\\.bak"))
                    .findFirst().orElseThrow();
            assertTrue(Files.readString(backup).contains("\"0.9\""));
        }

        // An empty file and malformed JSON both make reload fall back to defaults and rewrite the
        // file at the current version.
        for (String broken : List.of("", "{not json")) {
            Files.writeString(config("liberty.json"), broken);
            TestGame.type(mc, "/liberty reload");
            assertEquals("Player", LibertyConfigManager.get().streamerFakeName);
            assertEquals("1.0.0", onDisk().get("version").getAsString());
        }
    }

    @Test
    void j3StreamerKeyTogglesOncePerQueuedPressAndSaves() throws Exception {
        Minecraft mc = TestGame.join("key.example");
        KeyMapping key = mc.options.keyMappings.stream()
                .filter(k -> k.getName().equals("key.liberty.streamerMode")).findFirst().orElseThrow();
        // Each toggle message must appear as its own chat line, so chat-spam collapsing is turned
        // off.
        LibertyConfigManager.get().collapseChatSpam = false;
        // click only queues a press; the toggle and its message happen on the next tick.
        key.click();
        mc.tick();
        assertEquals(List.of("Streamer Mode: ON"), TestGame.chat(mc));
        assertTrue(onDisk().get("streamerModeActive").getAsBoolean());

        // Two queued presses before one tick give two toggles, OFF then ON, so each press is
        // handled rather than merged.
        key.click();
        key.click();
        mc.tick();
        assertEquals(List.of("Streamer Mode: ON", "Streamer Mode: OFF", "Streamer Mode: ON"), TestGame.chat(mc));
        assertTrue(LibertyConfigManager.get().streamerModeActive);

        // While disconnected a press still toggles and saves (OFF on disk), but TestGame.chat
        // returns no lines.
        mc.disconnect();
        key.click();
        mc.tick();
        assertFalse(LibertyConfigManager.get().streamerModeActive);
        assertFalse(onDisk().get("streamerModeActive").getAsBoolean());
        assertEquals(List.of(), TestGame.chat(mc));
    }

    @Test
    void j4ServerOverridesApplyLiveWithoutReachingDiskAndGoOnLeave() throws Exception {
        Minecraft mc = TestGame.join("home.example");
        // The overrides are added for over.example while connected elsewhere, so they are stored
        // without taking effect yet.
        TestGame.type(mc, "/liberty override add over.example streamerFakeName Masked");
        TestGame.type(mc, "/liberty override add over.example spamThrottleThreshold 9");
        // Read back from disk, the number is a JSON number again.
        TestGame.type(mc, "/liberty reload");
        // Joining over.example applies the stored overrides to the live config.
        mc.disconnect();
        mc.joinServer("over.example", "Steve");
        assertEquals("Masked", LibertyConfigManager.get().streamerFakeName);
        assertEquals(9, LibertyConfigManager.get().spamThrottleThreshold);
        assertTrue(TestGame.type(mc, "/liberty diag").contains("Current Server: over.example"));

        // Toggling an unrelated option saves the config; the disk must still hold the base values
        // "Player" and 6, so overrides stay in memory while the toggled value is written.
        TestGame.type(mc, "/liberty toggle customSkinSlimArms");
        assertEquals("Player", onDisk().get("streamerFakeName").getAsString());
        assertEquals(6, onDisk().get("spamThrottleThreshold").getAsInt());
        assertTrue(onDisk().get("customSkinSlimArms").getAsBoolean());

        // Leaving the server restores the base values and clears the current server.
        mc.disconnect();
        assertEquals("Player", LibertyConfigManager.get().streamerFakeName);
        assertEquals(6, LibertyConfigManager.get().spamThrottleThreshold);
        assertNull(LibertyConfigManager.getCurrentServer());
    }

    @Test
    @SuppressWarnings("unchecked")
    void j5FailedMixinToastOnFirstJoinOnlyWhenTheTrackerListsAFailure() throws Exception {
        // Reflection reaches the private one-shot flag and the tracker's ATTEMPTED set, so the
        // test can re-arm the warning and add a fake mixin.
        Field shown = LibertyClient.class.getDeclaredField("mixinFailureWarningShown");
        shown.setAccessible(true);
        Field attemptedField = MixinApplianceTracker.class.getDeclaredField("ATTEMPTED");
        attemptedField.setAccessible(true);
        Set<String> attempted = (Set<String>) attemptedField.get(null);

        // With the flag re-armed and no failures, the first join must show no toast.
        shown.setBoolean(null, false);
        Minecraft mc = TestGame.join("clean.example");
        assertEquals(List.of(), MixinApplianceTracker.failedToApply());
        assertEquals(List.of(), mc.gui.toastManager().toasts());

        String fake = "test.liberty.MissingMixin";
        // The name is recorded as attempted but never applied, so failedToApply reports it.
        MixinApplianceTracker.attempted(fake);
        try {
            shown.setBoolean(null, false);
            mc = TestGame.join("broken.example");
            assertEquals(List.of("Liberty: 1 protection(s) failed to load"),
                    mc.gui.toastManager().toasts().stream().map(t -> t.title().getString()).toList());
            List<String> diag = TestGame.type(mc, "/liberty diag");
            // diag shows woven/attempted, and the fake name adds one to the attempted count only.
            assertTrue(diag.contains("Mixins woven: " + MixinApplianceTracker.appliedCount() + "/"
                    + (MixinApplianceTracker.appliedCount() + 1)));
            assertTrue(diag.contains("Failed to apply: " + fake));

            // The flag is already set by the previous join, so no second toast appears.
            mc = TestGame.join("again.example");
            assertEquals(List.<SystemToast>of(), mc.gui.toastManager().toasts());
        } finally {
            // Removing the fake name keeps the failure from showing up in later tests.
            attempted.remove(fake);
        }
    }

    @Test
    void j6GeneralLogLinesLoseHomeUserAndAddressesOnlyWhileEnabled() {
        TestGame.join("log.example");
        String home = System.getProperty("user.home");
        String user = System.getProperty("user.name");
        // The line holds the home path, the user name, a numeric address with a port and a host
        // name with a port.
        String line = "saved " + home + "/game for " + user + " via 10.1.2.3:25565 and play.example.net:25565";

        String redacted = logged(line);
        assertFalse(redacted.contains(home + "/game"), redacted);
        // Both address forms are replaced by the same placeholder.
        assertTrue(redacted.contains("saved <redacted-home>/game for <redacted-user> via <redacted-address> and <redacted-address>"), redacted);

        LibertyConfigManager.get().redactGeneralLogs = false;
        assertTrue(logged(line).contains(line));
    }

    /** What the game's console appender writes for one INFO line. */
    private static String logged(String message) {
        // System.out is swapped for a UTF-8 buffer for the one log call and restored in finally,
        // so an exception cannot leave standard output redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            LoggerFactory.getLogger("Minecraft").info(message);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
