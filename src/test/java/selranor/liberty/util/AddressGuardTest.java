/*
 * Checks how AddressGuard classifies hosts: which literals and names count as private or loopback,
 * which names count as Mojang hosts, and how a host is taken from a URL. Each test calls
 * TestGame.join first.
 */
package selranor.liberty.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import selranor.liberty.TestGame;

class AddressGuardTest {
    @Test
    void privateAndLoopbackLiteralsAndNames() throws Exception {
        TestGame.join("play.example.net");
        for (String host : new String[] {"127.0.0.1", "10.1.2.3", "172.16.0.1", "192.168.0.1", "169.254.1.1",
                "0.0.0.0", "[::1]", "::1", "fe80::1", "fd12:3456::1", "[::ffff:127.0.0.1]", "localhost"}) {
            assertTrue(AddressGuard.isPrivateOrLoopback(host), host);
        }
        for (String host : new String[] {"8.8.8.8", "172.32.0.1", "[2001:4860::8888]", "fe00::1",
                "no-such-host.invalid"}) {
            assertFalse(AddressGuard.isPrivateOrLoopback(host), host);
        }
        assertTrue(AddressGuard.resolveWithTimeout("localhost"));
        assertFalse(AddressGuard.resolveWithTimeout("no-such-host.invalid"));

        // fc00::/7 covers fc00 through fdff in the first 16 bits, so both ends match, while fe00
        // and IPv4 addresses do not.
        assertTrue(AddressGuard.isUniqueLocalIpv6(InetAddress.getByName("fc00::1")));
        assertTrue(AddressGuard.isUniqueLocalIpv6(InetAddress.getByName("fdff::1")));
        assertFalse(AddressGuard.isUniqueLocalIpv6(InetAddress.getByName("fe00::1")));
        assertFalse(AddressGuard.isUniqueLocalIpv6(InetAddress.getByName("10.0.0.1")));
    }

    @Test
    void mojangHostsAndUrlHosts() {
        TestGame.join("play.example.net");
        for (String host : new String[] {"mojang.com", "textures.minecraft.net", "Session.MOJANG.com", "minecraft.net"}) {
            assertTrue(AddressGuard.isTrustedMojangHost(host), host);
        }
        for (String host : new String[] {"evilmojang.com", "minecraft.net.evil.example", "mojang.co", "notminecraft.net"}) {
            assertFalse(AddressGuard.isTrustedMojangHost(host), host);
        }

        // The expected host drops user info and port, keeps IPv6 brackets and allows an
        // underscore. A space in the host, or a URL with no host, gives null.
        assertEquals("textures.minecraft.net", AddressGuard.extractHost("https://textures.minecraft.net/texture/ab12"));
        assertEquals("[::1]", AddressGuard.extractHost("http://[::1]:8080/pack.zip"));
        assertEquals("skins_cdn.example.net", AddressGuard.extractHost("https://me@skins_cdn.example.net:8443/x.png"));
        assertNull(AddressGuard.extractHost("http://exa mple.com/pack.zip"));
        assertNull(AddressGuard.extractHost("/pack.zip"));
    }
}
