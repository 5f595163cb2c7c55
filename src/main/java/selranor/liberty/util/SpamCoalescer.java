package selranor.liberty.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts occurrences of a key within a time window and reports whether the
 * threshold has been exceeded. With a threshold of 5, messages 1-5 in a window
 * are allowed, the 6th returns {@link Result#SUPPRESS_FIRST}, and the 7th
 * onward return {@link Result#SUPPRESS}.
 *
 * <p><strong>Not thread-safe.</strong></p>
 *
 * <p><strong>Eviction:</strong> once the map holds {@link #EVICT_AT_SIZE}
 * entries, windows older than the current window length are dropped.</p>
 *
 * @param <K> the key used to identify what is being counted
 */
public final class SpamCoalescer<K> {

    /** What {@link #record(Object, long, int)} tells the caller to do with this message. */
    public enum Result {
        /** Count is at or below the threshold. */
        ALLOW,
        /** Count is exactly threshold+1: the first occurrence over the threshold. */
        SUPPRESS_FIRST,
        /** Count is threshold+2 or more. */
        SUPPRESS
    }

    private final Map<K, Window> windows = new HashMap<>();

    private static final int EVICT_AT_SIZE = 256;

    /**
     * Records one occurrence of {@code key} and returns what to do about it,
     * given {@code threshold} occurrences allowed per {@code windowMillis}.
     */
    public Result record(K key, long windowMillis, int threshold) {
        // nanoTime is monotonic, so wall-clock changes cannot stretch or shrink a window. Only
        // differences are compared.
        long now = System.nanoTime();
        // e.g. 5000 ms becomes 5_000_000_000 ns.
        long windowNanos = windowMillis * 1_000_000L;
        // Eviction runs before the lookup. A stale window for this key ends with count 1 either
        // way.
        evictIfOvergrown(now, windowNanos);

        Window existing = windows.get(key);
        Window updated;
        // Windows are fixed, not sliding. The first occurrence after windowNanos starts a new
        // count of 1.
        if (existing == null || now - existing.start > windowNanos) {
            updated = new Window(now, 1);
        } else {
            updated = new Window(existing.start, existing.count + 1);
        }
        windows.put(key, updated);

        // With threshold 0, the very first occurrence returns SUPPRESS_FIRST.
        if (updated.count <= threshold) return Result.ALLOW;
        if (updated.count == threshold + 1) return Result.SUPPRESS_FIRST;
        return Result.SUPPRESS;
    }

    /** This key's recorded count, 0 if nothing is recorded for it. */
    public int countFor(K key) {
        Window existing = windows.get(key);
        // The count may belong to an expired window, since expiry is applied only by record.
        return existing == null ? 0 : existing.count;
    }

    private void evictIfOvergrown(long now, long windowNanos) {
        // Only windows already expired are removed, so the map can stay above 256 entries.
        if (windows.size() < EVICT_AT_SIZE) return;
        windows.values().removeIf(window -> now - window.start > windowNanos);
    }

    /** {@code start} is when this key's current window began (nanoseconds), {@code count} is how many occurrences were counted within it. */
    private record Window(long start, int count) {
    }

}
