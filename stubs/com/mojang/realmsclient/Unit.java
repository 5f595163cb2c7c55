// Stand-in for the Realms client's byte Unit: formats a byte count with the largest fitting unit.
package com.mojang.realmsclient;

import java.util.Locale;

public enum Unit {
    B, KB, MB, GB;

    private static final int BASE = 1024;

    public static Unit getLargest(long bytes) {
        Unit largest = B;
        for (Unit unit : values()) {
            if (bytes >= Math.pow(BASE, unit.ordinal())) {
                largest = unit;
            }
        }
        return largest;
    }

    public static String humanReadable(long bytes) {
        Unit unit = getLargest(bytes);
        if (unit == B) {
            return bytes + " " + B.name();
        }
        return String.format(Locale.ROOT, "%.1f %s", bytes / Math.pow(BASE, unit.ordinal()), unit.name());
    }
}
