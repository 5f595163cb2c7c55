package selranor.liberty.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small fixed-size pool of daemon threads for DNS lookups, so slow
 * resolutions queue here instead of occupying shared threads.
 */
final class DnsExecutor {

    private static final int POOL_SIZE = 4;

    /**
     * Daemon threads let the JVM exit with lookups still pending. All four threads share one name.
     */
    static final ExecutorService INSTANCE = Executors.newFixedThreadPool(POOL_SIZE, r -> {
        Thread t = new Thread(r, "liberty-dns-resolver");
        t.setDaemon(true);
        return t;
    });

    private DnsExecutor() {
    }

}
