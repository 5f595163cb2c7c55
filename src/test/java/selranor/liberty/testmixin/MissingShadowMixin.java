package selranor.liberty.testmixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Cannot apply: its target has no field named {@code missing}. */
@Mixin(targets = "selranor.liberty.util.ShadowlessTarget")
public abstract class MissingShadowMixin {
    @Shadow private int missing;
}

/** Cannot apply either, but belongs to a config without Liberty's plugin. */
@Mixin(targets = "selranor.liberty.util.ShadowlessTarget$OtherMod")
abstract class OtherModMixin {
    @Shadow private int missing;
}
