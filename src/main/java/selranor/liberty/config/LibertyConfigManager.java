/*
 * Loads, validates and writes the Liberty settings kept in liberty.json under the Fabric config
 * directory, and lays per-server overrides over the live settings object. get() loads lazily on
 * first use; load() reads or creates the file, clamps values, and ends by syncing AddressGuard and
 * the bedrock settings with what was loaded. applyOverrides and removeOverrides replace and
 * restore public fields through reflection, keeping the user's values in savedOverrides so that
 * save() writes those rather than the server's. Every public method except getStats is
 * synchronized on the class, and all of them share the one static config object.
 */
package selranor.liberty.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import selranor.liberty.Liberty;
import selranor.liberty.util.AddressGuard;

public final class LibertyConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("liberty.json");
    private static final Path CONFIG_BACKUP_DIR = FabricLoader.getInstance().getConfigDir().resolve("liberty-backups");
    /**
     * Null until the first load; load() always leaves it non-null, because any failed or empty
     * read falls back to fresh defaults.
     */
    private static LibertyConfig config;
    /**
     * Session counters held in memory only; nothing in this class writes them to disk.
     */
    private static final LibertyStats stats = new LibertyStats();
    /**
     * Bedrock settings as of the last syncAddressGuard call. They start as false and null, so a
     * first sync with bedrock hiding on, or with any non-null hiding block, counts as a change and
     * reloads chunks.
     */
    private static boolean lastBlockBedrockTexture;
    private static String lastBedrockHidingBlock;

    private LibertyConfigManager() {
    }

    public static synchronized LibertyConfig get() {
        if (config == null) {
            load();
        }
        return config;
    }

    public static LibertyStats getStats() {
        return stats;
    }

    public static synchronized void load() {
        boolean wasUpgraded = false;
        if (Files.isRegularFile(CONFIG_PATH)) {
            try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // fromJson returns null for an empty file, which then falls through to the
                // defaults below, just as a parse error does.
                config = GSON.fromJson(reader, LibertyConfig.class);
            } catch (IOException | RuntimeException e) {
                Liberty.LOGGER.warn("Failed to read liberty.json, restoring defaults", e);
                config = null;
            }
            if (config != null) {
                // Copies the file into the backup folder on every successful read, before
                // migration or any rewrite can touch it.
                backup();
                // A version that differs from CONFIG_VERSION, including a missing one (null),
                // marks the config to be rewritten.
                wasUpgraded = !LibertyConfig.CONFIG_VERSION.equals(config.version);
                if (wasUpgraded) {
                    migrate(config);
                }
            }
        } else {
            config = null;
        }
        // For a missing or unreadable file, the defaults are written at once, before validation
        // runs.
        if (config == null) {
            config = new LibertyConfig();
            save();
        }
        validate(config);
        // On upgrade, save() writes the clamped values with the new version and calls
        // syncAddressGuard itself. Otherwise the sync happens here, and the file stays as it was
        // read even if validate changed values.
        if (wasUpgraded) {
            save();
        } else {
            syncAddressGuard();
        }
    }

    /**
     * The server's values are swapped out before writing and restored in finally, even if the
     * write fails, so the live config keeps them. The version is stamped CONFIG_VERSION on every
     * write.
     */
    public static synchronized void save() {
        Map<String, Object> overriddenValues = swapInOriginalsForSave();
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // The stamp goes on the live object, so config.version equals CONFIG_VERSION after any
            // save that reaches this point.
            config.version = LibertyConfig.CONFIG_VERSION;
            try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            Liberty.LOGGER.error("Failed to save liberty.json", e);
        } finally {
            restoreOverriddenValues(overriddenValues);
        }
        syncAddressGuard();
    }

    // Temporarily puts the user's own values back so server overrides are not written to disk.
    private static Map<String, Object> swapInOriginalsForSave() {
        if (savedOverrides.isEmpty()) {
            return Map.of();
        }
        Map<String, Object> overriddenValues = new HashMap<>();
        for (Map.Entry<String, Object> entry : savedOverrides.entrySet()) {
            try {
                // getField finds only public fields; a name that is not such a field is skipped,
                // and that field keeps its current value.
                Field field = LibertyConfig.class.getField(entry.getKey());
                // The server's value is recorded first so that restoreOverriddenValues can put it
                // back after the write.
                overriddenValues.put(entry.getKey(), field.get(config));
                field.set(config, entry.getValue());
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        return overriddenValues;
    }

    private static void restoreOverriddenValues(Map<String, Object> overriddenValues) {
        for (Map.Entry<String, Object> entry : overriddenValues.entrySet()) {
            try {
                Field field = LibertyConfig.class.getField(entry.getKey());
                field.set(config, entry.getValue());
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
    }

    /**
     * Runs after loading, saving and each override change. It pushes the DoH flag into
     * AddressGuard and reloads chunks only when a bedrock setting has actually changed since the
     * previous call.
     */
    private static void syncAddressGuard() {
        AddressGuard.dohEnabled = config.useDoh;
        boolean bedrockChanged = config.blockBedrockTexture != lastBlockBedrockTexture
                || !Objects.equals(config.bedrockHidingBlock, lastBedrockHidingBlock);
        lastBlockBedrockTexture = config.blockBedrockTexture;
        lastBedrockHidingBlock = config.bedrockHidingBlock;
        if (bedrockChanged) {
            reloadChunks();
        }
    }

    /**
     * Errors from reaching the client are ignored, so a call made before the client exists does
     * not fail. The work is queued with execute to run on the client thread, and it is skipped
     * when no level is loaded.
     */
    private static void reloadChunks() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                mc.execute(() -> {
                    if (mc.level != null && mc.levelExtractor != null) {
                        mc.levelExtractor.allChanged();
                    }
                });
            }
        } catch (LinkageError | RuntimeException ignored) {
        }
    }

    private static void migrate(LibertyConfig cfg) {
        Liberty.LOGGER.info("Migrating config from {} to {}", cfg.version, LibertyConfig.CONFIG_VERSION);
    }

    /**
     * Clamps the counts to at least 1 and the grace period to at least 0. For example,
     * spamThrottleWindowMs 0 becomes 1 and entityBurstGraceMs -50 becomes 0; larger values are
     * left as they are.
     */
    private static void validate(LibertyConfig cfg) {
        if (cfg.spamThrottleWindowMs < 1) {
            cfg.spamThrottleWindowMs = 1;
        }
        if (cfg.spamThrottleThreshold < 1) {
            cfg.spamThrottleThreshold = 1;
        }
        if (cfg.entityBurstThreshold < 1) {
            cfg.entityBurstThreshold = 1;
        }
        if (cfg.entityBurstGraceMs < 0) {
            cfg.entityBurstGraceMs = 0;
        }
        if (cfg.screenSpamThreshold < 1) {
            cfg.screenSpamThreshold = 1;
        }
    }

    private static void backup() {
        try {
            Files.createDirectories(CONFIG_BACKUP_DIR);
            // Colons, which Windows does not allow in file names, become hyphens; the T separator
            // becomes an underscore, and the trailing Z is dropped. The file name also carries the
            // version read from the file.
            String timestamp = Instant.now().toString().replace(":", "-").replace("T", "_").replace("Z", "");
            String backupName = "liberty.json.v" + config.version + "." + timestamp + ".bak";
            Path backupPath = CONFIG_BACKUP_DIR.resolve(backupName);
            Files.copy(CONFIG_PATH, backupPath, StandardCopyOption.REPLACE_EXISTING);
            Liberty.LOGGER.info("Backed up previous config to {}", backupPath);
        } catch (IOException e) {
            Liberty.LOGGER.warn("Could not back up config before version upgrade", e);
        }
    }

    /**
     * The server whose overrides are applied, or null when there is none; it stays set even when
     * that server has no override entries.
     */
    private static String currentServer;
    // Original values of the fields replaced by the current server's overrides.
    private static final Map<String, Object> savedOverrides = new HashMap<>();

    public static synchronized String getCurrentServer() {
        return currentServer;
    }

    public static synchronized void applyOverrides(String server) {
        if (server == null || server.isEmpty() || config == null) {
            return;
        }
        // Re-applying for the same server would record the overridden values as the originals and
        // lose the user's values, so the method returns early.
        if (server.equals(currentServer)) {
            return;
        }
        // Switching servers first puts back the previous server's originals, so the values
        // recorded below are the user's own.
        if (currentServer != null) {
            restoreSavedOverrides();
        }
        currentServer = server;
        Map<String, Object> overrides = config.serverOverrides.get(server);
        // With no entries, the server is still remembered and the live config keeps the user's
        // values.
        if (overrides == null || overrides.isEmpty()) {
            return;
        }
        savedOverrides.clear();
        for (Map.Entry<String, Object> entry : overrides.entrySet()) {
            try {
                Field field = LibertyConfig.class.getField(entry.getKey());
                // The original is recorded before the type check, so even an entry whose value is
                // not applied gets restored later.
                savedOverrides.put(entry.getKey(), field.get(config));

                Object value = entry.getValue();
                // Values read from JSON arrive as Double. A boolean field accepts a Boolean or a
                // number (0.0 gives false, 1.0 gives true), an int field truncates (3.9 gives 3),
                // and a String field takes String.valueOf of anything. Other field types and
                // mismatched values are left unchanged.
                if (field.getType() == boolean.class) {
                    if (value instanceof Boolean b) {
                        field.setBoolean(config, b);
                    } else if (value instanceof Number n) {
                        field.setBoolean(config, n.intValue() != 0);
                    }
                } else if (field.getType() == int.class) {
                    if (value instanceof Number n) {
                        field.setInt(config, n.intValue());
                    }
                } else if (field.getType() == String.class) {
                    field.set(config, String.valueOf(value));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Liberty.LOGGER.warn("Ignoring unknown override option: {}", entry.getKey());
            }
        }
        syncAddressGuard();
        Liberty.LOGGER.info("Applied {} overrides for server {}", overrides.size(), server);
    }

    /**
     * Restores the user's values and forgets the server, so the next applyOverrides for any
     * server, the same one included, runs in full.
     */
    public static synchronized void removeOverrides() {
        if (currentServer == null || config == null) {
            return;
        }
        String was = currentServer;
        restoreSavedOverrides();
        currentServer = null;
        Liberty.LOGGER.info("Removed overrides for server {}", was);
    }

    private static void restoreSavedOverrides() {
        for (Map.Entry<String, Object> entry : savedOverrides.entrySet()) {
            try {
                Field field = LibertyConfig.class.getField(entry.getKey());
                field.set(config, entry.getValue());
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        savedOverrides.clear();
        syncAddressGuard();
    }

    public static synchronized void clearServerOverrides(String server) {
        if (config == null) {
            load();
        }
        config.serverOverrides.remove(server);
        // Deleting the stored entries does not reset currentServer, so after this restore a later
        // applyOverrides with the same name still returns early.
        if (server.equals(currentServer)) {
            restoreSavedOverrides();
        }
    }

    /**
     * Returns the live map itself, so a caller's edits change the config directly and reach disk
     * on the next save.
     */
    public static synchronized Map<String, Map<String, Object>> getServerOverrides() {
        if (config == null) {
            load();
        }
        return config.serverOverrides;
    }

    /**
     * Only records the entry in the stored map. Live fields change when applyOverrides next runs
     * for a server that is not already current, and nothing is written until save().
     */
    public static synchronized void addServerOverride(String server, String option, Object value) {
        if (config == null) {
            load();
        }
        config.serverOverrides.computeIfAbsent(server, k -> new HashMap<>()).put(option, value);
    }

    /**
     * Unlike the other override editors, this one does nothing before the first load. A server
     * entry left empty is dropped entirely.
     */
    public static synchronized void removeServerOverride(String server, String option) {
        if (config == null) {
            return;
        }
        Map<String, Object> overrides = config.serverOverrides.get(server);
        if (overrides != null) {
            overrides.remove(option);
            if (overrides.isEmpty()) {
                config.serverOverrides.remove(server);
            }
        }
    }
}
