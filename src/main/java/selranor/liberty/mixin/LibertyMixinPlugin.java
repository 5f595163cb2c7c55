package selranor.liberty.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

import selranor.liberty.util.MixinApplianceTracker;

/**
 * Feeds MixinApplianceTracker. A mixin counts as attempted only once its target class loads
 * (preApply) or Mixin reports an error for it, so a target not yet loaded is never listed as
 * failed; postApply marks it applied. The error handler sees every mod's mixins and counts only
 * those of a config whose plugin is this one.
 */
public final class LibertyMixinPlugin implements IMixinConfigPlugin, IMixinErrorHandler {

    @Override
    public void onLoad(String mixinPackage) {
        Mixins.registerErrorHandlerClass(LibertyMixinPlugin.class.getName());
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        MixinApplianceTracker.attempted(mixinClassName);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        MixinApplianceTracker.applied(mixinClassName);
    }

    @Override
    public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
        if (config.getPlugin() instanceof LibertyMixinPlugin) MixinApplianceTracker.attempted(mixin.getClassName());
        return action;
    }

    @Override
    public ErrorAction onApplyError(String targetClassName, Throwable th, IMixinInfo mixin, ErrorAction action) {
        if (mixin.getConfig().getPlugin() instanceof LibertyMixinPlugin) MixinApplianceTracker.attempted(mixin.getClassName());
        return action;
    }
}
