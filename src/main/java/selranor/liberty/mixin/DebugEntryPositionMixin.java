package selranor.liberty.mixin;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.components.debug.DebugEntryPosition;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

/**
 * Hides the "XYZ / Block / Chunk / Facing" lines of the F3 position group
 * when {@link LibertyConfig#streamerMaskF3} is set.
 *
 * <p>The position entry writes its lines via
 * {@code DebugScreenDisplayer.addToGroup(Identifier, Collection<String>)}; we
 * replace the collection argument of that call with a masked one. When
 * {@link LibertyConfig#streamerMaskF3ShowY} is set, the Y coordinate and the
 * fifth line are kept.
 */
@Mixin(DebugEntryPosition.class)
public abstract class DebugEntryPositionMixin {
    /**
     * index = 1 swaps only the Collection argument, and the group Identifier passes through. With
     * no ordinal, every matching addToGroup call in display is affected.
     */
    @ModifyArg(
            method = "display",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/client/"
                                            + "gui/components/"
                                            + "debug/"
                                            + "DebugScreenDisplayer;addToGroup(Lnet/minecraft/resources/"
                                            + "Identifier;Ljava/util/Collection;)V"),
            index = 1,
            require = 0)
    private Collection<String> liberty$maskPosition(Identifier group, Collection<String> lines) {
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.streamerModeActive || !cfg.streamerMaskF3) {
            return lines;
        }
        if (cfg.streamerMaskF3ShowY) {
            String[] arr = lines.toArray(new String[0]);
            // If there are fewer than five lines, or the first line does not match the XYZ
            // pattern, this falls through to hiding everything.
            if (arr.length >= 5) {
                String first = arr[0];
                // Only the middle number is kept. For example, "XYZ: 12.5 / 64.0 / -3.2" becomes
                // "Y: 64.0". replaceFirst returns equal text when nothing matches, which the check
                // below catches.
                String replacedY = first.replaceFirst("XYZ: [\\d.-]+ / ([\\d.-]+) / [\\d.-]+", "Y: $1");
                if (!replacedY.equals(first)) {
                    return List.of(replacedY, arr[4]);
                }
            }
        }
        // One line replaces the whole group.
        return List.of("XYZ / Block / Chunk / Facing: hidden (streamer mode)");
    }
}
