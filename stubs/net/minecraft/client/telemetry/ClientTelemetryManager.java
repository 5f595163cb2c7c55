// Stand-in for Minecraft's ClientTelemetryManager: its sender prints each event it would send.
package net.minecraft.client.telemetry;

public class ClientTelemetryManager {
    public TelemetryEventSender getOutsideSessionSender() {
        return createEventSender();
    }

    private TelemetryEventSender createEventSender() {
        return event -> System.out.println("[telemetry] sent " + event);
    }
}
