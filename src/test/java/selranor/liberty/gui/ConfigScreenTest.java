/*
 * Exercises the mod's Cloth Config screen, opened through its Mod Menu entry point, by setting
 * entry values as the UI would, calling saveAll, and reading liberty.json back from disk. Each
 * test starts from TestGame.join, which wipes the config directory and reloads the config, so the
 * first screen shows defaults. The first test checks that edits reach both the file and the
 * in-memory config, and that a change made by chat command shows when the screen is reopened. The
 * second test checks the preset selector: it opens on the preset matching the current config, and
 * a chosen preset overrides other edits saved with it.
 */
package selranor.liberty.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import selranor.liberty.TestGame;
import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

class ConfigScreenTest {
    @Test
    void j24EditedEntriesAreSavedToLibertyJson() throws Exception {
        // join wipes the config directory and reloads, so the selector must start on
        // RESET_DEFAULTS before any edit.
        Minecraft mc = TestGame.join("play.example.net");
        ClothConfigScreen screen = open(mc);
        assertEquals(Preset.RESET_DEFAULTS, entry(screen, "Presets", "Apply Preset").getValue());
        entry(screen, "Streamer Mode", "Fake Name").setValue("Quill");
        entry(screen, "Streamer Mode", "Streamer Mode").setValue(true);
        entry(screen, "Chat Safety", "Friend List").setValue("Ana,Bo");
        // One saveAll writes all three edits; the checks below read the file and then the live
        // config, so both paths must agree.
        screen.saveAll();

        JsonObject saved = savedConfig();
        assertEquals("Quill", saved.get("streamerFakeName").getAsString());
        assertTrue(saved.get("streamerModeActive").getAsBoolean());
        assertEquals("Ana,Bo", saved.get("whisperFriendNames").getAsString());
        assertEquals("Quill", LibertyConfigManager.get().streamerFakeName);

        // The command flips streamerMaskF3 outside the screen, so the reopened screen has to read
        // the current value, false, rather than keep state from the last screen.
        TestGame.type(mc, "/liberty toggle streamerMaskF3");
        screen = open(mc);
        AbstractConfigListEntry<Boolean> maskF3 = entry(screen, "Streamer Mode", "Mask F3 Debug Info");
        assertEquals(false, maskF3.getValue());
        // Resetting and saving gives true, which shows the default for this option is true.
        maskF3.resetToDefault();
        screen.saveAll();
        assertTrue(savedConfig().get("streamerMaskF3").getAsBoolean());
    }

    @Test
    void j25SelectorOpensOnTheMatchingPresetAndSaveAppliesIt() throws Exception {
        Minecraft mc = TestGame.join("play.example.net");
        ClothConfigScreen screen = open(mc);
        AbstractConfigListEntry<Preset> selector = entry(screen, "Presets", "Apply Preset");
        assertEquals(Preset.RESET_DEFAULTS, selector.getValue());
        selector.setValue(Preset.PRIVACY_MAX);
        screen.saveAll();
        // PRIVACY_MAX turns confirmPublicChatSend on but leaves streamerModeActive off.
        assertTrue(savedConfig().get("confirmPublicChatSend").getAsBoolean());
        assertFalse(savedConfig().get("streamerModeActive").getAsBoolean());

        screen = open(mc);
        selector = entry(screen, "Presets", "Apply Preset");
        // Reopening picks the preset whose values match the saved config, so the selector now
        // shows PRIVACY_MAX.
        assertEquals(Preset.PRIVACY_MAX, selector.getValue());
        entry(screen, "Streamer Mode", "Fake Name").setValue("Alex");
        // The fake name edit is made in the same save as RESET_DEFAULTS; the preset wins, the name
        // goes back to "Player", and the whole config hashes the same as a fresh LibertyConfig.
        selector.setValue(Preset.RESET_DEFAULTS);
        screen.saveAll();
        assertFalse(savedConfig().get("confirmPublicChatSend").getAsBoolean());
        assertEquals("Player", savedConfig().get("streamerFakeName").getAsString());
        assertEquals(new LibertyConfig().configHash(), LibertyConfigManager.get().configHash());
        assertEquals(Preset.RESET_DEFAULTS, entry(open(mc), "Presets", "Apply Preset").getValue());
    }

    /** Opens the screen as Mod Menu does: the factory of the mod's "modmenu" entry point. */
    private static ClothConfigScreen open(Minecraft mc) {
        // Takes the first "modmenu" entry point; the factory gets the current screen as the parent
        // it returns to.
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        mc.gui.setScreen(api.getModConfigScreenFactory().create(mc.gui.screen()));
        // The cast holds only if the factory built a ClothConfigScreen; setScreen and screen()
        // read back the one just set.
        return (ClothConfigScreen) mc.gui.screen();
    }

    @SuppressWarnings("unchecked")
    private static <T> AbstractConfigListEntry<T> entry(ClothConfigScreen screen, String category, String label) {
        // The cast to a generic type is unchecked, so a wrong T fails later, where the value is
        // used, not here.
        return (AbstractConfigListEntry<T>) screen.getEntry(category, label);
    }

    private static JsonObject savedConfig() throws Exception {
        // Reads the file afresh on each call, so checks see what saveAll wrote rather than the
        // in-memory config.
        return JsonParser.parseString(Files.readString(
                FabricLoader.getInstance().getConfigDir().resolve("liberty.json"))).getAsJsonObject();
    }
}
