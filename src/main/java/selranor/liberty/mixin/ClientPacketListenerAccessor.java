package selranor.liberty.mixin;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@link ClientPacketListener}'s secure-chat check, needed for
 * the chat-signature trust indicator.
 */
@Mixin(ClientPacketListener.class)
public interface ClientPacketListenerAccessor {
    /**
     * Exposes the listener's non-public secure-chat check so the trust indicator can read it.
     */
    @Invoker("enforcesSecureChat")
    boolean liberty$enforcesSecureChat();
}
