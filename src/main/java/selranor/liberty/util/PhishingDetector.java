package selranor.liberty.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * Best-effort heuristic detection of suspicious URLs and social-engineering
 * phrases.
 *
 * <p><strong>Not a reliable phishing or malware detection solution</strong> -
 * a substring list is easily bypassed and prone to false positives. It flags
 * common patterns (punycode, raw IP literals, link shorteners, IPFS gateways)
 * so they can be annotated.</p>
 */
public final class PhishingDetector {

    private PhishingDetector() {
    }

    private static final Set<String> KNOWN_SHORTENERS = Set.of(
            "bit.ly",
            "tinyurl.com",
            "t.co",
            "goo.gl",
            "ow.ly",
            "is.gd",
            "buff.ly",
            "rebrand.ly",
            "cutt.ly",
            "shorturl.at"
    );

    private static final Pattern IPV4_HOST = Pattern.compile("^\\d{1,3}(?:\\.\\d{1,3}){3}$");

    /**
     * Phrases that commonly appear around credential-harvesting or
     * malicious-download lures. Heuristic, not authoritative.
     */
    private static final Set<String> SOCIAL_ENGINEERING_PHRASES = Set.of(
            "verify your account",
            "verify account",
            "login and password",
            "login password",
            "enter your password",
            "confirm your password",
            "account suspended",
            "claim your prize",
            "free minecoins",
            "free nitro",
            "click here to claim",
            "you have won",
            "premium account",
            "microsoft account",
            "session expired"
    );

    /**
     * Returns a short human-readable description if the text contains one of
     * {@link #SOCIAL_ENGINEERING_PHRASES}, or {@code null} if nothing matched.
     */
    public static @Nullable String scanSocialEngineeringText(String text) {
        // This is a plain substring test on lowercased text, so "reverify your account" also
        // matches. Every phrase yields the same description.
        String lower = text.toLowerCase(Locale.ROOT);
        for (String phrase : SOCIAL_ENGINEERING_PHRASES) {
            if (lower.contains(phrase)) {
                return "text resembles a credential-phishing/social-engineering attempt";
            }
        }
        return null;
    }

    /**
     * Returns a short human-readable description of the suspicious pattern found,
     * or {@code null} if nothing looked suspicious or the URL could not be parsed.
     */
    public static @Nullable String risk(String url) {
        try {
            // Input that cannot be parsed, such as a URL containing spaces, gives null just like
            // an unremarkable URL.
            return risk(new URI(url));
        } catch (URISyntaxException ignored) {
            return null;
        }
    }

    public static @Nullable String risk(URI uri) {
        String host = uri.getHost();
        // URIs without a parsed host, such as mailto: or relative paths, are not assessed.
        if (host == null) return null;
        String lowerHost = host.toLowerCase(Locale.ROOT);

        // Checks run in a fixed order and only the first match is reported. A punycode shortener
        // host is described as punycode.
        if (lowerHost.contains("xn--")) {
            return "punycode domain, may visually impersonate another site";
        }
        if (IPV4_HOST.matcher(lowerHost).matches()) {
            return "raw IP address instead of a domain name";
        }
        if (isShortenerHost(lowerHost)) {
            return "link shortener, real destination is hidden";
        }
        // An exact host or any subdomain matches, using the same dot-prefixed suffix rule as the
        // shorteners.
        if (lowerHost.equals("ipfs.io") || lowerHost.endsWith(".ipfs.io")
                || lowerHost.equals("dweb.link") || lowerHost.endsWith(".dweb.link")) {
            return "IPFS gateway, content is unmoderated";
        }
        return null;
    }

    private static boolean isShortenerHost(String lowerHost) {
        for (String shortener : KNOWN_SHORTENERS) {
            // The leading dot stops "notbit.ly" from matching "bit.ly".
            if (lowerHost.equals(shortener) || lowerHost.endsWith("." + shortener)) {
                return true;
            }
        }
        return false;
    }

}
