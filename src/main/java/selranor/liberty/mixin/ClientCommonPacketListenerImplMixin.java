/*
 * Guards resource packs, server transfers and cookies in the client's common packet listener. A
 * resource pack push is first checked for a private or loopback host and declined on a match. A
 * required pack that passes can then be routed to a prompt, optionally labelled with a size
 * fetched off-thread. A transfer is cancelled into a confirmation screen; on approval the packet
 * is remembered in a field and replayed through handleTransfer, so the replay passes the check. A
 * later-ordered hook logs destinations, the cookie map given to the new transfer state can be
 * emptied, and stored cookie keys are recorded per server address.
 */
package selranor.liberty.mixin;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.resources.server.DownloadedPackSource;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.common.ClientboundStoreCookiePacket;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.AddressGuard;
import selranor.liberty.util.CookieAuditLog;
import selranor.liberty.util.LibertyEventLog;
import selranor.liberty.util.ResourcePackSizeProbe;
import selranor.liberty.util.Toasts;
import selranor.liberty.util.TransferLog;

@Mixin(ClientCommonPacketListenerImpl.class)
public abstract class ClientCommonPacketListenerImplMixin {

    @Shadow @Final protected Connection connection;
    @Shadow @Final protected Minecraft minecraft;
    /**
     * May be null when there is no server entry; the transfer log falls back to a placeholder and
     * the cookie audit is skipped.
     */
    @Shadow @Final protected @Nullable ServerData serverData;

    /** Declines resource packs hosted on private or loopback addresses. */
    @Inject(method = "handleResourcePackPush",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/network/PacketProcessor;)V",
                     shift = At.Shift.AFTER),
            cancellable = true,
            require = 0)
    private void liberty$sandboxResourcePackPush(ClientboundResourcePackPushPacket packet, CallbackInfo ci) {
        // Injecting after ensureRunningOnSameThread means this check runs on the client thread,
        // not on the network thread that first received the packet.
        LibertyConfig cfg = LibertyConfigManager.get();
        if (!cfg.enableSsrfSandbox) return;
        // A URL without a parsable host is left to the normal path, which cannot download it.
        String host = AddressGuard.extractHost(packet.url());
        if (host == null) return;
        if (AddressGuard.isPrivateOrLoopback(host)) {
            // The decline reuses the packet's id, so the server receives a refusal for that exact
            // pack. Cancelling afterwards keeps the pushPack call, and with it the prompt
            // redirect, from ever being reached.
            connection.send(new ServerboundResourcePackPacket(packet.id(), ServerboundResourcePackPacket.Action.DECLINED));
            Toasts.showBlockedResourcePack(minecraft, host);
            LibertyEventLog.alert("SSRF Blocked", "Resource pack from private address: " + host);
            ci.cancel();
        }
    }

    /**
     * Always-Prompt resource pack. Replaces the pushPack call with a prompt
     * screen for required packs.
     */
    @Redirect(method = "handleResourcePackPush",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/client/resources/server/DownloadedPackSource;pushPack(Ljava/util/UUID;Ljava/net/URL;Ljava/lang/String;)V"),
              require = 0)
    private void liberty$forcePromptOnRequiredPack(DownloadedPackSource source, UUID id, URL url, @Nullable String hash, ClientboundResourcePackPushPacket packet) {
        // Only required packs are rerouted, and only when the setting is on; optional packs, or
        // all packs with the setting off, take the normal pushPack call with the same arguments.
        boolean forcePrompt = packet.required() && LibertyConfigManager.get().alwaysPromptResourcePacks;
        if (!forcePrompt) {
            source.pushPack(id, url, hash);
            return;
        }
        // An absent server prompt text becomes null, which the size-label path treats as having no
        // base text.
        liberty$showPromptWithSizeLabel(id, url, hash, packet.prompt().orElse(null));
    }

    /**
     * Resource Pack Size prompt label - probes the download URL off-thread
     * and includes the size in the prompt text
     */
    private void liberty$showPromptWithSizeLabel(UUID id, URL url, @Nullable String hash, @Nullable Component basePrompt) {
        if (!LibertyConfigManager.get().showResourcePackSize) {
            // With size display off, the prompt screen is built and shown at once, always flagged
            // as required.
            minecraft.gui.setScreen(liberty$addOrUpdatePackPrompt(id, url, hash, true, basePrompt));
            return;
        }
        
        // The probe runs on the default async pool so a slow request does not stall the game. Its
        // label is handed back to the client thread through minecraft.execute before any screen is
        // touched.
        CompletableFuture.supplyAsync(() -> ResourcePackSizeProbe.fetchSizeLabel(url)).thenAccept((label) -> minecraft.execute(() -> {
            // If the connection dropped while the probe ran, no prompt is opened for a session
            // that no longer exists.
            if (!connection.isConnected()) return;
            
            Component sizeLine = Component.literal("Pack size: " + label);
            // With server text "Accept pack?", the prompt becomes "Accept pack?" on one line and
            // "Pack size: <label>" on the next; with no server text, only the size line is shown.
            Component prompt = basePrompt == null ? sizeLine : basePrompt.copy().append(CommonComponents.NEW_LINE).append(sizeLine);
            minecraft.gui.setScreen(liberty$addOrUpdatePackPrompt(id, url, hash, true, prompt));
        }));
    }

    /**
     * Calls the listener's own addOrUpdatePackPrompt, which returns the prompt screen that is then
     * shown in place of the direct push.
     */
    @Invoker("addOrUpdatePackPrompt")
    abstract Screen liberty$addOrUpdatePackPrompt(UUID id, URL url, @Nullable String hash, boolean required, @Nullable Component prompt);

    @Shadow protected boolean isTransferring;

    /** Defer server transfer if confirmation is active. */
    @Inject(method = "handleTransfer",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/network/PacketProcessor;)V",
                     shift = At.Shift.AFTER),
            cancellable = true,
            order = 900,
            require = 0)
    private void liberty$confirmTransfer(ClientboundTransferPacket packet, CallbackInfo ci) {
        if (!LibertyConfigManager.get().confirmServerTransfers) return;
        // The approved packet is matched by reference, not by value: the callback stores it just
        // before replaying, so only that replay passes. The field is cleared at once, so a later
        // packet with the same destination is prompted again.
        if (packet == liberty$approvedTransfer) {
            liberty$approvedTransfer = null;
            return;
        }
        
        ci.cancel();
        isTransferring = false;
        // The screen open when the request arrived is captured here so that declining restores it
        // instead of leaving the prompt up.
        Screen previousScreen = minecraft.gui.screen();
        minecraft.gui.setScreen(new ConfirmScreen(accepted -> {
            if (accepted) {
                liberty$approvedTransfer = packet;
                // Re-enters handleTransfer from the prompt callback; the confirmation hook sees
                // the stored packet and lets the transfer proceed.
                handleTransfer(packet);
            } else {
                minecraft.gui.setScreen(previousScreen);
            }
        }, Component.literal("Server Transfer Request"), Component.literal("This server wants to transfer you to " + packet.host() + ":" + packet.port() + ". Accept the transfer?")));
    }

    @Unique private ClientboundTransferPacket liberty$approvedTransfer;

    /** Log transfer destination. */
    @Inject(method = "handleTransfer",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/network/PacketProcessor;)V",
                     shift = At.Shift.AFTER),
            order = 1100,
            require = 0)
    private void liberty$logTransfer(ClientboundTransferPacket packet, CallbackInfo ci) {
        // Ordered after the confirmation hook (1100 against 900), so a transfer cancelled for the
        // prompt returns before reaching this point; only a transfer that goes ahead, including
        // the approved replay, is logged.
        if (!LibertyConfigManager.get().logServerTransfers) return;
        String sourceHost = serverData != null ? serverData.ip : "unknown";
        // The destination is recorded as host and port joined by a colon, next to the current
        // server's address.
        TransferLog.append(sourceHost, packet.host() + ":" + packet.port());
    }

    /** Re-runs a transfer once the user has approved it. */
    @Shadow
    public abstract void handleTransfer(ClientboundTransferPacket packet);

    /** Replaces the cookie map with an empty one to isolate cross-server cookie storage. */
    @ModifyArg(method = "handleTransfer",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/client/multiplayer/TransferState;<init>(Ljava/util/Map;Ljava/util/Map;Z)V"),
               index = 0,
               require = 0)
    private Map<Identifier, byte[]> liberty$sandboxCookiesOnTransfer(
            Map<Identifier, byte[]> cookies) {
        // Argument 0 of the TransferState constructor is the cookie map. A fresh empty map means
        // the destination server starts with none of the cookies gathered here, while the original
        // map object is left unchanged.
        return LibertyConfigManager.get().sandboxServerCookies ? new HashMap<>() : cookies;
    }

    /** Cookie Audit. */
    @Inject(method = "handleStoreCookie", at = @At("TAIL"), require = 0)
    private void liberty$auditStoredCookie(ClientboundStoreCookiePacket packet, CallbackInfo ci) {
        if (!LibertyConfigManager.get().auditServerCookies) return;
        if (serverData == null) return;
        // Runs at TAIL, after the normal handling has finished; only the server address and the
        // cookie key's identifier are recorded, never the cookie bytes.
        CookieAuditLog.record(serverData.ip, packet.key().toString());
    }
}
