package selranor.liberty.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Utilities for a comma-separated list of friend names. */
public final class FriendList {

    private FriendList() {
    }

    /**
     * Both sides are trimmed and case is ignored, so "Alice" matches "bob, alice ". A blank csv or
     * null name never matches.
     */
    public static boolean contains(String csv, String name) {
        if (csv == null || csv.isBlank() || name == null) return false;
        String target = name.trim().toLowerCase(Locale.ROOT);
        for (String entry : csv.split(",")) {
            if (entry.trim().toLowerCase(Locale.ROOT).equals(target)) return true;
        }
        return false;
    }

    public static List<String> entries(String csv) {
        if (csv == null || csv.isBlank()) return List.of();
        List<String> result = new ArrayList<>();
        // Empty inner entries are kept, so "a,,b" gives three items.
        for (String entry : csv.split(",")) result.add(entry.trim());
        return result;
    }

    /**
     * Returns {@code csv} without any entry matching {@code name},
     * comparing the same case-insensitive, whitespace-trimmed way {@link
     * #contains(String,String)} treats membership tests. The remaining
     * entries are trimmed and rejoined with {@code ","}.
     */
    public static String remove(String csv, String name) {
        // A null csv becomes "". Kept entries lose their spaces, e.g. "a, b, c" minus "B" gives
        // "a,c".
        if (csv == null || csv.isBlank() || name == null) return csv == null ? "" : csv;
        String target = name.trim().toLowerCase(Locale.ROOT);
        List<String> kept = new ArrayList<>();
        for (String entry : csv.split(",")) {
            String trimmed = entry.trim();
            if (!trimmed.toLowerCase(Locale.ROOT).equals(target)) kept.add(trimmed);
        }
        return String.join(",", kept);
    }

}
