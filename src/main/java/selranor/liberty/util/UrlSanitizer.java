/*
 * Rebuilds a URI without its tracking query parameters. The raw query is split on "&", and each
 * parameter's name is lowercased and tested against the utm_ prefix and the name set. Only when
 * something was dropped is a new URI assembled from the raw scheme, authority, path, kept
 * parameters and fragment, so percent-encoding elsewhere is left as it was.
 */
package selranor.liberty.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Drops tracking query parameters from clicked links and leaves the rest of the URI as it was.
 */
public final class UrlSanitizer {

    /** utm_* parameters are matched by prefix; these by name, ignoring case. */
    private static final Set<String> TRACKING_PARAMETERS = Set.of(
            "ref", "fbclid", "gclid", "dclid", "gbraid", "wbraid", "msclkid", "yclid", "twclid",
            "igshid", "mc_cid", "mc_eid", "_ga", "_gl");

    private UrlSanitizer() {
    }

    public static URI strip(URI uri) {
        String query = uri.getRawQuery();
        if (uri.isOpaque() || query == null || query.isEmpty()) return uri;
        String[] parameters = query.split("&");
        List<String> kept = new ArrayList<>();
        for (String parameter : parameters) {
            // "UTM_Source=x" gives the name "utm_source"; a parameter without "=" uses its whole
            // text as the name.
            String name = parameter.split("=", 2)[0].toLowerCase(Locale.ROOT);
            if (!name.startsWith("utm_") && !TRACKING_PARAMETERS.contains(name)) kept.add(parameter);
        }
        // Nothing dropped returns the argument itself rather than an equal copy.
        if (kept.size() == parameters.length) return uri;
        StringBuilder result = new StringBuilder();
        if (uri.getScheme() != null) result.append(uri.getScheme()).append(':');
        if (uri.getRawAuthority() != null) result.append("//").append(uri.getRawAuthority());
        result.append(uri.getRawPath());
        // When every parameter is dropped the "?" goes too, so "/a?fbclid=1" becomes "/a".
        if (!kept.isEmpty()) result.append('?').append(String.join("&", kept));
        if (uri.getRawFragment() != null) result.append('#').append(uri.getRawFragment());
        return URI.create(result.toString());
    }
}
