// Stand-in for Minecraft's TelemetryEventSender.
package net.minecraft.client.telemetry;

@FunctionalInterface
public interface TelemetryEventSender {
    TelemetryEventSender DISABLED = event -> { };

    /**
     * Events are plain strings here, whereas the game's send takes an event type and a
     * property-builder callback.
     */
    void send(String event);
}
