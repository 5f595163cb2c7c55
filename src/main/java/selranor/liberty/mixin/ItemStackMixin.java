package selranor.liberty.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.NameMasker;

/**
 * Masks the local player's real username inside item tooltip lines.
 *
 * <p>We inject at the return of {@link ItemStack#getTooltipLines} and mask each
 * line at the component level ({@link NameMasker#mask(Component, String, String)})
 * rather than string-replacing on {@code getString()}, which preserves colors,
 * formatting and component structure. The return value is only replaced when
 * at least one line changed.
 *
 * <p>Defensive: if {@code getTooltipLines} is renamed by a Minecraft update, we
 * prefer failing silently (no masking) to crashing during tooltip rendering.
 * {@code require = 0} on the injection reflects this.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
    /**
     * Runs at every return of getTooltipLines, after the full list is built, so lines from any
     * source get masked.
     */
    @Inject(
            method = "getTooltipLines",
            at = @At("RETURN"),
            cancellable = true,
            // Tolerance: if ItemStack.getTooltipLines changes signature, the
            // injection silently doesn't apply. Prefer not crashing over
            // covering every path.
            require = 0)
    private void liberty$maskTooltipLines(CallbackInfoReturnable<List<Component>> cir) {
        List<Component> lines = cir.getReturnValue();

        Minecraft mc = Minecraft.getInstance();
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.streamerModeActive || !cfg.streamerMaskChatMentions) {
            return;
        }
        if (mc.player == null) {
            return;
        }

        String realName = mc.player.getScoreboardName();
        String fakeName = cfg.streamerFakeName;
        // When both names are equal, masking would yield the same text, so the loop is skipped.
        if (realName.equals(fakeName)) {
            return; // nothing to mask
        }

        // Build a new list with masked components and track whether any line changed.
        List<Component> out = new ArrayList<>(lines.size());
        boolean changed = false;
        for (Component line : lines) {
            Component masked = NameMasker.mask(line, realName, fakeName);
            out.add(masked);
            // A change is detected by reference: a line counts as changed only when mask returns a
            // different object from the one it was given.
            if (masked != line) {
                changed = true;
            }
        }
        // When no line changed, the list vanilla built is returned as is.
        if (changed) {
            cir.setReturnValue(out);
        }
    }
}
