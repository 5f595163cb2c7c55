/*
 * When telemetry is disabled in config, hands out the DISABLED event sender in place of the real
 * one and skips the original factory method.
 */
package selranor.liberty.mixin;

import net.minecraft.client.telemetry.ClientTelemetryManager;
import net.minecraft.client.telemetry.TelemetryEventSender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfigManager;

@Mixin(ClientTelemetryManager.class)
public abstract class TelemetryManagerMixin {
    @Inject(method = "createEventSender", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$hardKillTelemetry(CallbackInfoReturnable<TelemetryEventSender> cir) {
        // The flag is read each time a sender is created, so a change affects senders created
        // afterwards, not ones already handed out.
        if (LibertyConfigManager.get().disableTelemetry) {
            cir.setReturnValue(TelemetryEventSender.DISABLED);
        }
    }
}
