package selranor.liberty.mixin;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.AddressResolver;
import selranor.liberty.util.CookieAuditLog;
import selranor.liberty.util.Toasts;

/**
 * Extends the multiplayer server list entries with DNS resolution,
 * gates the automatic status ping, and adds a right-click inspector panel.
 *
 * <ul>
 *   <li><b>Server IP resolution.</b> The first time an entry's status is
 *       refreshed, resolve the server's hostname to its IP on a background
 *       thread and show it in the players tooltip.</li>
 *   <li><b>Streamer-mode privacy.</b> While Streamer Mode's
 *       {@link LibertyConfig#streamerMaskServerList} is on, drop the
 *       "online players" tooltip.</li>
 *   <li><b>On-demand ping.</b> If {@link LibertyConfig#onDemandServerPing} is
 *       on, the status ping is only submitted while the row is hovered.</li>
 *   <li><b>Server info inspector.</b> Right-click an entry to see address,
 *       resolved IP, MOTD, version, and the {@link CookieAuditLog} footprint,
 *       with a one-click wipe that targets exactly this server's entry.</li>
 * </ul>
 */
@Mixin(targets = "net.minecraft.client.gui.screens.multiplayer.ServerSelectionList$OnlineServerEntry")
public abstract class OnlineServerEntryMixin {
    /**
     * Set to null to hide the players tooltip. When the resolved IP is added, it is replaced with
     * a fresh list.
     */
    @Shadow
    private @Nullable List<Component> onlinePlayersTooltip;

    @Shadow
    private @Final ServerData serverData;

    @Shadow
    private @Final Minecraft minecraft;

    @Unique
    private @Nullable String liberty$resolvedIp;

    /**
     * Set once and never reset, so each entry starts at most one lookup.
     */
    @Unique
    private boolean liberty$resolveStarted;

    @Shadow
    protected abstract void refreshStatus();

    /**
     * Runs after vanilla has finished refreshing, so changes here are what gets shown.
     */
    @Inject(method = "refreshStatus", at = @At("TAIL"), require = 0)
    private void liberty$maskServerListPrivacy(CallbackInfo ci) {
        LibertyConfig cfg = LibertyConfigManager.get();
        // Privacy first: while Streamer Mode masks the server list, the player
        // count tooltip stays off.
        if (cfg.streamerModeActive && cfg.streamerMaskServerList) {
            // This returns before any lookup is started, so no resolution happens while the list
            // is masked.
            onlinePlayersTooltip = null;
            return;
        }
        if (!cfg.showResolvedServerIp) {
            return;
        }
        // Resolve once; the callback refreshes the entry again with the result and adds the line.
        if (!liberty$resolveStarted) {
            // The flag is set before the async call. Because of this, the refreshStatus fired by
            // the callback, and any other refresh, starts no second lookup. The callback may run
            // at once, inside this call, when the lookup has already finished.
            liberty$resolveStarted = true;
            // Only the parsed host goes to the resolver, not the full stored address string.
            String host = ServerAddress.parseString(serverData.ip).getHost();
            CompletableFuture.supplyAsync(() -> AddressResolver.resolveHost(host))
                    .thenAccept(resolved -> minecraft.execute(() -> {
                        liberty$resolvedIp = resolved;
                        refreshStatus();
                    }));
            return;
        }
        // The IP stays null until the lookup finishes, and also when the lookup yields null. In
        // either case no line is added.
        if (liberty$resolvedIp == null) {
            return;
        }
        // A new list is built from the current tooltip instead of appending to the existing one.
        List<Component> tooltip =
                onlinePlayersTooltip != null ? new ArrayList<>(onlinePlayersTooltip) : new ArrayList<>();
        tooltip.add(Component.literal("Resolves to: " + liberty$resolvedIp));
        onlinePlayersTooltip = tooltip;
    }

    /**
     * Every submit call in extractContent goes through here. The hovered flag comes from the
     * render method's own arguments.
     */
    @Redirect(
            method = "extractContent",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Ljava/util/concurrent/ThreadPoolExecutor;submit(Ljava/lang/Runnable;)Ljava/util/concurrent/Future;"),
            require = 0)
    private Future<?> liberty$onlyPingWhenHovered(
            ThreadPoolExecutor executor,
            Runnable task,
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            boolean hovered,
            float delta) {
        // When on-demand ping is on and the row isn't hovered, the ping
        // submission is dropped entirely.
        if (!LibertyConfigManager.get().onDemandServerPing || hovered) {
            // When the toggle is off or the row is hovered, the ping is submitted as vanilla
            // would.
            return executor.submit(task);
        }
        // Otherwise nothing is submitted and null is returned in place of a Future.
        return null;
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, require = 0)
    private void liberty$openServerInfoPanel(MouseButtonEvent event, boolean doubleClicked,
            CallbackInfoReturnable<Boolean> cir) {
        // Button 1 is the right mouse button. Left clicks, and all clicks while the inspector is
        // off, fall through to vanilla.
        if (!LibertyConfigManager.get().enableServerInfoInspector || event.button() != 1) {
            return; // right click only, while enabled
        }
        Minecraft mc = Minecraft.getInstance();
        // The current screen is saved so that either dialog button returns to it.
        Screen previous = mc.gui.screen();
        String host = serverData.ip;
        // The audit log is read and wiped by the unparsed address string, not by the host used for
        // resolution.
        CookieAuditLog.Entry audit = CookieAuditLog.get(host);
        Component message = Component.literal("Address: " + host)
                .append(CommonComponents.NEW_LINE)
                .append(Component.literal(
                        "Resolves to: " + (liberty$resolvedIp != null ? liberty$resolvedIp : "not resolved yet")))
                .append(CommonComponents.NEW_LINE)
                .append(Component.literal("MOTD: " + serverData.motd.getString()))
                .append(CommonComponents.NEW_LINE)
                .append(Component.literal(
                        "Version: " + serverData.version.getString()
                                + " (protocol " + serverData.protocol + ")"))
                .append(CommonComponents.NEW_LINE)
                .append(Component.literal(
                        audit != null
                                ? "Cookies recorded: " + audit.keys().size() + " key(s),"
                                + " last seen "
                                + Instant.ofEpochMilli(audit.lastSeenMillis())
                                : "Cookies recorded: none"));
        BooleanConsumer callback = wipeCookies -> {
            // Wiping is skipped when no audit entry existed, so no toast appears for a server with
            // nothing recorded.
            if (wipeCookies && audit != null) {
                CookieAuditLog.wipe(host);
                Toasts.showCookieAuditWiped(mc, host);
            }
            mc.gui.setScreen(previous);
        };
        mc.gui.setScreen(new ConfirmScreen(
                callback,
                Component.literal(serverData.name),
                message,
                Component.literal("Wipe Cookie Audit"),
                Component.literal("Close")));
        // Returning true marks the click as handled. Because the injection is cancellable, the
        // vanilla click handling does not run.
        cir.setReturnValue(true);
    }
}
