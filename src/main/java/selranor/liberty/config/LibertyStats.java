/*
 * Holds thirteen in-memory counters of how often each throttle, filter or warning has acted, and
 * LibertyConfigManager keeps one shared instance. AtomicLong lets different threads increment a
 * counter without losing updates.
 */
package selranor.liberty.config;

import java.util.concurrent.atomic.AtomicLong;

public class LibertyStats {
    public final AtomicLong soundThrottled = new AtomicLong();
    public final AtomicLong particleThrottled = new AtomicLong();
    public final AtomicLong titleThrottled = new AtomicLong();
    public final AtomicLong scoreboardThrottled = new AtomicLong();
    public final AtomicLong entityBurstThrottled = new AtomicLong();
    public final AtomicLong explosionThrottled = new AtomicLong();
    public final AtomicLong mapDataThrottled = new AtomicLong();
    public final AtomicLong screenThrottled = new AtomicLong();
    public final AtomicLong chatCollapsed = new AtomicLong();
    public final AtomicLong phishingFlagged = new AtomicLong();
    public final AtomicLong macroStripped = new AtomicLong();
    public final AtomicLong gamemodeSpoofs = new AtomicLong();
    public final AtomicLong entitySpikeWarnings = new AtomicLong();

    /**
     * Zeroes the counters one after another rather than all at once, so a reader running at the
     * same moment can see a mix of old and zeroed values.
     */
    public void reset() {
        soundThrottled.set(0);
        particleThrottled.set(0);
        titleThrottled.set(0);
        scoreboardThrottled.set(0);
        entityBurstThrottled.set(0);
        explosionThrottled.set(0);
        mapDataThrottled.set(0);
        screenThrottled.set(0);
        chatCollapsed.set(0);
        phishingFlagged.set(0);
        macroStripped.set(0);
        gamemodeSpoofs.set(0);
        entitySpikeWarnings.set(0);
    }
}
