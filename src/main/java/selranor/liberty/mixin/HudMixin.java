package selranor.liberty.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerScoreEntry;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.LibertyEventLog;
import selranor.liberty.util.NameMasker;
import selranor.liberty.util.PhishingDetector;
import selranor.liberty.util.Toasts;

/**
 * Scoreboard name masking + scoreboard phishing detection.
 *
 * <p>The sidebar entry names are produced by {@code entry.ownerName()} inside a
 * lambda of {@code displayScoreboardSidebar}; we redirect that
 * {@link PlayerScoreEntry#ownerName()} call inside the synthetic lambda method.
 *
 * <p>The target is best-effort: if the call site cannot be found, the redirect
 * simply won't apply and the vanilla name is used.
 */
@Mixin(Hud.class)
public abstract class HudMixin {
    /**
     * Only the most recent flagged title is remembered. A title that stays the same alerts once,
     * but alternating titles A, B, A alert three times.
     */
    @Unique
    private @Nullable String liberty$lastPhishingWarnedText;

    // Target the synthetic lambda that maps a PlayerScoreEntry to its displayed name.
    @Redirect(method = "lambda$displayScoreboardSidebar$1", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/scores/PlayerScoreEntry;"
                    + "ownerName()Lnet/minecraft/network/chat/Component;"),
            // Tolerance: the synthetic lambda method name may drift across
            // Minecraft updates. If the target isn't found, the redirect simply
            // doesn't apply and the vanilla scoreboard name renders as-is.
            require = 0)
    private Component liberty$maskScoreboardName(PlayerScoreEntry entry) {
        // The vanilla name is fetched first so that every early return shows exactly what vanilla
        // would.
        Component original = entry.ownerName();
        Minecraft mc = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.streamerModeActive || !cfg.streamerMaskHud) {
            return original;
        }
        if (mc.player == null) {
            return original;
        }

        // Replace the entry only when it belongs to the local player.
        String entryName = entry.owner();
        String localName = mc.player.getScoreboardName();
        String localDisplay = mc.player.getName().getString();
        // An entry matching either the scoreboard name or the display-name string is replaced. Any
        // other entry keeps its vanilla name.
        if (entryName.equals(localName) || entryName.equals(localDisplay)) {
            return Component.literal(cfg.streamerFakeName);
        }
        return original;
    }

    // Masks the objective title and flags it when it looks like phishing; the
    // alert and toast fire once per distinct title.
    @ModifyVariable(
            method = "displayScoreboardSidebar",
            at = @At(value = "STORE", ordinal = 0),
            // Tolerance: same rationale as liberty$maskScoreboardName above.
            require = 0)
    private Component liberty$maskAndFlagScoreboardName(Component objectiveDisplayName) {
        // Takes the first Component local stored in displayScoreboardSidebar. It runs each time
        // the sidebar is drawn, so the work here repeats every frame.
        Minecraft mc = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        Component name = objectiveDisplayName;
        if (cfg.streamerModeActive && cfg.streamerMaskHud && mc.player != null) {
            // The title may contain the local player's name — mask it as a safety net.
            name = NameMasker.mask(name, mc.player.getScoreboardName(), cfg.streamerFakeName);
        }
        // The scan runs after masking, so while masking is on, the remembered and logged title
        // does not carry the real name.
        if (cfg.flagScoreboardPhishing) {
            String text = name.getString();
            if (PhishingDetector.scanSocialEngineeringText(text) != null) {
                // Only the stat, log and toast are deduplicated. The red marker below is applied
                // on every draw of a flagged title.
                if (!text.equals(liberty$lastPhishingWarnedText)) {
                    liberty$lastPhishingWarnedText = text;
                    LibertyConfigManager.getStats().phishingFlagged.incrementAndGet();
                    LibertyEventLog.alert("Scoreboard Phishing", "Scoreboard title flagged: \"" + text + "\"");
                    Toasts.showScoreboardPhishing(Minecraft.getInstance());
                }
                // Overlay a red-prefix marker on the original text.
                name = Component.literal("\u26A0 ").withStyle(ChatFormatting.RED).append(name.copy().withStyle(ChatFormatting.RED));
            }
        }
        return name;
    }
}
