/*
 * Maps a raw disconnect reason to a plain-language explanation by searching it for known error
 * phrases. The reason is lowercased once, and the phrase list is scanned in order, so the first
 * phrase found decides the answer. A null result means no phrase matched.
 */
package selranor.liberty.util;

import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

public final class DisconnectReasonDecoder {
    /**
     * The needle must be lower case because it is matched against the lowercased reason; an
     * upper-case needle would never match.
     */
    private record Pattern(String needle, String explanation) {}

    /**
     * When a reason contains several phrases, the earlier entry wins. Some entries give the same
     * text for different wordings of one error, such as the two host-resolution phrases.
     */
    private static final List<Pattern> PATTERNS = List.of(
        new Pattern("connection refused", "The server's address answered, but nothing is listening on that port - it's likely offline or the port is wrong."),
        new Pattern("connection timed out", "The server never responded in time - it may be offline, overloaded, or blocked by a firewall."),
        new Pattern("read timed out", "The server stopped responding partway through the connection - it may be overloaded or crashing."),
        new Pattern("connection reset", "The server closed the connection abruptly, without sending a proper disconnect reason - often a crash or a firewall/anti-DDoS reset."),
        new Pattern("broken pipe", "The server closed the connection mid-write \u2014 often a crash or a firewall/anti-DDoS reset."),
        new Pattern("forcibly closed", "The server closed the connection abruptly \u2014 often a crash or a firewall/anti-DDoS reset."),
        new Pattern("connection abort", "The connection was aborted by the operating system \u2014 the server may have crashed, or a firewall cut the link."),
        new Pattern("unknownhostexception", "The server's hostname couldn't be resolved to an address - check the address is typed correctly and your DNS/internet connection is working."),
        new Pattern("nodename nor servname provided", "The server's hostname couldn't be resolved to an address - check the address is typed correctly and your DNS/internet connection is working."),
        new Pattern("unable to find valid certification path", "The server's TLS certificate couldn't be verified - this can indicate a misconfigured server or a network intercepting your connection."),
        new Pattern("end of stream", "The connection was closed unexpectedly while data was still being sent - often a server crash or restart.")
    );

    private DisconnectReasonDecoder() {
    }

    public static @Nullable String explain(String rawReason) {
        // Locale.ROOT keeps lowercasing independent of the user's locale, so
        // "UnknownHostException" always becomes "unknownhostexception". For example, "Connection
        // refused: no further information" contains "connection refused" and returns the first
        // explanation.
        String haystack = rawReason.toLowerCase(Locale.ROOT);
        for (Pattern pattern : PATTERNS) {
            // This is a plain substring test, so "connection abort" also matches "connection
            // aborted".
            if (haystack.contains(pattern.needle())) return pattern.explanation();
        }
        return null;
    }
}
