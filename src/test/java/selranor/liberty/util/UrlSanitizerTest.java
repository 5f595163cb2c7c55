/*
 * Checks that UrlSanitizer.strip removes utm_ keys in any case, plus ref, fbclid and gclid. It
 * keeps the user info, port, encoded path, remaining query order and fragment as they were.
 */
package selranor.liberty.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.URI;

import org.junit.jupiter.api.Test;

import selranor.liberty.TestGame;

class UrlSanitizerTest {
    @Test
    void dropsTrackingParametersAndKeepsTheRestAsItWas() {
        TestGame.join("play.example.net");
        assertEquals(URI.create("https://user@shop.example:8443/a%2Fb?id=7&q=a%20b#top"), UrlSanitizer.strip(URI.create(
                "https://user@shop.example:8443/a%2Fb?utm_source=x&id=7&UTM_Medium=y&ref=chat&q=a%20b&fbclid=f&gclid=g#top")));
        assertEquals(URI.create("https://example.com/page"),
                UrlSanitizer.strip(URI.create("https://example.com/page?utm_campaign=c&ref=r")));

        // Keys that only contain or resemble those names are kept, and when nothing is removed the
        // same URI instance comes back.
        URI clean = URI.create("https://example.com/p?reference=1&utm=2&prefix_ref=3");
        assertSame(clean, UrlSanitizer.strip(clean));
    }
}
