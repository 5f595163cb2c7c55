/*
 * Smoke test after one join: liberty.json is written at version 1.0.0, /liberty status begins with
 * its header and reports that secure chat is not enforced, and /liberty diag reports that every
 * attempted mixin applied.
 */
package selranor.liberty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import selranor.liberty.util.MixinApplianceTracker;

class LoadTest {
    @Test
    void bootWritesConfigAnswersStatusAndWeavesMixins() throws Exception {
        Minecraft mc = TestGame.join("play.example.net");
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("liberty.json"))
                .contains("\"version\": \"1.0.0\""));

        List<String> status = TestGame.type(mc, "/liberty status");
        assertEquals("--- Liberty Status ---", status.get(0));
        assertTrue(status.contains("Server Secure Chat: NOT ENFORCED"));

        List<String> diag = TestGame.type(mc, "/liberty diag");
        assertTrue(MixinApplianceTracker.appliedCount() > 0);
        // Only failures under the mod's own mixin package are checked here; other failed names are
        // ignored.
        assertEquals(List.of(), MixinApplianceTracker.failedToApply().stream()
                .filter(name -> name.startsWith("selranor.liberty.mixin.")).toList());
        assertTrue(diag.contains("All attempted mixins applied successfully."));
    }
}
