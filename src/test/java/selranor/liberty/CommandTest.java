/*
 * Tests the /liberty commands by typing lines through TestGame and comparing the reply lines.
 * After each command they check the live config from LibertyConfigManager and liberty.json read
 * back with Gson. Every test joins its own server through join, which switches repeat collapsing
 * off, since identical reply lines would otherwise merge and break the list comparisons. onDisk
 * reads the file fresh, so calling it after a command shows what that command saved.
 */
package selranor.liberty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.LibertyEventLog;
import selranor.liberty.util.MixinApplianceTracker;

/** The /liberty commands, typed into the chat screen as the player does. */
class CommandTest {
    private static Path config(String name) {
        // Resolves against the Fabric config directory, where liberty.json, exports and imports
        // all live in these tests.
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    private static JsonObject onDisk() throws Exception {
        // Parses the file on each call, so it reflects the latest save.
        return JsonParser.parseString(Files.readString(config("liberty.json"))).getAsJsonObject();
    }

    /** Joins with repeat collapsing off, so that each reply stays a line of its own. */
    private static Minecraft join(String address) {
        Minecraft mc = TestGame.join(address);
        LibertyConfigManager.get().collapseChatSpam = false;
        return mc;
    }

    /** Types the line and checks that it answered with exactly one red line, the one given. */
    private static void assertRedReply(Minecraft mc, String line, String reply) {
        // The typed line is the assertion message, so a failure names the command that answered
        // wrongly.
        assertEquals(List.of(reply), TestGame.type(mc, line), line);
        // Index 0 is the newest message, so this checks the colour of the reply just printed.
        assertEquals(ChatFormatting.RED, mc.gui.getChat().getMessages().get(0).content().getStyle().color(), line);
    }

    @Test
    void j7StatusShowsOneCategoryOrAllWithTheServersSecureChat() {
        Minecraft mc = join("status.example");
        // "chat safety" with a space selects one category; only its header and three options
        // follow the title and blank line.
        assertEquals(List.of("--- Liberty Status ---", "", "--- Chat Safety ---", "collapseChatSpam: OFF",
                        "whisperFriendFilterActive: OFF", "whisperFriendNames: (empty)"),
                TestGame.type(mc, "/liberty status chat safety"));

        mc.getCurrentServer().setEnforcesSecureChat(true);
        List<String> all = TestGame.type(mc, "/liberty status");
        assertTrue(all.containsAll(List.of("--- Streamer Mode ---", "streamerFakeName: Player", "spamThrottleWindowMs: 500")));
        // The current server's secure chat state forms the last two lines of the full listing.
        assertEquals(List.of("--- Connection ---", "Server Secure Chat: ENFORCED"), all.subList(all.size() - 2, all.size()));
    }

    @Test
    void j8ToggleFlipsABooleanAndSaves() throws Exception {
        Minecraft mc = join("toggle.example");
        assertEquals(List.of("Toggled streamerMaskF3ShowY — check /liberty status"),
                TestGame.type(mc, "/liberty toggle streamerMaskF3ShowY"));
        // The change must be both in memory and in the saved file.
        assertTrue(LibertyConfigManager.get().streamerMaskF3ShowY);
        assertTrue(onDisk().get("streamerMaskF3ShowY").getAsBoolean());
    }

    @Test
    void j9ResetRestoresTheDefaultAndSaves() throws Exception {
        Minecraft mc = join("reset.example");
        // disableTelemetry defaults to true, so this toggle writes false; reset must restore true
        // in both places.
        TestGame.type(mc, "/liberty toggle disableTelemetry");
        assertFalse(onDisk().get("disableTelemetry").getAsBoolean());
        assertEquals(List.of("Reset disableTelemetry to its default value."), TestGame.type(mc, "/liberty reset disableTelemetry"));
        assertTrue(LibertyConfigManager.get().disableTelemetry);
        assertTrue(onDisk().get("disableTelemetry").getAsBoolean());
    }

    @Test
    void j10ListNamesTheToggleableOptions() {
        Minecraft mc = join("list.example");
        List<String> list = TestGame.type(mc, "/liberty list");
        assertEquals("--- Toggleable options ---", list.get(0));
        // The second line is a ", "-joined list of the boolean options; the string option
        // streamerFakeName is not among them.
        List<String> names = List.of(list.get(1).split(", "));
        assertTrue(names.containsAll(List.of("disableTelemetry", "streamerModeActive", "detectEntitySpike")));
        assertFalse(names.contains("streamerFakeName"));
        assertEquals("Usage: /liberty toggle <option>", list.getLast());
    }

    @Test
    void j11ReloadReadsTheFileFromDisk() throws Exception {
        Minecraft mc = join("reload.example");
        // The edit is a plain string replace, so it depends on the saved JSON having exactly this
        // key-and-value spacing.
        Files.writeString(config("liberty.json"), Files.readString(config("liberty.json"))
                .replace("\"streamerFakeName\": \"Player\"", "\"streamerFakeName\": \"Edited\""));
        assertEquals(List.of("Reloaded liberty.json from disk."), TestGame.type(mc, "/liberty reload"));
        assertEquals("Edited", LibertyConfigManager.get().streamerFakeName);

        Files.writeString(config("liberty.json"), "{ broken");
        // Broken JSON gives one log message, defaults back in memory, and the default value
        // rewritten to disk.
        List<String> logged = TestGame.logged("liberty", () -> TestGame.type(mc, "/liberty reload"));
        assertEquals(List.of("Failed to read liberty.json, restoring defaults"), logged);
        assertEquals("Player", LibertyConfigManager.get().streamerFakeName);
        assertEquals("Player", onDisk().get("streamerFakeName").getAsString());
    }

    @Test
    void j12ExportWritesTheLiveConfig() throws Exception {
        Minecraft mc = join("export.example");
        TestGame.type(mc, "/liberty toggle blockAllSkins");
        // A path with spaces and a subdirectory is quoted in the command; the reply shows the
        // resolved path, and the export carries the toggled value.
        Path out = config("my exports/liberty copy.json");
        assertEquals(List.of("Exported config to " + out), TestGame.type(mc, "/liberty export \"my exports/liberty copy.json\""));
        JsonObject exported = JsonParser.parseString(Files.readString(out)).getAsJsonObject();
        assertTrue(exported.get("blockAllSkins").getAsBoolean());
        assertEquals("Player", exported.get("streamerFakeName").getAsString());
    }

    @Test
    void j13ImportCopiesTheFileIntoTheLiveConfigAndSaves() throws Exception {
        Minecraft mc = join("import.example");
        // The imported file holds a single key; that value must reach the live config and the
        // saved file.
        Files.writeString(config("in.json"), "{\"streamerFakeName\": \"Imported\"}");
        assertEquals(List.of("Imported config from " + config("in.json")), TestGame.type(mc, "/liberty import in.json"));
        assertEquals("Imported", LibertyConfigManager.get().streamerFakeName);
        assertEquals("Imported", onDisk().get("streamerFakeName").getAsString());
    }

    @Test
    void j14OverrideAddStoresTheTypedValueUnderTheServer() throws Exception {
        Minecraft mc = join("add.example");
        // Typed text is stored with its type: "12" as an integer and "on" as true.
        assertEquals(List.of("Added override: pvp.example > spamThrottleThreshold = 12"),
                TestGame.type(mc, "/liberty override add pvp.example spamThrottleThreshold 12"));
        TestGame.type(mc, "/liberty override add pvp.example streamerModeActive on");
        assertEquals(Map.of("spamThrottleThreshold", 12, "streamerModeActive", true),
                LibertyConfigManager.getServerOverrides().get("pvp.example"));
        JsonObject saved = onDisk().getAsJsonObject("serverOverrides").getAsJsonObject("pvp.example");
        assertEquals(12, saved.get("spamThrottleThreshold").getAsInt());
        // The joined server is not pvp.example, so its override leaves the live streamerModeActive
        // false.
        assertFalse(LibertyConfigManager.get().streamerModeActive);
    }

    @Test
    void j15OverrideRemoveDropsTheOptionAndAnEmptiedServer() throws Exception {
        Minecraft mc = join("remove.example");
        TestGame.type(mc, "/liberty override add pvp.example useDoh true");
        assertEquals(List.of("Removed override: pvp.example > useDoh"), TestGame.type(mc, "/liberty override remove pvp.example useDoh"));
        // Removing the last option of a server drops the server too, so both the map and the saved
        // serverOverrides object end up empty.
        assertEquals(Map.of(), LibertyConfigManager.getServerOverrides());
        assertEquals(0, onDisk().getAsJsonObject("serverOverrides").size());
    }

    @Test
    void j16OverridePresetAddsThePresetAndDefaultClearsIt() {
        Minecraft mc = join("preset.example");
        assertEquals(List.of("Applied preset \"streamer_max\" as overrides for pvp.example"),
                TestGame.type(mc, "/liberty override preset pvp.example streamer_max"));
        Map<String, Object> overrides = LibertyConfigManager.getServerOverrides().get("pvp.example");
        // streamer_max stores 12 options; applying "default" removes every override for that
        // server.
        assertEquals(12, overrides.size());
        assertEquals(true, overrides.get("blockBedrockTexture"));
        TestGame.type(mc, "/liberty override preset pvp.example default");
        assertEquals(Map.of(), LibertyConfigManager.getServerOverrides());
    }

    @Test
    void j17OverrideListShowsAllServersOrOne() {
        Minecraft mc = join("olist.example");
        TestGame.type(mc, "/liberty override add a.example spamThrottleThreshold 3");
        TestGame.type(mc, "/liberty override add b.example streamerFakeName Nobody");
        List<String> all = TestGame.type(mc, "/liberty override list");
        assertEquals("--- Per-Server Overrides ---", all.get(0));
        assertTrue(all.containsAll(List.of("a.example:", "  spamThrottleThreshold = 3", "b.example:", "  streamerFakeName = Nobody")));
        // The server name is matched ignoring case, so "B.example" lists b.example.
        assertEquals(List.of("--- Per-Server Overrides ---", "b.example:", "  streamerFakeName = Nobody"),
                TestGame.type(mc, "/liberty override list B.example"));
    }

    @Test
    void j18FriendAddAppendsOnceIgnoringCase() throws Exception {
        Minecraft mc = join("fadd.example");
        assertEquals(List.of("Added Alex to your friend list."), TestGame.type(mc, "/liberty friend add Alex"));
        TestGame.type(mc, "/liberty friend add Sam");
        // The duplicate check ignores case and the reply echoes the typed form; the file keeps
        // names comma-joined in the order added.
        assertEquals(List.of("alex is already on your friend list."), TestGame.type(mc, "/liberty friend add alex"));
        assertEquals("Alex,Sam", onDisk().get("whisperFriendNames").getAsString());
    }

    @Test
    void j19FriendRemoveDropsTheNameIgnoringCase() throws Exception {
        Minecraft mc = join("fremove.example");
        TestGame.type(mc, "/liberty friend add Alex");
        TestGame.type(mc, "/liberty friend add Sam");
        // Removal also ignores case and echoes the name as typed.
        assertEquals(List.of("Removed ALEX from your friend list."), TestGame.type(mc, "/liberty friend remove ALEX"));
        assertEquals(List.of("Kim is not on your friend list."), TestGame.type(mc, "/liberty friend remove Kim"));
        assertEquals("Sam", onDisk().get("whisperFriendNames").getAsString());
    }

    @Test
    void j20FriendListShowsEachFriend() {
        Minecraft mc = join("flist.example");
        TestGame.type(mc, "/liberty friend add Alex");
        TestGame.type(mc, "/liberty friend add Sam");
        assertEquals(List.of("--- Friend List ---", "  Alex", "  Sam"), TestGame.type(mc, "/liberty friend list"));
    }

    @Test
    void j21LogShowsRecordedEventsWithMaskedDetail() {
        Minecraft mc = join("log.example");
        // The alert's detail is masked when listed, and the newest event comes last.
        LibertyEventLog.alert("Pack blocked", "from 192.168.1.20:8080");
        List<String> log = TestGame.type(mc, "/liberty log");
        assertEquals("--- Liberty Event Log ---", log.get(0));
        assertEquals("[ALERT] Pack blocked: from <redacted-address>", log.getLast());
    }

    @Test
    void j22StatsShowsTheSessionCounters() {
        Minecraft mc = join("stats.example");
        List<String> stats = TestGame.type(mc, "/liberty stats");
        assertEquals("--- Liberty Stats ---", stats.get(0));
        // A title and 13 counter lines; the expected value is read live, so the test does not
        // depend on earlier tests.
        assertEquals(14, stats.size());
        assertTrue(stats.contains("Chat lines collapsed: " + LibertyConfigManager.getStats().chatCollapsed.get()));
    }

    @Test
    void j23DiagShowsConnectionConfigOverridesAndMixins() {
        Minecraft mc = join("diag.example");
        mc.getCurrentServer().setEnforcesSecureChat(true);
        TestGame.type(mc, "/liberty override add other.example useDoh true");
        List<String> diag = TestGame.type(mc, "/liberty diag");
        // The first eight diag lines; the mixin figures are whatever the tracker holds when the
        // command runs.
        assertEquals(List.of("--- Liberty Diagnostics ---", "Secure Chat: ENFORCED", "Config Version: 1.0.0",
                "Config Hash: " + LibertyConfigManager.get().configHash(), "Current Server: diag.example",
                "Active Overrides: 1", "", "Mixins woven: " + MixinApplianceTracker.appliedCount() + "/"
                        + MixinApplianceTracker.attemptedCount()), diag.subList(0, 8));
    }

    @Test
    void commandErrorsAnswerRedAndLeaveTheFileUntouched() throws Exception {
        Minecraft mc = join("errors.example");
        String before = Files.readString(config("liberty.json"));
        // Each error answers one red line; toggling a string option and an override value that
        // does not parse as a number both come back as an unknown option.
        assertRedReply(mc, "/liberty toggle noSuchOption", "Unknown option \"noSuchOption\". Use /liberty list for available options.");
        assertRedReply(mc, "/liberty toggle streamerFakeName", "Unknown option \"streamerFakeName\". Use /liberty list for available options.");
        assertRedReply(mc, "/liberty reset noSuchOption", "Unknown option \"noSuchOption\".");
        assertRedReply(mc, "/liberty override add pvp.example spamThrottleThreshold 4x", "Unknown option \"spamThrottleThreshold\".");
        assertRedReply(mc, "/liberty override add pvp.example noSuchOption 1", "Unknown option \"noSuchOption\".");
        assertRedReply(mc, "/liberty override preset pvp.example chaos",
                "Unknown preset \"chaos\". Available: streamer_max, privacy_max, griefing_defense");
        assertRedReply(mc, "/liberty import missing.json", "File not found: " + config("missing.json"));
        // An empty file fails to parse rather than importing nothing.
        Files.writeString(config("empty.json"), "");
        assertRedReply(mc, "/liberty import empty.json", "Failed to parse config file.");
        // None of the failing commands may write the file or leave an override behind.
        assertEquals(before, Files.readString(config("liberty.json")));
        assertEquals(Map.of(), LibertyConfigManager.getServerOverrides());

        // With an empty friend list, remove and list both answer with the same single line.
        assertEquals(List.of("Friend list is empty."), TestGame.type(mc, "/liberty friend remove Alex"));
        assertEquals(List.of("Friend list is empty."), TestGame.type(mc, "/liberty friend list"));
    }
}
