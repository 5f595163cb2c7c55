package selranor.liberty.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks which mixins were attempted versus which were reported as actually
 * applied, so mixins that were attempted but never confirmed can be listed.
 */
public final class MixinApplianceTracker {

    private MixinApplianceTracker() {
    }

    /**
     * Concurrent key sets let any thread report. Repeated reports of one name count once.
     */
    private static final Set<String> ATTEMPTED = ConcurrentHashMap.newKeySet();

    /** Fully-qualified mixin class names reported as successfully applied. */
    private static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();

    public static void attempted(String mixinClassName) {
        ATTEMPTED.add(mixinClassName);
    }

    public static void applied(String mixinClassName) {
        APPLIED.add(mixinClassName);
    }

    /** Mixins that were attempted but never reported as applied, sorted by name. */
    public static List<String> failedToApply() {
        // Copying into a TreeSet sorts the names and leaves the live sets unchanged. A name
        // applied but never attempted is not listed.
        Set<String> failed = new TreeSet<>(ATTEMPTED);
        failed.removeAll(APPLIED);
        return Collections.unmodifiableList(new ArrayList<>(failed));
    }

    /**
     * Counts distinct names, not reports.
     */
    public static int attemptedCount() {
        return ATTEMPTED.size();
    }

    public static int appliedCount() {
        return APPLIED.size();
    }

}
