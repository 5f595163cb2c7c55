/*
 * Builds Liberty's settings screen for Mod Menu using Cloth Config, so each option in the shared
 * LibertyConfig can be edited in one place. Mod Menu gets a factory from getModConfigScreenFactory
 * and calls it with the screen to return to. buildScreen reads the live config from
 * LibertyConfigManager, adds one entry per option under category tabs, and gives each entry a save
 * consumer that writes back into that same object before LibertyConfigManager.save persists it.
 * The Presets tab uses matchingPreset to pick which bundle the current values already equal, and
 * applyPreset to write a newly chosen bundle on save.
 */
package selranor.liberty.gui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.Locale;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

/**
 * Mod Menu entry point. It holds no fields, so every screen it produces is built fresh from
 * whatever the config holds at that moment.
 */
public final class ModMenuScreenIntegration implements ModMenuApi {

    /**
     * Mod Menu calls this to get a factory. It then invokes that factory with the current screen
     * each time the user opens Liberty's config, so each open runs buildScreen again.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The method reference matches ConfigScreenFactory's single method, which takes the parent
        // screen and returns the screen to show.
        return this::buildScreen;
    }

    /**
     * Builds the whole screen in one pass. Entry values are captured from cfg now, so a change
     * made to cfg elsewhere while the screen is open does not appear until the screen is rebuilt.
     * Categories become tabs in the order they are created, and entries appear in the order they
     * are added.
     */
    private Screen buildScreen(Screen parent) {
        // The shared, live config object. Every save consumer below writes into this instance, and
        // it is the one the saving runnable persists.
        LibertyConfig cfg = LibertyConfigManager.get();
        // A freshly constructed config whose field values serve as the reset value of every entry
        // and as the baseline for RESET_DEFAULTS. It is never saved and never shown directly.
        LibertyConfig d = new LibertyConfig();
        // The parent screen is the one Mod Menu returns to on close. Cloth Config runs the saving
        // runnable after the entries' save consumers have written into cfg, so
        // LibertyConfigManager.save persists the values just edited.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.literal("Liberty"))
                .setSavingRunnable(LibertyConfigManager::save);
        // One shared entry builder creates every field below. It only makes widgets and holds no
        // option values itself.
        ConfigEntryBuilder entry = builder.entryBuilder();

        // -----------------------------------------------------------------
        // Category: Data Privacy
        // -----------------------------------------------------------------
        ConfigCategory privacy = builder.getOrCreateCategory(Component.literal("Data Privacy"));

        // Every option entry follows this pattern: its starting value is read from cfg when the
        // screen is built, its reset value comes from d, and its save consumer assigns the edited
        // value back to the same cfg field. Nothing reaches cfg until the user saves, so closing
        // without saving leaves cfg unchanged.
        privacy.addEntry(entry.startBooleanToggle(
                        Component.literal("Disable Telemetry"), cfg.disableTelemetry)
                .setTooltip(Component.literal("Stops all outbound Microsoft/Mojang telemetry from being sent."))
                .setDefaultValue(d.disableTelemetry)
                .setSaveConsumer(v -> cfg.disableTelemetry = v)
                .build());

        // This toggle and the prefix string below are stored as separate fields. Each one saves on
        // its own, whatever the state of the other.
        privacy.addEntry(entry.startBooleanToggle(
                        Component.literal("Block Private Autocomplete"), cfg.blockPrivateAutocomplete)
                .setTooltip(Component.literal("Keeps chat drafts starting with the prefix below from being sent to the server as you type."))
                .setDefaultValue(d.blockPrivateAutocomplete)
                .setSaveConsumer(v -> cfg.blockPrivateAutocomplete = v)
                .build());

        // A plain text field with no validation, so an empty or space-only prefix is stored
        // exactly as typed.
        privacy.addEntry(entry.startStrField(
                        Component.literal("Autocomplete Prefix"), cfg.autocompletePrefix)
                .setTooltip(Component.literal("Chat input starting with this prefix is treated as private and never streamed to the server."))
                .setDefaultValue(d.autocompletePrefix)
                .setSaveConsumer(v -> cfg.autocompletePrefix = v)
                .build());

        // The save consumer only stores the flag. Changing it here does nothing to the server list
        // until the setting is read again.
        privacy.addEntry(entry.startBooleanToggle(
                        Component.literal("On-Demand Server Ping"), cfg.onDemandServerPing)
                .setTooltip(Component.literal("Only pings a server in the multiplayer list when you hover over it, instead of pinging all servers at once."))
                .setDefaultValue(d.onDemandServerPing)
                .setSaveConsumer(v -> cfg.onDemandServerPing = v)
                .build());

        // The label says Cookie Isolation, but the backing field is sandboxServerCookies, which is
        // the name to search for when tracing this option.
        privacy.addEntry(entry.startBooleanToggle(
                        Component.literal("Cookie Isolation"), cfg.sandboxServerCookies)
                .setTooltip(Component.literal("Prevents server cookies from surviving a network transfer to a different server."))
                .setDefaultValue(d.sandboxServerCookies)
                .setSaveConsumer(v -> cfg.sandboxServerCookies = v)
                .build());

        privacy.addEntry(entry.startBooleanToggle(
                        Component.literal("Disable Realms"), cfg.disableRealms)
                .setTooltip(Component.literal("Blocks all Realms client HTTP traffic, including background polling that happens even when not connected to a Realm."))
                .setDefaultValue(d.disableRealms)
                .setSaveConsumer(v -> cfg.disableRealms = v)
                .build());

        // Two separate redaction flags, this general one and the chat-only one below, are stored
        // independently. Turning one on or off does not change the other's saved value.
        privacy.addEntry(entry.startBooleanToggle(
                        Component.literal("Redact General Logs"), cfg.redactGeneralLogs)
                .setTooltip(Component.literal(
                        "Strips your OS username, home directory, and address-shaped text from every log line the game writes, not just chat and crash reports."))
                .setDefaultValue(d.redactGeneralLogs)
                .setSaveConsumer(v -> cfg.redactGeneralLogs = v)
                .build());

        privacy.addEntry(entry.startBooleanToggle(
                        Component.literal("Redact Chat Logs"), cfg.redactChatLogs)
                .setTooltip(Component.literal(
                        "Strips address-shaped text (IPs, host:port) out of chat lines before they're written to logs/latest.log."))
                .setDefaultValue(d.redactChatLogs)
                .setSaveConsumer(v -> cfg.redactChatLogs = v)
                .build());

        // The tooltip is built from three concatenated literals so the long text stays readable in
        // source. It remains one Component at runtime.
        privacy.addEntry(entry.startBooleanToggle(
                        Component.literal("Sanitize Client Information"), cfg.sanitizeClientInformation)
                .setTooltip(Component.literal(
                        "Sends every server the same fixed language/render-distance/chat-flags/main-hand/skin-layer settings instead of "
                                + "your real ones, so this can't be used to fingerprint or track you across servers. Off by default: "
                                + "changes what language server messages are translated to and may affect server-side render-distance logic."))
                .setDefaultValue(d.sanitizeClientInformation)
                .setSaveConsumer(v -> cfg.sanitizeClientInformation = v)
                .build());

        // -----------------------------------------------------------------
        // Category: Network Security
        // -----------------------------------------------------------------
        ConfigCategory network = builder.getOrCreateCategory(Component.literal("Network Security"));

        // The label says SSRF Sandbox, but the backing field is enableSsrfSandbox. The DoH toggle
        // at the end of this category is a separate field.
        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Resource Pack SSRF Sandbox"), cfg.enableSsrfSandbox)
                .setTooltip(Component.literal("Declines resource packs whose URL points at a loopback or private/local network address."))
                .setDefaultValue(d.enableSsrfSandbox)
                .setSaveConsumer(v -> cfg.enableSsrfSandbox = v)
                .build());

        // The label says Secure Player Heads, but the backing field is enforceSecureHeads. The
        // Block All Skins toggle that follows is a separate boolean, and this screen saves both
        // whatever their combination.
        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Secure Player Heads"), cfg.enforceSecureHeads)
                .setTooltip(Component.literal("Only downloads player head/skin textures from *.mojang.com or *.minecraft.net; other hosts fall back to the default skin."))
                .setDefaultValue(d.enforceSecureHeads)
                .setSaveConsumer(v -> cfg.enforceSecureHeads = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Block All Skins"), cfg.blockAllSkins)
                .setTooltip(Component.literal("Downloads no player skin textures at all, for any player, including your own. Overrides Secure Player Heads."))
                .setDefaultValue(d.blockAllSkins)
                .setSaveConsumer(v -> cfg.blockAllSkins = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Always Prompt Resource Packs"), cfg.alwaysPromptResourcePacks)
                .setTooltip(Component.literal("Shows an accept/decline prompt for required resource packs instead of letting the server auto-apply them."))
                .setDefaultValue(d.alwaysPromptResourcePacks)
                .setSaveConsumer(v -> cfg.alwaysPromptResourcePacks = v)
                .build());

        // Only the flag is stored here. No probe is made while the screen is open.
        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Show Resource Pack Size"), cfg.showResourcePackSize)
                .setTooltip(Component.literal("Probes the pack URL for its Content-Length and shows the download size on the accept/decline prompt."))
                .setDefaultValue(d.showResourcePackSize)
                .setSaveConsumer(v -> cfg.showResourcePackSize = v)
                .build());

        // The run-command and suggest-command filters are two separate booleans, and the whitelist
        // string after them is a third field. Each is saved independently.
        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Filter Chat Run-Commands"), cfg.filterChatRunCommands)
                .setTooltip(Component.literal("Blocks server-sent chat click events that silently run a client command, unless it matches the whitelist below."))
                .setDefaultValue(d.filterChatRunCommands)
                .setSaveConsumer(v -> cfg.filterChatRunCommands = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Filter Chat Suggest-Commands"), cfg.filterChatSuggestCommands)
                .setTooltip(Component.literal("Blocks server-sent chat click events that silently fill your chat input box, unless it matches the whitelist below."))
                .setDefaultValue(d.filterChatSuggestCommands)
                .setSaveConsumer(v -> cfg.filterChatSuggestCommands = v)
                .build());

        // No splitting, trimming or checking happens here. For example, "/msg, /tell,/r" is saved
        // to cfg.chatCommandWhitelist as that exact string, spaces included.
        network.addEntry(entry.startStrField(
                        Component.literal("Chat Command Whitelist"), cfg.chatCommandWhitelist)
                .setTooltip(Component.literal("Comma-separated command prefixes allowed to run automatically from chat click events (e.g. /msg,/tell,/r)."))
                .setDefaultValue(d.chatCommandWhitelist)
                .setSaveConsumer(v -> cfg.chatCommandWhitelist = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Confirm Public Chat Send"), cfg.confirmPublicChatSend)
                .setTooltip(Component.literal("Shows a confirmation dialog before sending a public chat message, since it may be logged or reported. Whispers and commands are unaffected."))
                .setDefaultValue(d.confirmPublicChatSend)
                .setSaveConsumer(v -> cfg.confirmPublicChatSend = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Show Chat Signature Indicator"), cfg.showChatSignatureIndicator)
                .setTooltip(Component.literal("Shows a green/red colored border and hover tooltip on every chat line indicating whether it carries a valid Mojang signature."))
                .setDefaultValue(d.showChatSignatureIndicator)
                .setSaveConsumer(v -> cfg.showChatSignatureIndicator = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Always Confirm Chat Links"), cfg.alwaysConfirmChatLinks)
                .setTooltip(Component.literal("Shows a confirmation screen before opening a chat link in your browser, even if your \"Prompt Links\" option is off."))
                .setDefaultValue(d.alwaysConfirmChatLinks)
                .setSaveConsumer(v -> cfg.alwaysConfirmChatLinks = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Annotate Chat Link Risk"), cfg.annotateChatLinkRisk)
                .setTooltip(Component.literal("Flags raw IPs, punycode domains, link shorteners, and IPFS gateways on the chat link confirmation screen."))
                .setDefaultValue(d.annotateChatLinkRisk)
                .setSaveConsumer(v -> cfg.annotateChatLinkRisk = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Confirm Server Transfers"), cfg.confirmServerTransfers)
                .setTooltip(Component.literal("Shows an accept/decline prompt with the target address before a server can transfer you to another server."))
                .setDefaultValue(d.confirmServerTransfers)
                .setSaveConsumer(v -> cfg.confirmServerTransfers = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Redact Crash Report PII"), cfg.redactCrashReportPii)
                .setTooltip(Component.literal("Strips your OS username and home directory path out of generated crash reports."))
                .setDefaultValue(d.redactCrashReportPii)
                .setSaveConsumer(v -> cfg.redactCrashReportPii = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Decode Disconnect Reasons"), cfg.decodeDisconnectReasons)
                .setTooltip(Component.literal("Appends a plain-English explanation below cryptic low-level network errors (connection refused/reset/timed out, DNS failures, TLS errors) on the disconnect screen."))
                .setDefaultValue(d.decodeDisconnectReasons)
                .setSaveConsumer(v -> cfg.decodeDisconnectReasons = v)
                .build());

        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Enforce Strict HTTPS for Skins"), cfg.enforceStrictHttps)
                .setTooltip(Component.literal("Rejects skin/cape/elytra texture downloads from non-HTTPS URLs. Off by default because some legacy servers use HTTP texture URLs, but recommended for security."))
                .setDefaultValue(d.enforceStrictHttps)
                .setSaveConsumer(v -> cfg.enforceStrictHttps = v)
                .build());

        // The label says DNS-over-HTTPS, but the backing field is useDoh. It sits apart from
        // enableSsrfSandbox, and this screen does not tie the two together.
        network.addEntry(entry.startBooleanToggle(
                        Component.literal("Use DNS-over-HTTPS for SSRF Checks"), cfg.useDoh)
                .setTooltip(Component.literal("Resolves resource-pack URLs via Google DNS-over-HTTPS instead of the system DNS resolver when checking for SSRF (private/local address) sandbox evasion. Falls back to the system resolver if DoH fails."))
                .setDefaultValue(d.useDoh)
                .setSaveConsumer(v -> cfg.useDoh = v)
                .build());

        // -----------------------------------------------------------------
        // Category: Interface Hygiene
        // -----------------------------------------------------------------
        ConfigCategory hygiene = builder.getOrCreateCategory(Component.literal("Interface Hygiene"));

        // The label says Chat Links, but the backing field is sanitizeChatUrls.
        hygiene.addEntry(entry.startBooleanToggle(
                        Component.literal("Sanitize Chat Links"), cfg.sanitizeChatUrls)
                .setTooltip(Component.literal("Strips tracking parameters (utm_*, ref, fbclid, gclid, ...) from links before opening them."))
                .setDefaultValue(d.sanitizeChatUrls)
                .setSaveConsumer(v -> cfg.sanitizeChatUrls = v)
                .build());

        hygiene.addEntry(entry.startBooleanToggle(
                        Component.literal("Warn on Clipboard Copy"), cfg.warnOnClipboardCopy)
                .setTooltip(Component.literal("Shows a toast whenever a clicked chat link silently copies text to your clipboard."))
                .setDefaultValue(d.warnOnClipboardCopy)
                .setSaveConsumer(v -> cfg.warnOnClipboardCopy = v)
                .build());

        hygiene.addEntry(entry.startBooleanToggle(
                        Component.literal("Screenshot Privacy Warning"), cfg.screenshotPrivacyWarning)
                .setTooltip(Component.literal("Shows a toast after every screenshot reminding you to check it for chat, coordinates, or other PII before sharing."))
                .setDefaultValue(d.screenshotPrivacyWarning)
                .setSaveConsumer(v -> cfg.screenshotPrivacyWarning = v)
                .build());

        // -----------------------------------------------------------------
        // Category: Chat Safety
        // -----------------------------------------------------------------
        ConfigCategory chatSafety = builder.getOrCreateCategory(Component.literal("Chat Safety"));

        // The label says Friend-Only Whispers, but the backing field is whisperFriendFilterActive.
        // The name list is the separate string field that follows.
        chatSafety.addEntry(entry.startBooleanToggle(
                        Component.literal("Friend-Only Whispers"), cfg.whisperFriendFilterActive)
                .setTooltip(Component.literal("Silently blocks incoming /msg, /tell, and /w whispers from anyone not on the friend list below."))
                .setDefaultValue(d.whisperFriendFilterActive)
                .setSaveConsumer(v -> cfg.whisperFriendFilterActive = v)
                .build());

        // Stored as one raw comma-separated string with no parsing or case change. For example,
        // "Alex, steve" is saved as typed.
        chatSafety.addEntry(entry.startStrField(
                        Component.literal("Friend List"), cfg.whisperFriendNames)
                .setTooltip(Component.literal("Comma-separated player names allowed to whisper you when Friend-Only Whispers is on."))
                .setDefaultValue(d.whisperFriendNames)
                .setSaveConsumer(v -> cfg.whisperFriendNames = v)
                .build());

        // The label says Collapse Repeated Chat, but the backing field is collapseChatSpam.
        chatSafety.addEntry(entry.startBooleanToggle(
                        Component.literal("Collapse Repeated Chat"), cfg.collapseChatSpam)
                .setTooltip(Component.literal("Groups consecutive identical chat/system lines into one, with a trailing \"[xN]\" counter, instead of showing each repeat as its own line."))
                .setDefaultValue(d.collapseChatSpam)
                .setSaveConsumer(v -> cfg.collapseChatSpam = v)
                .build());

        // -----------------------------------------------------------------
        // Category: Streamer Mode
        // -----------------------------------------------------------------
        ConfigCategory streamerMode = builder.getOrCreateCategory(Component.literal("Streamer Mode"));

        // Saved like any other boolean. This screen does not disable or grey out the dependent
        // entries below when it is off, so they can still be edited and saved.
        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Streamer Mode"), cfg.streamerModeActive)
                .setTooltip(Component.literal("Master switch. When off, none of the options below have any effect."))
                .setDefaultValue(d.streamerModeActive)
                .setSaveConsumer(v -> cfg.streamerModeActive = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask Skin"), cfg.streamerMaskSkin)
                .setTooltip(Component.literal("Shows a default (or custom, see below) skin instead of your real one, including in first-person hand view."))
                .setDefaultValue(d.streamerMaskSkin)
                .setSaveConsumer(v -> cfg.streamerMaskSkin = v)
                .build());

        // Stored as typed with no length or content checks, so an empty name is accepted and
        // saved.
        streamerMode.addEntry(entry.startStrField(
                        Component.literal("Fake Name"), cfg.streamerFakeName)
                .setTooltip(Component.literal("Placeholder shown instead of your real name everywhere streamer mode masks it (chat, tab list, HUD, death messages, autocomplete)."))
                .setDefaultValue(d.streamerFakeName)
                .setSaveConsumer(v -> cfg.streamerFakeName = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask Chat Mentions"), cfg.streamerMaskChatMentions)
                .setTooltip(Component.literal("Replaces your name with the fake name above when you send a message or die, and masks other players mentioning your name in chat or autocomplete."))
                .setDefaultValue(d.streamerMaskChatMentions)
                .setSaveConsumer(v -> cfg.streamerMaskChatMentions = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask Disconnect Address"), cfg.streamerMaskDisconnectAddress)
                .setTooltip(Component.literal("Redacts address-shaped text (host:port, IPs) from disconnect/kick reason screens, in case a server bakes its own address into one."))
                .setDefaultValue(d.streamerMaskDisconnectAddress)
                .setSaveConsumer(v -> cfg.streamerMaskDisconnectAddress = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask Sign Mentions"), cfg.streamerMaskSigns)
                .setTooltip(Component.literal("Masks your name if it appears in sign text written by another player."))
                .setDefaultValue(d.streamerMaskSigns)
                .setSaveConsumer(v -> cfg.streamerMaskSigns = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask Book Mentions"), cfg.streamerMaskBooks)
                .setTooltip(Component.literal("Masks your name if it appears in a written book's pages."))
                .setDefaultValue(d.streamerMaskBooks)
                .setSaveConsumer(v -> cfg.streamerMaskBooks = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask Tab List Name"), cfg.streamerMaskTabList)
                .setTooltip(Component.literal("Replaces your name with the fake name above in the player list (Tab)."))
                .setDefaultValue(d.streamerMaskTabList)
                .setSaveConsumer(v -> cfg.streamerMaskTabList = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask HUD Scoreboard Name"), cfg.streamerMaskHud)
                .setTooltip(Component.literal("Replaces your name with the fake name above in the sidebar scoreboard HUD."))
                .setDefaultValue(d.streamerMaskHud)
                .setSaveConsumer(v -> cfg.streamerMaskHud = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Warn on Command Block Name"), cfg.streamerWarnCommandBlocks)
                .setTooltip(Component.literal("Shows a toast if an opened command block's text contains your name (command text isn't rewritten, only flagged)."))
                .setDefaultValue(d.streamerWarnCommandBlocks)
                .setSaveConsumer(v -> cfg.streamerWarnCommandBlocks = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask Server List"), cfg.streamerMaskServerList)
                .setTooltip(Component.literal("Hides the sample online-player-names tooltip on the multiplayer server list."))
                .setDefaultValue(d.streamerMaskServerList)
                .setSaveConsumer(v -> cfg.streamerMaskServerList = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Mask F3 Debug Info"), cfg.streamerMaskF3)
                .setTooltip(Component.literal("Hides your coordinates and FPS from the F3 debug overlay."))
                .setDefaultValue(d.streamerMaskF3)
                .setSaveConsumer(v -> cfg.streamerMaskF3 = v)
                .build());

        // The two leading spaces are part of the displayed label and set the entry visually under
        // Mask F3 Debug Info. Nothing in this screen links the two toggles, so either can be saved
        // on or off regardless of the other.
        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("  Show Y Only"), cfg.streamerMaskF3ShowY)
                .setTooltip(Component.literal("When Mask F3 is on, still shows the Y (height/altitude) line in the F3 debug while hiding X and Z. Useful for builders who need their elevation."))
                .setDefaultValue(d.streamerMaskF3ShowY)
                .setSaveConsumer(v -> cfg.streamerMaskF3ShowY = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Block Bedrock Texture"), cfg.blockBedrockTexture)
                .setTooltip(Component.literal("Replaces bedrock's texture with deepslate or stone so base coordinates can't be read from exposed bedrock."))
                .setDefaultValue(d.blockBedrockTexture)
                .setSaveConsumer(v -> cfg.blockBedrockTexture = v)
                .build());

        // Stored as raw text. This screen does no identifier parsing, so a value such as "stone
        // block" saves without any error here.
        streamerMode.addEntry(entry.startStrField(
                        Component.literal("Bedrock Hiding Block"), cfg.bedrockHidingBlock)
                .setTooltip(Component.literal("The identifier of the block to replace bedrock with (e.g. 'minecraft:deepslate', 'minecraft:stone'). Defaults to deepslate if empty or invalid."))
                .setDefaultValue(d.bedrockHidingBlock)
                .setSaveConsumer(v -> cfg.bedrockHidingBlock = v)
                .build());

        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Use Custom Skin"), cfg.customSkinEnabled)
                .setTooltip(Component.literal("When Mask Skin is on, show the PNG below instead of vanilla Steve."))
                .setDefaultValue(d.customSkinEnabled)
                .setSaveConsumer(v -> cfg.customSkinEnabled = v)
                .build());

        // The path is saved as typed. The screen does not check whether the file exists or is a
        // PNG.
        streamerMode.addEntry(entry.startStrField(
                        Component.literal("Custom Skin Path"), cfg.customSkinPath)
                .setTooltip(Component.literal("Absolute path to a 64x64 skin PNG file on disk."))
                .setDefaultValue(d.customSkinPath)
                .setSaveConsumer(v -> cfg.customSkinPath = v)
                .build());

        // Stored as a single boolean. On means slim arms and off means classic, with no third
        // state.
        streamerMode.addEntry(entry.startBooleanToggle(
                        Component.literal("Custom Skin Slim Arms"), cfg.customSkinSlimArms)
                .setTooltip(Component.literal("Arm model to use while masked: on for slim (3px, Alex), off for classic (4px, Steve). Also applies to the default fallback skin when no custom skin is loaded."))
                .setDefaultValue(d.customSkinSlimArms)
                .setSaveConsumer(v -> cfg.customSkinSlimArms = v)
                .build());

        // -----------------------------------------------------------------
        // Category: Anti-Griefing
        // -----------------------------------------------------------------
        ConfigCategory antiGriefing = builder.getOrCreateCategory(Component.literal("Anti-Griefing"));

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Throttle Sound Spam"), cfg.throttleSoundSpam)
                .setTooltip(Component.literal("Suppresses repeated identical sound packets past the threshold below instead of replaying them every time."))
                .setDefaultValue(d.throttleSoundSpam)
                .setSaveConsumer(v -> cfg.throttleSoundSpam = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Throttle Particle Spam"), cfg.throttleParticleSpam)
                .setTooltip(Component.literal("Suppresses repeated identical particle packets past the threshold below instead of rendering them every time."))
                .setDefaultValue(d.throttleParticleSpam)
                .setSaveConsumer(v -> cfg.throttleParticleSpam = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Throttle Title Spam"), cfg.throttleTitleSpam)
                .setTooltip(Component.literal("Suppresses repeated identical title/subtitle packets past the threshold below instead of re-rendering them every time."))
                .setDefaultValue(d.throttleTitleSpam)
                .setSaveConsumer(v -> cfg.throttleTitleSpam = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Throttle Scoreboard Spam"), cfg.throttleScoreboardSpam)
                .setTooltip(Component.literal("Drops excess score updates for the same objective/player past the threshold below instead of recomputing the sidebar every time."))
                .setDefaultValue(d.throttleScoreboardSpam)
                .setSaveConsumer(v -> cfg.throttleScoreboardSpam = v)
                .build());

        // This integer field sets no minimum or maximum, so a typed 0 or -500 is stored unchanged.
        // The same holds for every int field below.
        antiGriefing.addEntry(entry.startIntField(
                        Component.literal("Spam Throttle Window (ms)"), cfg.spamThrottleWindowMs)
                .setTooltip(Component.literal("Time window used to count repeated packets for the throttles above."))
                .setDefaultValue(d.spamThrottleWindowMs)
                .setSaveConsumer(v -> cfg.spamThrottleWindowMs = v)
                .build());

        // Stored as typed. A threshold of 0 or a negative number is accepted by this screen.
        antiGriefing.addEntry(entry.startIntField(
                        Component.literal("Spam Throttle Threshold"), cfg.spamThrottleThreshold)
                .setTooltip(Component.literal("Number of identical packets allowed within the window above before further copies are suppressed."))
                .setDefaultValue(d.spamThrottleThreshold)
                .setSaveConsumer(v -> cfg.spamThrottleThreshold = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Notify Spam Throttling"), cfg.notifySpamThrottled)
                .setTooltip(Component.literal("Shows a toast whenever a throttle above suppresses packets. Turn off to keep the suppression silent without disabling it."))
                .setDefaultValue(d.notifySpamThrottled)
                .setSaveConsumer(v -> cfg.notifySpamThrottled = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Collapse Boss Bar Spam"), cfg.collapseBossBarSpam)
                .setTooltip(Component.literal("Renders boss bars sharing identical text as one bar labeled \"Name (xN)\" instead of stacking N separate bars."))
                .setDefaultValue(d.collapseBossBarSpam)
                .setSaveConsumer(v -> cfg.collapseBossBarSpam = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Throttle Entity Spawn Sounds"), cfg.throttleEntitySoundSpam)
                .setTooltip(Component.literal("Caps how many looping sound instances (minecarts, bees, ...) get queued when a burst of entities spawns at once. Entities are still added normally."))
                .setDefaultValue(d.throttleEntitySoundSpam)
                .setSaveConsumer(v -> cfg.throttleEntitySoundSpam = v)
                .build());

        // Has its own threshold field, but there is no window entry of its own here.
        // cfg.entityBurstGraceMs, which matchingPreset compares, also has no entry on this screen.
        antiGriefing.addEntry(entry.startIntField(
                        Component.literal("Entity Burst Threshold"), cfg.entityBurstThreshold)
                .setTooltip(Component.literal("Number of entity-spawn sounds allowed within the spam throttle window above before further ones are skipped."))
                .setDefaultValue(d.entityBurstThreshold)
                .setSaveConsumer(v -> cfg.entityBurstThreshold = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Throttle Explosion Spam"), cfg.throttleExplosionSpam)
                .setTooltip(Component.literal("Suppresses the sound/particle/debris effects of repeated explosions at the same spot past the threshold above. Knockback always still applies."))
                .setDefaultValue(d.throttleExplosionSpam)
                .setSaveConsumer(v -> cfg.throttleExplosionSpam = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Throttle Map Data Spam"), cfg.throttleMapDataSpam)
                .setTooltip(Component.literal("Skips redundant GPU texture re-uploads for the same map past the threshold above. The map's data always stays fully up to date regardless."))
                .setDefaultValue(d.throttleMapDataSpam)
                .setSaveConsumer(v -> cfg.throttleMapDataSpam = v)
                .build());

        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Throttle Screen Spam"), cfg.throttleScreenSpam)
                .setTooltip(Component.literal("Ignores repeated attempts to force the same container/screen open again past the threshold below."))
                .setDefaultValue(d.throttleScreenSpam)
                .setSaveConsumer(v -> cfg.throttleScreenSpam = v)
                .build());

        // The label says Screen Spam Threshold, but the backing field is screenSpamThreshold. It
        // is separate from spamThrottleThreshold even though both share the same window field.
        antiGriefing.addEntry(entry.startIntField(
                        Component.literal("Screen Spam Threshold"), cfg.screenSpamThreshold)
                .setTooltip(Component.literal("Number of times the same container id may be force-opened within the spam throttle window above before further attempts are ignored."))
                .setDefaultValue(d.screenSpamThreshold)
                .setSaveConsumer(v -> cfg.screenSpamThreshold = v)
                .build());

        // The label says Advancement Toast Spam, but the backing field is
        // blockAdvancementToastSpam. Its default comes from d like every other entry.
        antiGriefing.addEntry(entry.startBooleanToggle(
                        Component.literal("Block Advancement Toast Spam"), cfg.blockAdvancementToastSpam)
                .setTooltip(Component.literal("Suppresses advancement popup toasts entirely. Off by default since this hides a normal vanilla notification - only useful against a server abusing repeated advancement grants to spam toasts."))
                .setDefaultValue(d.blockAdvancementToastSpam)
                .setSaveConsumer(v -> cfg.blockAdvancementToastSpam = v)
                .build());

        // -----------------------------------------------------------------
        // Category: Semantic Security
        // -----------------------------------------------------------------
        ConfigCategory semantic = builder.getOrCreateCategory(Component.literal("Semantic Security"));

        // The label says Gamemode Spoofing, but the backing field is detectGamemodeSpoof.
        semantic.addEntry(entry.startBooleanToggle(
                        Component.literal("Detect Gamemode Spoofing"), cfg.detectGamemodeSpoof)
                .setTooltip(Component.literal("Warns if a player listed as Spectator in the tab list still sends an attack or hurt animation - a real spectator can't do either, so the server is misreporting one of the two."))
                .setDefaultValue(d.detectGamemodeSpoof)
                .setSaveConsumer(v -> cfg.detectGamemodeSpoof = v)
                .build());

        semantic.addEntry(entry.startBooleanToggle(
                        Component.literal("Flag Scoreboard Phishing"), cfg.flagScoreboardPhishing)
                .setTooltip(Component.literal("Highlights the sidebar scoreboard title in red with a warning icon if it contains credential-phishing/social-engineering phrases (\"verify your account\", \"login and password\", ...)."))
                .setDefaultValue(d.flagScoreboardPhishing)
                .setSaveConsumer(v -> cfg.flagScoreboardPhishing = v)
                .build());

        // The label says Strip, but the backing field is flagChatMacroExploits. Search for that
        // name when tracing this option.
        semantic.addEntry(entry.startBooleanToggle(
                        Component.literal("Strip Chat Macro Exploits"), cfg.flagChatMacroExploits)
                .setTooltip(Component.literal("Removes invisible zero-width/bidi-control characters from chat text before it's displayed - these carry no visible information but can be used to crash screen readers or smuggle content past chat macros."))
                .setDefaultValue(d.flagChatMacroExploits)
                .setSaveConsumer(v -> cfg.flagChatMacroExploits = v)
                .build());

        semantic.addEntry(entry.startBooleanToggle(
                        Component.literal("Detect Entity Spikes"), cfg.detectEntitySpike)
                .setTooltip(Component.literal("Warns if an unusually large number of entities appear in a short window - a possible lag machine."))
                .setDefaultValue(d.detectEntitySpike)
                .setSaveConsumer(v -> cfg.detectEntitySpike = v)
                .build());

        // The spike threshold and window are separate from the spam throttle window above. Like
        // the other int fields, they are stored with no bounds check.
        semantic.addEntry(entry.startIntField(
                        Component.literal("Entity Spike Threshold"), cfg.entitySpikeThreshold)
                .setTooltip(Component.literal("Number of entities allowed within the window below before a spike warning fires."))
                .setDefaultValue(d.entitySpikeThreshold)
                .setSaveConsumer(v -> cfg.entitySpikeThreshold = v)
                .build());

        semantic.addEntry(entry.startIntField(
                        Component.literal("Entity Spike Window (ms)"), cfg.entitySpikeWindowMs)
                .setTooltip(Component.literal("Time window used to count entity arrivals for the spike threshold above."))
                .setDefaultValue(d.entitySpikeWindowMs)
                .setSaveConsumer(v -> cfg.entitySpikeWindowMs = v)
                .build());

        // -----------------------------------------------------------------
        // Category: Server Diagnostics
        // -----------------------------------------------------------------
        ConfigCategory diagnostics = builder.getOrCreateCategory(Component.literal("Server Diagnostics"));

        // Only the flag is stored. No hostname is resolved while this screen is built or open.
        diagnostics.addEntry(entry.startBooleanToggle(
                        Component.literal("Show Resolved Server IP"), cfg.showResolvedServerIp)
                .setTooltip(Component.literal("Resolves each server's hostname to its real IP and adds it to the server list's status tooltip - useful for spotting a proxy/CDN hostname that doesn't point where you'd expect."))
                .setDefaultValue(d.showResolvedServerIp)
                .setSaveConsumer(v -> cfg.showResolvedServerIp = v)
                .build());

        diagnostics.addEntry(entry.startBooleanToggle(
                        Component.literal("Enable Server Info Inspector"), cfg.enableServerInfoInspector)
                .setTooltip(Component.literal("Right-clicking a server in the multiplayer list opens a panel with its address, resolved IP, MOTD, version, and Liberty's local cookie audit record."))
                .setDefaultValue(d.enableServerInfoInspector)
                .setSaveConsumer(v -> cfg.enableServerInfoInspector = v)
                .build());

        // Only the flag is stored. No audit file is read or written when this entry saves.
        diagnostics.addEntry(entry.startBooleanToggle(
                        Component.literal("Audit Server Cookies"), cfg.auditServerCookies)
                .setTooltip(Component.literal("Mirrors which cookie keys a server has set (not their contents) into a local file, viewable/clearable from the Server Info Inspector. Vanilla itself discards cookies on disconnect, so this only affects Liberty's own record, not what a currently connected server has."))
                .setDefaultValue(d.auditServerCookies)
                .setSaveConsumer(v -> cfg.auditServerCookies = v)
                .build());

        diagnostics.addEntry(entry.startBooleanToggle(
                        Component.literal("Log Server Transfers"), cfg.logServerTransfers)
                .setTooltip(Component.literal("Appends every server-initiated transfer (source and target host) to liberty-transfers.csv in the config folder."))
                .setDefaultValue(d.logServerTransfers)
                .setSaveConsumer(v -> cfg.logServerTransfers = v)
                .build());

        // Counted once while the screen is built. An override added by chat command while the
        // screen is open won't change the number until it is reopened.
        int overrideCount = cfg.serverOverrides.size();
        // A read-only line with no save consumer, so it never writes anything into cfg.
        diagnostics.addEntry(entry.startTextDescription(
                        Component.literal("Per-server overrides configured: " + overrideCount
                                + ". Use /liberty override add <server> <option> <value> to manage them from chat."))
                .build());

        // -----------------------------------------------------------------
        // Category: Presets
        // -----------------------------------------------------------------
        ConfigCategory presets = builder.getOrCreateCategory(Component.literal("Presets"));

        // Entries only read cfg when the screen is built, and the preset is written into cfg at
        // save time. That is why the new values only appear on the next open.
        presets.addEntry(entry.startTextDescription(
                        Component.literal("Select a preset below, then click Save to apply it. The changed options will show their new values next time you open this screen."))
                .build());

        // The initial value is whichever preset cfg already matches, so the selector opens on it.
        // A preset is passed to applyPreset only when the selector was changed away from the one
        // it opened on, so the edits saved by the other entries stay. Its save consumer writes into
        // the same cfg as every other entry's. Keep it as the final entry of the final category,
        // because an entry saved after it would write its on-screen value back over the preset.
        Preset opened = matchingPreset(cfg, d);
        // Cloth Config's enum selector takes its option list from Preset.class. The starting value
        // opened is computed from cfg, so each open reflects the current settings.
        presets.addEntry(entry.startEnumSelector(
                        Component.literal("Apply Preset"), Preset.class, opened)
                .setTooltip(Component.literal("Choose a preset and click Save/Close to apply all bundled settings at once."))
                .setDefaultValue(Preset.CUSTOM)
                .setSaveConsumer(preset -> { if (preset != opened) applyPreset(preset, cfg, d); })
                .build());

        // Building the screen only wires up entries. No save consumer runs until the user saves on
        // the returned screen.
        return builder.build();
    }

    /**
     * Finds the preset whose bundle cfg already equals by comparing configHash against
     * LibertyConfig.presetHash for each preset name. It checks RESET_DEFAULTS first, then
     * STREAMER_MAX, PRIVACY_MAX and GRIEFING_DEFENSE, and falls back to CUSTOM. If two names gave
     * the same hash, the earlier check would win.
     */
    private static Preset matchingPreset(LibertyConfig cfg, LibertyConfig d) {
        // Computed once and reused for every comparison below, so cfg is hashed a single time per
        // screen build.
        int h = cfg.configHash();
        // A hash match alone is not enough for RESET_DEFAULTS. Each listed string and int field
        // must also equal its value in d. For example, a config whose hash matches the default but
        // whose streamerFakeName was changed fails here and moves on to the later checks.
        if (h == LibertyConfig.presetHash("default")
                && cfg.streamerFakeName.equals(d.streamerFakeName)
                && cfg.customSkinPath.equals(d.customSkinPath)
                && cfg.customSkinSlimArms == d.customSkinSlimArms
                && cfg.chatCommandWhitelist.equals(d.chatCommandWhitelist)
                && cfg.whisperFriendNames.equals(d.whisperFriendNames)
                && cfg.spamThrottleWindowMs == d.spamThrottleWindowMs
                && cfg.spamThrottleThreshold == d.spamThrottleThreshold
                && cfg.entityBurstThreshold == d.entityBurstThreshold
                && cfg.entityBurstGraceMs == d.entityBurstGraceMs
                && cfg.screenSpamThreshold == d.screenSpamThreshold
                && cfg.entitySpikeThreshold == d.entitySpikeThreshold
                && cfg.entitySpikeWindowMs == d.entitySpikeWindowMs
                && cfg.bedrockHidingBlock.equals(d.bedrockHidingBlock)) {
            return Preset.RESET_DEFAULTS;
        }
        // Like the default check, this needs both the hash match and the listed fields equal to d.
        // This list also checks customSkinEnabled, which the default check does not.
        if (h == LibertyConfig.presetHash("streamer_max")
                && cfg.streamerFakeName.equals(d.streamerFakeName)
                && cfg.customSkinEnabled == d.customSkinEnabled
                && cfg.customSkinPath.equals(d.customSkinPath)
                && cfg.customSkinSlimArms == d.customSkinSlimArms
                && cfg.bedrockHidingBlock.equals(d.bedrockHidingBlock)) {
            return Preset.STREAMER_MAX;
        }
        // For this preset and the next, only the hash is compared, with no extra per-field checks
        // against d.
        if (h == LibertyConfig.presetHash("privacy_max")) {
            return Preset.PRIVACY_MAX;
        }
        if (h == LibertyConfig.presetHash("griefing_defense")) {
            return Preset.GRIEFING_DEFENSE;
        }
        // Reached whenever no hash check succeeds, including a config that matched a hash but
        // failed one of the extra field comparisons.
        return Preset.CUSTOM;
    }

    /**
     * Writes a preset's values into the shared cfg. The screen calls it only from the selector's
     * save consumer, so the saving runnable then persists what it wrote.
     */
    private static void applyPreset(Preset preset, LibertyConfig cfg, LibertyConfig d) {
        switch (preset) {
            // Choosing CUSTOM leaves every field as the other entries just saved it.
            case CUSTOM:
                return;
            case RESET_DEFAULTS:
                // Copies d into cfg, so every field takes the value of a freshly constructed
                // config, including ones this screen has no entry for.
                cfg.copyFrom(d);
                return;
            // Handles any constant other than CUSTOM and RESET_DEFAULTS by looking up its values
            // by name.
            default:
                String presetName = preset.name().toLowerCase(Locale.ROOT);
                // Writes that bundle's values into the same cfg that the other entries' save
                // consumers have already filled.
                LibertyConfig.applyPresetValues(cfg, presetName);
        }
    }
}
