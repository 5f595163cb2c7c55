/*
 * Wires the client at startup: it loads the config, installs the log filter, registers the command
 * and a key mapping, then hooks client tick and connection events. Each tick drains every queued
 * press of the key, flipping streamerModeActive and saving after each flip, so two presses in one
 * tick cancel out. Joining a server applies overrides for that server's address and disconnecting
 * removes them, so those two handlers work as a pair.
 */
package selranor.liberty;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.LogRedactionFilter;
import selranor.liberty.util.MixinApplianceTracker;
import selranor.liberty.util.Toasts;

public final class LibertyClient implements ClientModInitializer {
    private static final KeyMapping STREAMER_KEY = new KeyMapping(
            "key.liberty.streamerMode", -1, KeyMapping.Category.MISC);

    /**
     * Static and never reset on disconnect, so the toast check below runs on the first join after
     * launch only.
     */
    private static boolean mixinFailureWarningShown = false;

    @Override
    public void onInitializeClient() {
        // Loaded before anything else is registered, because the tick handler reads
        // LibertyConfigManager.get().
        LibertyConfigManager.load();
        LogRedactionFilter.install();
        LibertyCommand.register();
        KeyMappingHelper.registerKeyMapping(STREAMER_KEY);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick returns true once per queued press, so the loop handles every press
            // made since the last tick.
            while (STREAMER_KEY.consumeClick()) {
                LibertyConfig cfg = LibertyConfigManager.get();
                cfg.streamerModeActive = !cfg.streamerModeActive;
                LibertyConfigManager.save();
                // With no player, for example on a menu screen, the toggle and save still happen,
                // only the chat message is skipped.
                if (client.player != null) {
                    client.player.sendSystemMessage(Component.literal(
                                    "Streamer Mode: " + (cfg.streamerModeActive ? "ON" : "OFF"))
                            .withStyle(cfg.streamerModeActive ? ChatFormatting.GREEN : ChatFormatting.RED));
                }
            }
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // With no current server entry no overrides are applied.
            if (client.getCurrentServer() != null) {
                LibertyConfigManager.applyOverrides(client.getCurrentServer().ip);
            }
            // Warn about mixins that failed to apply only once per session
            if (!mixinFailureWarningShown) {
                // Set before the count is read, so a first join with zero failures also ends the
                // check for the rest of the run.
                mixinFailureWarningShown = true;
                int failedCount = MixinApplianceTracker.failedToApply().size();
                if (failedCount > 0) {
                    Toasts.showMixinApplyFailed(client, failedCount);
                }
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> LibertyConfigManager.removeOverrides());

        Liberty.LOGGER.info("Liberty privacy/hardening client initialized");
    }
}
