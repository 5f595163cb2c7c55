/*
 * Collapses boss bars that share a displayed name into a single bar for drawing while
 * collapseBossBarSpam is on.
 */
package selranor.liberty.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import selranor.liberty.config.LibertyConfigManager;

@Mixin(BossHealthOverlay.class)
public abstract class BossHealthOverlayMixin {
    /**
     * Replaces the collection that extractRenderState gets from Map.values(), so only what is
     * drawn changes; the overlay's own map of events is never modified.
     */
    @ModifyExpressionValue(
            method = "extractRenderState",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;values()Ljava/util/Collection;"),
            require = 0
    )
    private Collection<LerpingBossEvent> liberty$collapseDuplicateBossBars(Collection<LerpingBossEvent> events) {
        if (!LibertyConfigManager.get().collapseBossBarSpam) {
            return events;
        }

        // Group bars by their displayed name, keeping the original order.
        Map<String, List<LerpingBossEvent>> byName = new LinkedHashMap<>();
        for (LerpingBossEvent event : events) {
            // Names are compared by their plain string, so bars with the same text but different
            // styling merge.
            byName.computeIfAbsent(event.getName().getString(), unused -> new ArrayList<>()).add(event);
        }

        List<LerpingBossEvent> collapsed = new ArrayList<>();
        for (List<LerpingBossEvent> group : byName.values()) {
            LerpingBossEvent first = group.get(0);
            if (group.size() == 1) {
                collapsed.add(first);
                continue;
            }

            // A group with duplicates becomes one new event built from its first member, taking
            // its progress, colour and flags plus a count suffix: three bars all named Wither
            // become one "Wither (x3)". copy() leaves the first bar's own name unchanged.
            Component label = first.getName().copy().append(" (x" + group.size() + ")");
            collapsed.add(new LerpingBossEvent(first.getId(), label, first.getProgress(), first.getColor(),
                    first.getOverlay(), first.shouldDarkenScreen(), first.shouldPlayBossMusic(),
                    first.shouldCreateWorldFog()));
        }

        return collapsed;
    }
}
