/*
 * Resolves a host name to a textual address on DnsExecutor, waiting at most DNS_TIMEOUT_MS. Every
 * failure returns the literal "unresolved", so callers always get a string back.
 */
package selranor.liberty.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import selranor.liberty.Liberty;

public final class AddressResolver {
    private static final long DNS_TIMEOUT_MS = 3_000L;

    private AddressResolver() {}

    public static String resolveHost(String host) {
        // The caller blocks for up to three seconds while the lookup runs on the executor.
        Future<String> future = DnsExecutor.INSTANCE.submit(() -> InetAddress.getByName(host).getHostAddress());
        try {
            return future.get(DNS_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) asks for the still-running lookup task to be interrupted before the
            // fallback is returned.
            future.cancel(true);
            Liberty.LOGGER.debug("DNS timed out resolving {}", host);
            return "unresolved";
        } catch (CancellationException | InterruptedException e) {
            if (e instanceof InterruptedException) {
                future.cancel(true);
                // Sets the interrupt flag again, so code further up the stack can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            return "unresolved";
        } catch (ExecutionException e) {
            // Unknown hosts and other lookup errors both end as "unresolved"; only the debug
            // message differs.
            if (e.getCause() instanceof UnknownHostException) {
                Liberty.LOGGER.debug("Could not resolve host {}", host, e);
            } else {
                Liberty.LOGGER.debug("DNS resolution error for {}", host, e);
            }
            return "unresolved";
        }
    }
}
