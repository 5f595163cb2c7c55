package selranor.liberty.mixin;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ClientInformation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import selranor.liberty.config.LibertyConfigManager;

/**
 * Replaces the ClientInformation payload right before it is broadcast.
 * <p>
 * ClientInformation carries the player's locale, render-distance, chat
 * visibility, chat colors, model customization, main hand, text filtering,
 * the "listed in tab" bit and particle status. Equalizing the identifying
 * fields to the default baseline reduces the fingerprint a server can take.
 * <p>
 * Language, view distance, chat visibility, chat colors, model customisation
 * and main hand are taken from the defaults; text filtering, listing and
 * particle status are kept from the real settings.
 * <p>
 * Targets {@code broadcastClientInformation}
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerIdentityMixin {

    /**
     * Runs before the payload is sent. With the option off, the real settings go out unchanged.
     */
    @ModifyVariable(method = "broadcastClientInformation", at = @At("HEAD"), argsOnly = true, require = 0)
    private ClientInformation liberty$sanitizeClientInformation(ClientInformation information) {
        if (!LibertyConfigManager.get().sanitizeClientInformation) {
            return information;
        }
        
        // A fresh default instance is built on every call, so the baseline always follows the
        // game's defaults.
        ClientInformation baseline = ClientInformation.createDefault();
        // Argument order must match the ClientInformation constructor. The last three values stay
        // the player's own.
        return new ClientInformation(
                baseline.language(),
                baseline.viewDistance(),
                baseline.chatVisibility(),
                baseline.chatColors(),
                baseline.modelCustomisation(),
                baseline.mainHand(),
                information.textFilteringEnabled(),
                information.allowsListing(),
                information.particleStatus());
    }
}
