/*
 * Makes every bedrock block state render with another block's model while bedrock hiding is on. It
 * intercepts model lookups on this model set and answers bedrock requests from the same
 * modelByState map, using the chosen block's default state. LibertyConfigManager reloads chunks
 * when these settings change.
 */
package selranor.liberty.mixin;

import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

@Mixin(BlockStateModelSet.class)
public class BlockStateModelSetMixin {
    @Shadow
    private Map<BlockState, BlockStateModel> modelByState;

    /**
     * Injecting at HEAD with cancellable means that setting a return value skips the normal
     * lookup.
     */
    @Inject(method = "get", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$blockBedrockTexture(BlockState state, CallbackInfoReturnable<BlockStateModel> cir) {
        LibertyConfig config = LibertyConfigManager.get();
        if (!config.blockBedrockTexture) return;

        if (!state.is(Blocks.BEDROCK)) return;

        Map<BlockState, BlockStateModel> cache = this.modelByState;
        if (cache == null) return;

        // Falls back to deepslate when the configured block is missing or unknown.
        BlockState replacementState = Blocks.DEEPSLATE.defaultBlockState();
        String hidingId = config.bedrockHidingBlock;
        if (hidingId != null && !hidingId.isBlank()) {
            Identifier loc = Identifier.tryParse(hidingId);
            if (loc != null) {
                // An unknown id resolves to air, and air itself is refused as well, so both keep
                // the deepslate default. For example, "minecraft:stone" gives stone, while a
                // string that tryParse rejects yields null and also keeps deepslate.
                var block = BuiltInRegistries.BLOCK.get(loc)
                        .map(ref -> ref.value())
                        .orElse(Blocks.AIR);
                if (block != null && block != Blocks.AIR) {
                    replacementState = block.defaultBlockState();
                }
            }
        }

        // If the map has no model for the replacement state, the original bedrock lookup goes
        // ahead unchanged.
        BlockStateModel replacementModel = cache.get(replacementState);
        if (replacementModel != null) {
            cir.setReturnValue(replacementModel);
        }
    }
}
