package selranor.liberty.util;

import com.mojang.realmsclient.Unit;

import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.OptionalLong;

import selranor.liberty.Liberty;

/**
 * Best-effort lookup of a resource pack URL's {@code Content-Length} header via a
 * HEAD request, formatted as a human-readable byte count. Informational only.
 */
public final class ResourcePackSizeProbe {

    private ResourcePackSizeProbe() {
    }

    private static final Duration TIMEOUT = Duration.ofSeconds(2);

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(TIMEOUT)
            .build();

    /**
     * Synchronously performs the HEAD request, so it should not be called on
     * the client tick thread. Returns {@code "size unknown"} rather than
     * throwing or returning {@code null} on any failure.
     */
    public static String fetchSizeLabel(URL url) {
        try {
            // A URL that is not a valid URI throws here and ends up as "size unknown".
            HttpRequest request = HttpRequest.newBuilder(url.toURI())
                    .method("HEAD", HttpRequest.BodyPublishers.noBody())
                    .timeout(TIMEOUT)
                    .build();
            HttpResponse<Void> response = HTTP.send(request, HttpResponse.BodyHandlers.discarding());
            // Only headers are used, so any body is discarded.
            OptionalLong contentLength = response.headers().firstValueAsLong("Content-Length");
            // A missing header gives "size unknown". A non-numeric value throws
            // NumberFormatException, which is caught and also gives "size unknown".
            return contentLength.isPresent()
                    ? Unit.humanReadable(contentLength.getAsLong())
                    : "size unknown";
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            Liberty.LOGGER.debug("Could not determine resource pack size for {}", url, e);
            return "size unknown";
        }
    }

}
