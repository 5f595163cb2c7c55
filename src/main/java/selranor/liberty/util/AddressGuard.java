package selranor.liberty.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

import selranor.liberty.Liberty;

/**
 * Decides whether a host points at this machine or a private network, for the resource-pack SSRF
 * sandbox, and which skin hosts are Mojang's own.
 */
public final class AddressGuard {
    private static final long DNS_TIMEOUT_MS = 3_000L;
    /** IPv4 in each form InetAddress takes as a literal, such as 127.0.0.1 and 127.1. */
    private static final Pattern IPV4_LITERAL = Pattern.compile("\\d+(?:\\.\\d+){0,3}");

    /**
     * Mirrors useDoh; LibertyConfigManager sets it on every load, save and override change.
     */
    public static volatile boolean dohEnabled;

    private AddressGuard() {
    }

    /**
     * An IP literal is checked as it is, without any lookup. A name is resolved through DoH when
     * enabled, else through the system resolver.
     */
    public static boolean isPrivateOrLoopback(String host) {
        String bare = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        if (IPV4_LITERAL.matcher(bare).matches() || bare.contains(":")) {
            try {
                return isPrivate(InetAddress.getByName(bare));
            } catch (Exception e) {
                return false;
            }
        }
        return dohEnabled ? DohResolver.isPrivateOrLoopback(bare) : resolveWithTimeout(bare);
    }

    /**
     * True when any address the system resolver gives is private. A lookup that fails or takes
     * longer than 3 seconds gives false.
     */
    public static boolean resolveWithTimeout(String host) {
        Future<Boolean> future = DnsExecutor.INSTANCE.submit(() -> {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (isPrivate(address)) return true;
            }
            return false;
        });
        try {
            return future.get(DNS_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            Liberty.LOGGER.debug("Could not resolve {} for the address check", host, e);
            return false;
        }
    }

    /**
     * Null when the URL cannot be parsed or names no host. A host java.net.URI reads no host
     * for, such as one with "_", is taken from the authority, without user info and port.
     */
    public static @Nullable String extractHost(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getHost() != null || uri.getRawAuthority() == null) return uri.getHost();
            return uri.getRawAuthority().replaceFirst("^.*@", "").replaceFirst(":\\d*$", "");
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * mojang.com, minecraft.net and their subdomains; look-alikes such as evilmojang.com are not.
     */
    public static boolean isTrustedMojangHost(String host) {
        String lower = host.toLowerCase(Locale.ROOT);
        return lower.equals("mojang.com") || lower.endsWith(".mojang.com")
                || lower.equals("minecraft.net") || lower.endsWith(".minecraft.net");
    }

    /** fc00::/7, which InetAddress does not count as site-local. */
    public static boolean isUniqueLocalIpv6(InetAddress address) {
        return address instanceof Inet6Address && (address.getAddress()[0] & 0xFE) == 0xFC;
    }

    /** Loopback, site-local, link-local, wildcard or unique-local, for resolved and DoH answers. */
    static boolean isPrivate(InetAddress address) {
        return address.isLoopbackAddress()
                || address.isSiteLocalAddress()
                || address.isLinkLocalAddress()
                || address.isAnyLocalAddress()
                || isUniqueLocalIpv6(address);
    }
}
