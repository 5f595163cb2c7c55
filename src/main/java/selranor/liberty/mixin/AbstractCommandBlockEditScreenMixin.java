/*
 * Watches the command text in a command block edit screen and shows one toast per open screen when
 * that text mentions the local player's scoreboard name, but only while streamer mode and command
 * block warnings are both on.
 */
package selranor.liberty.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.NameMasker;
import selranor.liberty.util.Toasts;

@Mixin(AbstractCommandBlockEditScreen.class)
public abstract class AbstractCommandBlockEditScreenMixin {
    @Shadow
    protected EditBox commandEdit;

    /**
     * A per-screen flag, set once the toast has shown and never cleared. Later ticks on the same
     * screen do not repeat the toast even if the name is deleted and typed again, while a newly
     * opened screen starts at false.
     */
    @Unique
    private boolean liberty$warnedNameMention;

    /**
     * Checked at the end of every tick, so text changed since the previous tick is caught.
     */
    @Inject(method = "tick", at = @At("TAIL"), require = 0)
    private void liberty$warnOnCommandNameMention(CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        LibertyConfig config = LibertyConfigManager.get();
        if (liberty$warnedNameMention) return;
        if (minecraft.player == null) return;
        if (!config.streamerModeActive || !config.streamerWarnCommandBlocks) return;

        if (NameMasker.mentions(commandEdit.getValue(), minecraft.player.getScoreboardName())) {
            liberty$warnedNameMention = true;
            Toasts.showCommandMentionsPlayerName(minecraft);
        }
    }
}
