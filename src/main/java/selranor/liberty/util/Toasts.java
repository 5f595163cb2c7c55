/*
 * Shows Liberty's client-side toast notifications, each pairing a fixed toast id with literal
 * title and body text and passing them to the game's toast manager through SystemToast.add. Some
 * notices first ring a bell through playAlertSound, which does so only while a player exists. The
 * seven spam-throttle notices all go through showSpamThrottled, which checks a config flag and a
 * shared static map of per-id timestamps so that each kind appears at most once every 30 seconds.
 * No call order is needed, because every method works only from its arguments, the config and that
 * map.
 */
package selranor.liberty.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import selranor.liberty.config.LibertyConfigManager;

/**
 * Single home for every distinct toast id Liberty surfaces. Each call site
 * picks the matching id.
 */
public final class Toasts {
    /**
     * Each notice kind gets its own id instance, so kinds stay distinct in the toast manager, and
     * the throttle ids also serve as keys in lastShownAt.
     */
    private static final SystemToast.SystemToastId RESOURCE_PACK_BLOCKED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId CLIPBOARD_COPIED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId COMMAND_MENTIONS_NAME = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId BLOCKED_CHAT_COMMAND = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId WHISPER_BLOCKED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId SCREENSHOT_PRIVACY = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId SOUND_SPAM_THROTTLED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId PARTICLE_SPAM_THROTTLED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId TITLE_SPAM_THROTTLED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId ENTITY_BURST_THROTTLED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId EXPLOSION_SPAM_THROTTLED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId MAP_DATA_SPAM_THROTTLED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId SCREEN_SPAM_THROTTLED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId GAMEMODE_SPOOF_DETECTED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId SCOREBOARD_PHISHING = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId CHAT_MACRO_EXPLOIT = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId COOKIE_AUDIT_WIPED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId ENTITY_SPIKE_DETECTED = new SystemToast.SystemToastId();
    private static final SystemToast.SystemToastId MIXIN_APPLY_FAILED = new SystemToast.SystemToastId();

    /**
     * Holds only static members and is never instantiated.
     */
    private Toasts() {
    }

    /**
     * The host string goes into the body text exactly as the caller gives it, and the bell plays
     * before the toast is queued.
     */
    public static void showBlockedResourcePack(Minecraft minecraft, String host) {
        playAlertSound(minecraft);
        SystemToast.add(
                minecraft.gui.toastManager(),
                RESOURCE_PACK_BLOCKED,
                Component.literal("Liberty blocked a resource pack"),
                Component.literal("Server tried to push a pack from a local/private address (" + host + ")")
        );
    }

    public static void showClipboardCopied(Minecraft minecraft) {
        SystemToast.add(
                minecraft.gui.toastManager(),
                CLIPBOARD_COPIED,
                Component.literal("Clipboard updated"),
                Component.literal("A clicked chat link copied text to your clipboard")
        );
    }

    /**
     * The command text is appended after the colon as given, so the user sees the full command
     * that was stopped.
     */
    public static void showBlockedChatCommand(Minecraft minecraft, String command) {
        playAlertSound(minecraft);
        SystemToast.add(
                minecraft.gui.toastManager(),
                BLOCKED_CHAT_COMMAND,
                Component.literal("Liberty blocked a chat command"),
                Component.literal("A server-sent chat link tried to silently run: " + command)
        );
    }

    /**
     * No alert sound here, unlike the resource-pack and chat-command notices.
     */
    public static void showWhisperBlocked(Minecraft minecraft, String senderName) {
        SystemToast.add(
                minecraft.gui.toastManager(),
                WHISPER_BLOCKED,
                Component.literal("Liberty blocked a whisper"),
                Component.literal(senderName + " is not on your friend list")
        );
    }

    public static void showScreenshotPrivacyWarning(Minecraft minecraft) {
        SystemToast.add(
                minecraft.gui.toastManager(),
                SCREENSHOT_PRIVACY,
                Component.literal("Screenshot saved"),
                Component.literal("Check it for chat, coordinates, or other PII before sharing")
        );
    }

    public static void showCommandMentionsPlayerName(Minecraft minecraft) {
        SystemToast.add(
                minecraft.gui.toastManager(),
                COMMAND_MENTIONS_NAME,
                Component.literal("Streamer mode notice"),
                Component.literal("This command block's command contains your player name")
        );
    }

    /**
     * The kind label is placed into the shared throttle title, so "sound" yields "Liberty
     * throttled sound spam".
     */
    public static void showSoundSpamThrottled(Minecraft minecraft, int count) {
        showSpamThrottled(minecraft, SOUND_SPAM_THROTTLED, "sound", count);
    }

    public static void showParticleSpamThrottled(Minecraft minecraft, int count) {
        showSpamThrottled(minecraft, PARTICLE_SPAM_THROTTLED, "particle", count);
    }

    public static void showTitleSpamThrottled(Minecraft minecraft, int count) {
        showSpamThrottled(minecraft, TITLE_SPAM_THROTTLED, "title", count);
    }

    public static void showEntityBurstThrottled(Minecraft minecraft, int count) {
        // The kind label may contain spaces or hyphens, as in "entity spawn" and "screen-open",
        // because it is only inserted into text.
        showSpamThrottled(minecraft, ENTITY_BURST_THROTTLED, "entity spawn", count);
    }

    public static void showExplosionSpamThrottled(Minecraft minecraft, int count) {
        showSpamThrottled(minecraft, EXPLOSION_SPAM_THROTTLED, "explosion", count);
    }

    public static void showMapDataSpamThrottled(Minecraft minecraft, int count) {
        showSpamThrottled(minecraft, MAP_DATA_SPAM_THROTTLED, "map data", count);
    }

    public static void showScreenSpamThrottled(Minecraft minecraft, int count) {
        showSpamThrottled(minecraft, SCREEN_SPAM_THROTTLED, "screen-open", count);
    }

    public static void showGamemodeSpoofDetected(Minecraft minecraft, String playerName) {
        SystemToast.add(
                minecraft.gui.toastManager(),
                GAMEMODE_SPOOF_DETECTED,
                Component.literal("Possible gamemode spoof"),
                Component.literal(playerName + " is listed as Spectator but is acting like they're not")
        );
    }

    public static void showScoreboardPhishing(Minecraft minecraft) {
        SystemToast.add(
                minecraft.gui.toastManager(),
                SCOREBOARD_PHISHING,
                Component.literal("Suspicious scoreboard text"),
                Component.literal("This server's scoreboard title looks like a phishing/social-engineering attempt")
        );
    }

    public static void showCookieAuditWiped(Minecraft minecraft, String host) {
        SystemToast.add(
                minecraft.gui.toastManager(),
                COOKIE_AUDIT_WIPED,
                Component.literal("Cookie audit cleared"),
                Component.literal("Removed Liberty's local cookie history for " + host)
        );
    }

    /**
     * Unlike the throttle notices, this one is not rate-limited or gated by config, so every call
     * rings the bell and adds a toast.
     */
    public static void showEntitySpikeDetected(Minecraft minecraft, int count) {
        playAlertSound(minecraft);
        SystemToast.add(
                minecraft.gui.toastManager(),
                ENTITY_SPIKE_DETECTED,
                Component.literal("Entity count spike detected"),
                Component.literal(count + " entities appeared in a short time - possible lag machine")
        );
    }

    public static void showChatMacroExploit(Minecraft minecraft) {
        SystemToast.add(
                minecraft.gui.toastManager(),
                CHAT_MACRO_EXPLOIT,
                Component.literal("Liberty stripped hidden chat text"),
                Component.literal("A message contained invisible formatting/zero-width characters and was cleaned before display")
        );
    }

    /**
     * The count goes into the title, so failedCount 3 produces "Liberty: 3 protection(s) failed to
     * load"; the wording does not change for a count of 1.
     */
    public static void showMixinApplyFailed(Minecraft minecraft, int failedCount) {
        playAlertSound(minecraft);
        SystemToast.add(
                minecraft.gui.toastManager(),
                MIXIN_APPLY_FAILED,
                Component.literal("Liberty: " + failedCount + " protection(s) failed to load"),
                Component.literal("Run /liberty diag for details — some hooks may be off this session")
        );
    }

    /**
     * When no player is loaded, for example on the title screen, minecraft.player is null, so the
     * sound is skipped and the toast still shows silently.
     */
    private static void playAlertSound(Minecraft minecraft) {
        if (minecraft.player != null) {
            // Volume and pitch are both 1.0, the sound's default level.
            minecraft.player.playSound(SoundEvents.BELL_BLOCK, 1.0F, 1.0F);
        }
    }

    /**
     * Maps a throttle toast id to the System.nanoTime value of its last display. Only
     * showSpamThrottled writes to it, and it is called with seven distinct ids, so the map never
     * grows beyond seven entries.
     */
    private static final Map<SystemToast.SystemToastId, Long> lastShownAt = new HashMap<>();
    /**
     * 30_000_000_000 nanoseconds is 30 seconds.
     */
    private static final long MIN_REPEAT_INTERVAL_NANOS = 30_000_000_000L;

    /**
     * Produces a rate-limited throttle toast. It returns early when notifications are off or when
     * the same id was shown less than 30 seconds ago. Otherwise it records the time and shows the
     * toast.
     */
    private static void showSpamThrottled(Minecraft minecraft, SystemToast.SystemToastId id, String kind, int count) {
        // When the option is off, nothing is shown and no timestamp is recorded, so turning the
        // option back on allows the next notice right away.
        if (!LibertyConfigManager.get().notifySpamThrottled) {
            return;
        }
        // nanoTime is monotonic, so the gap is not affected by wall-clock changes, and comparing
        // the difference rather than raw values stays correct if the counter wraps.
        long now = System.nanoTime();
        Long last = lastShownAt.get(id);
        // If a toast was shown at 0 s, a call at 12 s is dropped and a call at 31 s shows. Dropped
        // calls do not update the timestamp, and their counts are discarded, not added to the next
        // toast.
        if (last != null && now - last < MIN_REPEAT_INTERVAL_NANOS) {
            return;
        }
        // The time is stored before the toast is added, so every call within the next 30 seconds
        // for this id is suppressed from this point on.
        lastShownAt.put(id, now);
        SystemToast.add(
                minecraft.gui.toastManager(),
                id,
                Component.literal("Liberty throttled " + kind + " spam"),
                Component.literal("Suppressed " + count + " repeated packets from the server")
        );
    }
}
