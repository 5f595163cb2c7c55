/*
 * Holds every client option as a public field, with defaults in the field initializers and a
 * @ConfigOption tag naming its category. Reflection links the parts: configHash and copyFrom walk
 * only annotated public fields, while applyPresetValues finds fields by the string keys that
 * presetValues returns. presetHash builds a fresh default config, layers a preset on it and hashes
 * the result, so comparing that with configHash of a live config tells whether the live config
 * matches the preset exactly. version and serverOverrides carry no annotation, so they are neither
 * hashed nor copied.
 */
package selranor.liberty.config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LibertyConfig {
    /**
     * The version that a new instance writes into its version field.
     */
    public static final String CONFIG_VERSION = "1.0.0";

    public String version = CONFIG_VERSION;

    @ConfigOption(name = "disableTelemetry", category = "Data Privacy") public boolean disableTelemetry = true;
    @ConfigOption(name = "blockPrivateAutocomplete", category = "Data Privacy") public boolean blockPrivateAutocomplete = true;
    /**
     * A String option; configHash folds in String.hashCode, so changing this prefix changes the
     * hash just as a boolean flip does.
     */
    @ConfigOption(name = "autocompletePrefix", category = "Data Privacy") public String autocompletePrefix = "#";
    @ConfigOption(name = "onDemandServerPing", category = "Data Privacy") public boolean onDemandServerPing = true;

    @ConfigOption(name = "enableSsrfSandbox", category = "Network Security") public boolean enableSsrfSandbox = true;
    @ConfigOption(name = "enforceSecureHeads", category = "Network Security") public boolean enforceSecureHeads = true;

    @ConfigOption(name = "streamerModeActive", category = "Streamer Mode") public boolean streamerModeActive = false;
    @ConfigOption(name = "streamerMaskSkin", category = "Streamer Mode") public boolean streamerMaskSkin = true;
    @ConfigOption(name = "streamerMaskChatMentions", category = "Streamer Mode") public boolean streamerMaskChatMentions = true;
    @ConfigOption(name = "streamerMaskSigns", category = "Streamer Mode") public boolean streamerMaskSigns = true;
    @ConfigOption(name = "streamerMaskBooks", category = "Streamer Mode") public boolean streamerMaskBooks = true;
    @ConfigOption(name = "streamerMaskTabList", category = "Streamer Mode") public boolean streamerMaskTabList = true;
    @ConfigOption(name = "streamerMaskHud", category = "Streamer Mode") public boolean streamerMaskHud = true;
    @ConfigOption(name = "streamerWarnCommandBlocks", category = "Streamer Mode") public boolean streamerWarnCommandBlocks = true;
    @ConfigOption(name = "streamerMaskF3", category = "Streamer Mode") public boolean streamerMaskF3 = true;
    @ConfigOption(name = "streamerMaskF3ShowY", category = "Streamer Mode") public boolean streamerMaskF3ShowY = false;
    @ConfigOption(name = "customSkinEnabled", category = "Streamer Mode") public boolean customSkinEnabled = false;
    /**
     * Empty by default; an empty string still adds its String.hashCode of 0 to the hash, the same
     * as a null value would.
     */
    @ConfigOption(name = "customSkinPath", category = "Streamer Mode") public String customSkinPath = "";
    @ConfigOption(name = "customSkinSlimArms", category = "Streamer Mode") public boolean customSkinSlimArms = false;
    /**
     * Copied by reference in copyFrom, which is sound for String because it cannot change.
     */
    @ConfigOption(name = "streamerFakeName", category = "Streamer Mode") public String streamerFakeName = "Player";
    @ConfigOption(name = "streamerMaskDisconnectAddress", category = "Streamer Mode") public boolean streamerMaskDisconnectAddress = true;

    @ConfigOption(name = "sanitizeChatUrls", category = "Interface Hygiene") public boolean sanitizeChatUrls = true;
    @ConfigOption(name = "sandboxServerCookies", category = "Data Privacy") public boolean sandboxServerCookies = true;
    @ConfigOption(name = "warnOnClipboardCopy", category = "Interface Hygiene") public boolean warnOnClipboardCopy = true;

    @ConfigOption(name = "alwaysPromptResourcePacks", category = "Network Security") public boolean alwaysPromptResourcePacks = false;
    @ConfigOption(name = "filterChatRunCommands", category = "Network Security") public boolean filterChatRunCommands = true;
    @ConfigOption(name = "filterChatSuggestCommands", category = "Network Security") public boolean filterChatSuggestCommands = false;
    @ConfigOption(name = "alwaysConfirmChatLinks", category = "Network Security") public boolean alwaysConfirmChatLinks = true;
    /**
     * Held as one comma-separated string rather than a collection, so hashing and copying treat
     * the whole list as a single value.
     */
    @ConfigOption(name = "chatCommandWhitelist", category = "Network Security") public String chatCommandWhitelist = "/msg,/tell,/r,/w";

    @ConfigOption(name = "disableRealms", category = "Data Privacy") public boolean disableRealms = true;
    @ConfigOption(name = "blockAllSkins", category = "Network Security") public boolean blockAllSkins = false;
    @ConfigOption(name = "showResourcePackSize", category = "Network Security") public boolean showResourcePackSize = true;
    @ConfigOption(name = "confirmPublicChatSend", category = "Network Security") public boolean confirmPublicChatSend = false;
    @ConfigOption(name = "showChatSignatureIndicator", category = "Network Security") public boolean showChatSignatureIndicator = true;

    @ConfigOption(name = "redactGeneralLogs", category = "Data Privacy") public boolean redactGeneralLogs = true;

    @ConfigOption(name = "confirmServerTransfers", category = "Network Security") public boolean confirmServerTransfers = true;
    @ConfigOption(name = "redactCrashReportPii", category = "Data Privacy") public boolean redactCrashReportPii = true;
    @ConfigOption(name = "redactChatLogs", category = "Data Privacy") public boolean redactChatLogs = true;
    @ConfigOption(name = "streamerMaskServerList", category = "Streamer Mode") public boolean streamerMaskServerList = true;
    @ConfigOption(name = "whisperFriendFilterActive", category = "Chat Safety") public boolean whisperFriendFilterActive = false;
    /**
     * Empty by default, like customSkinPath.
     */
    @ConfigOption(name = "whisperFriendNames", category = "Chat Safety") public String whisperFriendNames = "";
    @ConfigOption(name = "screenshotPrivacyWarning", category = "Interface Hygiene") public boolean screenshotPrivacyWarning = true;
    @ConfigOption(name = "annotateChatLinkRisk", category = "Network Security") public boolean annotateChatLinkRisk = true;

    @ConfigOption(name = "throttleSoundSpam", category = "Anti-Griefing") public boolean throttleSoundSpam = true;
    @ConfigOption(name = "throttleParticleSpam", category = "Anti-Griefing") public boolean throttleParticleSpam = true;
    @ConfigOption(name = "throttleTitleSpam", category = "Anti-Griefing") public boolean throttleTitleSpam = true;
    /**
     * Integer options are boxed when read by reflection, and Integer.hashCode is the value itself,
     * so 500 adds 500 in its step of the hash fold.
     */
    @ConfigOption(name = "spamThrottleWindowMs", category = "Anti-Griefing") public int spamThrottleWindowMs = 500;
    @ConfigOption(name = "spamThrottleThreshold", category = "Anti-Griefing") public int spamThrottleThreshold = 6;
    @ConfigOption(name = "notifySpamThrottled", category = "Anti-Griefing") public boolean notifySpamThrottled = true;
    @ConfigOption(name = "collapseBossBarSpam", category = "Anti-Griefing") public boolean collapseBossBarSpam = true;
    @ConfigOption(name = "throttleScoreboardSpam", category = "Anti-Griefing") public boolean throttleScoreboardSpam = false;
    @ConfigOption(name = "throttleEntitySoundSpam", category = "Anti-Griefing") public boolean throttleEntitySoundSpam = true;
    @ConfigOption(name = "entityBurstThreshold", category = "Anti-Griefing") public int entityBurstThreshold = 20;
    @ConfigOption(name = "entityBurstGraceMs", category = "Anti-Griefing") public int entityBurstGraceMs = 5000;
    @ConfigOption(name = "throttleExplosionSpam", category = "Anti-Griefing") public boolean throttleExplosionSpam = true;
    @ConfigOption(name = "throttleMapDataSpam", category = "Anti-Griefing") public boolean throttleMapDataSpam = true;
    @ConfigOption(name = "throttleScreenSpam", category = "Anti-Griefing") public boolean throttleScreenSpam = false;
    @ConfigOption(name = "screenSpamThreshold", category = "Anti-Griefing") public int screenSpamThreshold = 3;
    @ConfigOption(name = "sanitizeClientInformation", category = "Data Privacy") public boolean sanitizeClientInformation = true;
    @ConfigOption(name = "collapseChatSpam", category = "Chat Safety") public boolean collapseChatSpam = true;
    @ConfigOption(name = "blockAdvancementToastSpam", category = "Anti-Griefing") public boolean blockAdvancementToastSpam = false;
    @ConfigOption(name = "decodeDisconnectReasons", category = "Network Security") public boolean decodeDisconnectReasons = true;
    @ConfigOption(name = "enforceStrictHttps", category = "Network Security") public boolean enforceStrictHttps = false;
    @ConfigOption(name = "useDoh", category = "Network Security") public boolean useDoh = false;

    @ConfigOption(name = "detectGamemodeSpoof", category = "Semantic Security") public boolean detectGamemodeSpoof = true;
    @ConfigOption(name = "flagScoreboardPhishing", category = "Semantic Security") public boolean flagScoreboardPhishing = true;
    @ConfigOption(name = "flagChatMacroExploits", category = "Semantic Security") public boolean flagChatMacroExploits = true;

    @ConfigOption(name = "showResolvedServerIp", category = "Server Diagnostics") public boolean showResolvedServerIp = true;
    @ConfigOption(name = "logServerTransfers", category = "Server Diagnostics") public boolean logServerTransfers = true;
    @ConfigOption(name = "blockBedrockTexture", category = "Streamer Mode") public boolean blockBedrockTexture = false;
    /**
     * A block id stored as plain text.
     */
    @ConfigOption(name = "bedrockHidingBlock", category = "Streamer Mode") public String bedrockHidingBlock = "minecraft:deepslate";
    @ConfigOption(name = "enableServerInfoInspector", category = "Server Diagnostics") public boolean enableServerInfoInspector = true;
    @ConfigOption(name = "auditServerCookies", category = "Server Diagnostics") public boolean auditServerCookies = true;
    @ConfigOption(name = "detectEntitySpike", category = "Semantic Security") public boolean detectEntitySpike = true;
    @ConfigOption(name = "entitySpikeThreshold", category = "Semantic Security") public int entitySpikeThreshold = 100;
    @ConfigOption(name = "entitySpikeWindowMs", category = "Semantic Security") public int entitySpikeWindowMs = 1000;

    public Map<String, Map<String, Object>> serverOverrides = new HashMap<>();

    // Hash over all @ConfigOption field values only
    public int configHash() {
        int hash = 1;
        // getFields returns public fields in no guaranteed order, and the fold below depends on
        // order, so hashes are compared only between instances inside one run, as presetHash does.
        for (Field field : this.getClass().getFields()) {
            ConfigOption ann = field.getAnnotation(ConfigOption.class);
            if (ann != null) {
                try {
                    Object value = field.get(this);
                    // Fold example for two options true then false: Boolean.TRUE hashes to 1231
                    // and FALSE to 1237, so 31*1+1231 = 1262, then 31*1262+1237 = 40359. Overflow
                    // wraps silently under int arithmetic.
                    hash = 31 * hash + (value != null ? value.hashCode() : 0);
                } catch (IllegalAccessException ignored) {}
            }
        }
        return hash;
    }

    /**
     * Immutable. "default" has no case in presetValues, so it yields an empty map and its
     * presetHash equals the hash of a plain new LibertyConfig.
     */
    public static final Set<String> PRESET_NAMES = Set.of(
            "default", "streamer_max", "privacy_max", "griefing_defense");

    /**
     * Returns only the options a preset sets, in insertion order thanks to LinkedHashMap. An
     * unknown name gives an empty map, and a null name makes the String switch throw
     * NullPointerException.
     */
    public static Map<String, Object> presetValues(String preset) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Values are boxed Booleans whose keys match field names exactly, because
        // applyPresetValues resolves them with getField.
        switch (preset) {
            case "streamer_max" -> {
                // The only preset that turns streamer mode on, so applying it has the same effect
                // as pressing the streamer key when the mode is off.
                values.put("streamerModeActive", true);
                values.put("streamerMaskSkin", true);
                values.put("streamerMaskChatMentions", true);
                values.put("streamerMaskSigns", true);
                values.put("streamerMaskBooks", true);
                values.put("streamerMaskTabList", true);
                values.put("streamerMaskHud", true);
                values.put("streamerWarnCommandBlocks", true);
                values.put("streamerMaskF3", true);
                values.put("streamerMaskServerList", true);
                values.put("streamerMaskDisconnectAddress", true);
                values.put("blockBedrockTexture", true);
            }
            case "privacy_max" -> {
                values.put("disableTelemetry", true);
                values.put("blockPrivateAutocomplete", true);
                values.put("onDemandServerPing", true);
                values.put("sandboxServerCookies", true);
                values.put("disableRealms", true);
                values.put("redactGeneralLogs", true);
                values.put("redactChatLogs", true);
                values.put("redactCrashReportPii", true);
                values.put("sanitizeClientInformation", true);
                values.put("enforceSecureHeads", true);
                // Presets can force options off as well; applying privacy_max sets blockAllSkins
                // to false even if the user had set it to true.
                values.put("blockAllSkins", false);
                values.put("enableSsrfSandbox", true);
                values.put("filterChatRunCommands", true);
                values.put("alwaysConfirmChatLinks", true);
                values.put("showChatSignatureIndicator", true);
                values.put("annotateChatLinkRisk", true);
                values.put("confirmServerTransfers", true);
                // Its default is false, so applying privacy_max changes this option even on a
                // default config.
                values.put("confirmPublicChatSend", true);
                values.put("decodeDisconnectReasons", true);
                values.put("screenshotPrivacyWarning", true);
                values.put("sanitizeChatUrls", true);
                values.put("warnOnClipboardCopy", true);
            }
            case "griefing_defense" -> {
                values.put("throttleSoundSpam", true);
                values.put("throttleParticleSpam", true);
                values.put("throttleTitleSpam", true);
                values.put("throttleScoreboardSpam", true);
                values.put("throttleEntitySoundSpam", true);
                values.put("throttleExplosionSpam", true);
                values.put("throttleMapDataSpam", true);
                values.put("throttleScreenSpam", true);
                values.put("collapseBossBarSpam", true);
                values.put("collapseChatSpam", true);
                values.put("blockAdvancementToastSpam", true);
                // Also set by privacy_max. Presets are independent maps, so applying two in turn
                // just leaves the shared keys true.
                values.put("enableSsrfSandbox", true);
                values.put("flagChatMacroExploits", true);
                values.put("flagScoreboardPhishing", true);
                values.put("detectGamemodeSpoof", true);
                values.put("alwaysPromptResourcePacks", true);
                values.put("showResourcePackSize", true);
            }
            default -> {}
        }
        return values;
    }

    /**
     * Touches only the keys the preset lists, and every other field keeps its current value, so
     * the result depends on cfg's prior state. Applying "default" therefore changes nothing rather
     * than resetting cfg.
     */
    public static void applyPresetValues(LibertyConfig cfg, String preset) {
        for (Map.Entry<String, Object> entry : presetValues(preset).entrySet()) {
            try {
                // Looked up on LibertyConfig itself, so the field must be public; a key with no
                // matching field is skipped without error.
                Field field = LibertyConfig.class.getField(entry.getKey());
                // Field.set unboxes each Boolean into the primitive boolean field.
                field.set(cfg, entry.getValue());
            } catch (NoSuchFieldException | IllegalAccessException ignored) {}
        }
    }

    // Hash of a fresh default config with the preset applied on top
    public static int presetHash(String preset) {
        // A fresh instance keeps the result independent of the user's live settings:
        // presetHash("privacy_max") is the hash of all defaults with only that preset's keys
        // overwritten.
        LibertyConfig c = new LibertyConfig();
        applyPresetValues(c, preset);
        return c.configHash();
    }

    /**
     * Copies each annotated option from other into this instance and leaves version and
     * serverOverrides as they were, so per-server overrides are not carried across.
     */
    public void copyFrom(LibertyConfig other) {
        for (Field field : this.getClass().getFields()) {
            ConfigOption ann = field.getAnnotation(ConfigOption.class);
            if (ann != null) {
                try {
                    // Reads and writes the same Field object, so each option goes into the slot of
                    // the same name and type.
                    field.set(this, field.get(other));
                } catch (IllegalAccessException ignored) {}
            }
        }
    }
}
