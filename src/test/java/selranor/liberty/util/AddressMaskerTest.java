/*
 * Checks that AddressMasker.maskPlainText replaces each IPv4 or IPv6 literal, with or without a
 * port, and each host:port pair with one mask.
 */
package selranor.liberty.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import selranor.liberty.TestGame;

class AddressMaskerTest {
    private static final String MASK = "<redacted-address>";

    @Test
    void masksIpLiteralsAndHostPortButNotTimesOrVersions() {
        TestGame.join("play.example.net");
        assertEquals("Connecting to " + MASK + ", then " + MASK + ".",
                AddressMasker.maskPlainText("Connecting to 192.168.1.20:25565, then 8.8.8.8."));
        assertEquals("v6 " + MASK + " " + MASK + " " + MASK + " " + MASK,
                AddressMasker.maskPlainText("v6 [2001:db8::1]:25565 fe80::1 ::ffff:192.168.0.1 2001:db8:0:0:0:0:0:1"));
        assertEquals("joined " + MASK + " and " + MASK,
                AddressMasker.maskPlainText("joined play.example.net:25565 and localhost:8080"));

        // This line is expected to pass through unchanged: it has a clock time, a version, a host
        // name without a port, and the five-part 1.2.3.4.5.
        String plain = "At 12:30:05 on 1.21.4 Steve joined play.example.net, 3 of 1.2.3.4.5";
        assertEquals(plain, AddressMasker.maskPlainText(plain));
    }
}
