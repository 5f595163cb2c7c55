package selranor.liberty.mixin;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

/**
 * Enforces {@link LibertyConfig#blockPrivateAutocomplete}.
 *
 * <p>{@code updateCommandInfo} runs when the chat input changes. Whenever the
 * input starts with the configured {@link LibertyConfig#autocompletePrefix},
 * we cancel the method outright so no suggestions are computed for it.
 *
 * <p>The second injection patches {@code sortSuggestions} to drop any suggestion
 * whose text matches the player's own real scoreboard name when Streamer Mode's
 * "Mask Chat Mentions" is active, so the real name does not show up in the
 * autocomplete popup.
 *
 * <p>Granular: only blocks when both the toggle is on AND the current input
 * starts with the configured prefix; all other autocomplete behaviour is
 * untouched.
 */
@Mixin(CommandSuggestions.class)
public abstract class CommandSuggestionsMixin {
    @Shadow @Final private EditBox input;

    /**
     * Cancelling at HEAD skips the whole update, so no suggestions are computed while the input
     * starts with the prefix. Any other input runs as in vanilla.
     */
    @Inject(method = "updateCommandInfo", at = @At("HEAD"), cancellable = true,
            require = 0)
    private void liberty$blockPrivateAutocomplete(CallbackInfo ci) {
        LibertyConfig cfg = LibertyConfigManager.get();
        String prefix = cfg.autocompletePrefix;
        // An empty prefix is excluded because every string starts with "". Without this check, all
        // autocomplete would be blocked.
        if (cfg.blockPrivateAutocomplete
                && !prefix.isEmpty()
                && this.input.getValue().startsWith(prefix)) {
            ci.cancel();
        }
    }

    /**
     * This runs on the finished sorted list. Replacing it changes which suggestions the popup
     * offers.
     */
    @Inject(
            method = "sortSuggestions",
            at = @At("RETURN"),
            cancellable = true,
            require = 0)
    private void liberty$hideOwnNameSuggestion(Suggestions suggestions,
            CallbackInfoReturnable<List<Suggestion>> cir) {
        Minecraft mc = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.streamerModeActive || !cfg.streamerMaskChatMentions) {
            return;
        }
        if (mc.player == null) {
            return;
        }
        String realName = mc.player.getScoreboardName();
        // The match ignores case, so "Steve" and "steve" are both dropped. A new list is built and
        // the returned list itself is not modified.
        List<Suggestion> filtered = cir.getReturnValue().stream()
                .filter(s -> !realName.equalsIgnoreCase(s.getText()))
                .collect(Collectors.toList());
        cir.setReturnValue(filtered);
    }
}
