package selranor.liberty.mixin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.LibertyEventLog;
import selranor.liberty.util.Toasts;

/**
 * Gamemode spoof detection.
 *
 * <p>Hooks the packet handlers right after the thread check, before the rest
 * of the packet is handled.
 *
 * <p>The approach: on each damage-animation or animate packet, check whether
 * the acting entity's {@link PlayerInfo} entry says Spectator mode. Spectators
 * do not swing or get hurt, so such a player is reported once.
 *
 * <p>Injection points:
 * <ul>
 *   <li>{@link ClientboundAnimatePacket}: fires on swing (action 0) and critical
 *       hit (action 4).</li>
 *   <li>{@link ClientboundHurtAnimationPacket}: fires when any entity takes damage,
 *       including hits that don't go through {@code handleAnimate}.</li>
 * </ul>
 *
 * <p>All detection is guarded by {@code detectGamemodeSpoof} in the config.
 */
@Mixin(ClientPacketListener.class)
public abstract class GamemodeSpoofDetectionMixin {
    @Shadow
    @Final
    private Map<UUID, PlayerInfo> playerInfoMap;

    @Shadow
    private @Nullable ClientLevel level;

    /**
     * Holds players already reported. Entries are only ever added here, so each UUID is reported
     * at most once for the life of this listener.
     */
    @Unique
    private final Set<UUID> liberty$warnedGamemodeSpoof = new HashSet<>();

    // Fires when any entity swings (action 0) or critical-hits (action 4).
    @Inject(
            method = "handleAnimate",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/PacketUtils;"
                            + "ensureRunningOnSameThread(Lnet/minecraft/network/protocol/"
                            + "Packet;"
                            + "Lnet/minecraft/network/PacketListener;"
                            + "Lnet/minecraft/network/PacketProcessor;)V",
                    shift = At.Shift.AFTER),
            require = 0)
    private void liberty$detectAnimateSpoof(ClientboundAnimatePacket packet, CallbackInfo ci) {
        // Other animate actions return here. Only a main-hand swing or a critical hit counts as
        // acting.
        int action = packet.getAction();
        if (action != ClientboundAnimatePacket.SWING_MAIN_HAND && action != ClientboundAnimatePacket.CRITICAL_HIT) {
            return;
        }
        liberty$checkGamemodeSpoof(packet.getId());
    }

    // Fires when any entity takes damage, covering hits that arrive without a
    // preceding swing packet.
    @Inject(
            method = "handleHurtAnimation",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/PacketUtils;"
                            + "ensureRunningOnSameThread(Lnet/minecraft/network/protocol/"
                            + "Packet;"
                            + "Lnet/minecraft/network/PacketListener;"
                            + "Lnet/minecraft/network/PacketProcessor;)V",
                    shift = At.Shift.AFTER),
            require = 0)
    private void liberty$detectHurtAnimationSpoof(ClientboundHurtAnimationPacket packet, CallbackInfo ci) {
        // Every hurt entity is passed on, and the Player check below drops non-players.
        liberty$checkGamemodeSpoof(packet.id());
    }

    @Unique
    private void liberty$checkGamemodeSpoof(int entityId) {
        if (!LibertyConfigManager.get().detectGamemodeSpoof) {
            return;
        }
        // level is null before a world is joined, and an id unknown to the level yields no entity.
        Entity entity = level != null ? level.getEntity(entityId) : null;
        if (!(entity instanceof Player attacker)) {
            return;
        }
        UUID uuid = attacker.getUUID();
        PlayerInfo info = playerInfoMap.get(uuid);
        // A player without a tab-list entry has no listed game mode to compare against, so it is
        // skipped.
        if (info == null) {
            return;
        }
        // Only a listed Spectator is suspicious, since swinging or being hurt is normal in every
        // other mode.
        if (info.getGameMode() == GameType.SPECTATOR) {
            // add returns false for an already-warned UUID. This means the stat, toast and log
            // entry fire only on the first detection.
            if (liberty$warnedGamemodeSpoof.add(uuid)) {
                LibertyConfigManager.getStats().gamemodeSpoofs.incrementAndGet();
                Toasts.showGamemodeSpoofDetected(Minecraft.getInstance(), info.getProfile().name());
                LibertyEventLog.alert(
                        "Gamemode Spoof",
                        info.getProfile().name() + " listed as Spectator but acts otherwise");
            }
        }
    }
}
