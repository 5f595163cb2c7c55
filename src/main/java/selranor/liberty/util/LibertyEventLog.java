/*
 * Keeps the most recent events in memory, each stamped with the current time and a level, with the
 * detail masked by AddressMasker.maskPlainText before it is stored. Every method synchronizes on
 * the class, so the three level helpers and the reader share one lock.
 */
package selranor.liberty.util;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public final class LibertyEventLog {

    public record Event(Instant time, String level, String title, String detail) {}

    private static final int MAX_SIZE = 100;
    private static final List<Event> events = new ArrayList<>();

    public static synchronized void info(String title, String detail) {
        add("INFO", title, detail);
    }

    public static synchronized void warn(String title, String detail) {
        add("WARN", title, detail);
    }

    public static synchronized void alert(String title, String detail) {
        add("ALERT", title, detail);
    }

    private static synchronized void add(String level, String title, String detail) {
        events.add(new Event(Instant.now(), level, title, AddressMasker.maskPlainText(detail)));
        // Drops from the front, so once 100 events are held, each new event evicts the oldest.
        while (events.size() > MAX_SIZE) {
            events.removeFirst();
        }
    }

    public static synchronized List<Event> getAll() {
        // Returns a copy, so callers can iterate without holding the lock while other threads keep
        // adding events.
        return new ArrayList<>(events);
    }
}
