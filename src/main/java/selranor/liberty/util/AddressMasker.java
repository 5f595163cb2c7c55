package selranor.liberty.util;

import java.util.regex.Pattern;

/**
 * Masks address-shaped text (IPv4 and IPv6 literals, host:port) in plain text, for the event log,
 * the general log redaction and the chat log line.
 */
public final class AddressMasker {

    private static final String MASK = "<redacted-address>";

    /**
     * Bracketed IPv6 with an optional port, host names followed by a port, IPv4 with an optional
     * port, then bare IPv6 in full or "::" form, with an IPv4 tail as in ::ffff:192.168.0.1. Times
     * such as 12:30:05 are not IPv6.
     */
    private static final Pattern ADDRESS = Pattern.compile(String.join("|",
            "\\[[0-9A-Fa-f:.]+\\](?::\\d{1,5})?",
            "(?<![\\w.-])(?:localhost|(?:[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}):\\d{1,5}(?!\\d)",
            "(?<![\\w.])(?:\\d{1,3}\\.){3}\\d{1,3}(?!\\.?\\d)(?::\\d{1,5}(?!\\d))?",
            "(?<![\\w:])(?:(?:[0-9A-Fa-f]{1,4}:){7}[0-9A-Fa-f]{1,4}"
                    + "|(?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?::(?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)"
                    + "(?:(?:\\.\\d{1,3}){3})?(?![\\w:])"));

    private AddressMasker() {
    }

    public static String maskPlainText(String text) {
        return ADDRESS.matcher(text).replaceAll(MASK);
    }
}
