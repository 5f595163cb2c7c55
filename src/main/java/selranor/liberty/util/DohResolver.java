package selranor.liberty.util;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import selranor.liberty.Liberty;

/**
 * DNS-over-HTTPS lookup against a JSON endpoint (the {@code application/dns-json} media type),
 * Google's {@code dns.google/dns-query} unless the {@code liberty.dohEndpoint} system property
 * names another, queried via {@link HttpClient} with a per-request timeout.
 */
public final class DohResolver {

    private static final Duration TIMEOUT = Duration.ofSeconds(3);

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(TIMEOUT)
            .build();

    // DNS record type codes.
    private static final int TYPE_A = 1;
    private static final int TYPE_AAAA = 28;

    private DohResolver() {
    }

    /**
     * Returns {@code true} if any A or AAAA answer for {@code host} is a
     * private, loopback, link-local, wildcard or unique-local address. If a
     * DoH request or the lookup itself fails, the decision is delegated to
     * {@link AddressGuard#resolveWithTimeout}.
     */
    public static boolean isPrivateOrLoopback(String host) {
        try {
            // A is queried before AAAA, and a private A answer returns without a second request. A
            // failed request hands the whole decision to the system resolver and discards the
            // answers already checked.
            for (int type : new int[]{TYPE_A, TYPE_AAAA}) {
                String json = resolveJson(host, type);
                if (json == null) {
                    Liberty.LOGGER.debug("DoH resolution failed for {}, falling back to system resolver", host);
                    return AddressGuard.resolveWithTimeout(host);
                }
                if (anyAnswerIsPrivate(json)) {
                    return true;
                }
            }
            // Reached only when both responses parsed without a private A/AAAA address. This
            // includes a host with no records at all.
            return false;
        } catch (Exception e) {
            Liberty.LOGGER.debug("DoH resolution failed for {}, falling back to system resolver", host, e);
            return AddressGuard.resolveWithTimeout(host);
        }
    }

    /**
     * Synchronously fetches one DNS-JSON response, or returns {@code null} on
     * any failure or a non-200 status.
     */
    private static String resolveJson(String host, int type) {
        try {
            // The host is URL-encoded so characters like & or = cannot change the query, e.g.
            // name=example.com&type=28.
            String query = "name=" + URLEncoder.encode(host, StandardCharsets.UTF_8)
                    + "&type=" + type;
            URI uri = new URI(System.getProperty("liberty.dohEndpoint", "https://dns.google/dns-query") + "?" + query);
            HttpRequest request = HttpRequest.newBuilder(uri)
                    .header("Accept", "application/dns-json")
                    .timeout(TIMEOUT)
                    .GET()
                    .build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // A non-200 status is treated like a transport failure, so the caller falls back.
            return response.statusCode() == 200 ? response.body() : null;
        } catch (URISyntaxException | InterruptedException e) {
            // Not logged.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            return null;
        } catch (Exception e) {
            Liberty.LOGGER.debug("DoH request failed for {}", host, e);
            return null;
        }
    }

    /**
     * Extracts every A/AAAA record's {@code data} from a DNS-JSON response and
     * checks each against the private/reserved address test. Records of other
     * types (CNAME, etc.) are ignored.
     */
    private static boolean anyAnswerIsPrivate(String json) {
        try {
            JsonReader reader = new JsonReader(new StringReader(json));

            // Only the top-level Answer array is entered. Every other top-level key is skipped
            // whole.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("Answer".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        String data = null;
                        int recordType = -1;
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            if ("data".equals(key)) {
                                data = reader.nextString();
                            } else if ("type".equals(key)) {
                                recordType = reader.nextInt();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // The type check matters because CNAME records in Answer carry a host
                        // name, which getByName would resolve rather than parse.
                        if (data != null && (recordType == TYPE_A || recordType == TYPE_AAAA)
                                && isPrivateLiteral(data)) {
                            return true;
                        }
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return false;
        } catch (Exception e) {
            // An answer that can't be read is a failed lookup, so the caller falls back.
            throw new IllegalStateException("Failed to parse DoH response", e);
        }
    }

    /**
     * data should be an IP literal, so getByName parses it. A value that cannot be parsed counts
     * as not private.
     */
    private static boolean isPrivateLiteral(String ip) {
        try {
            // The same private-address rule as the system resolver path.
            return AddressGuard.isPrivate(InetAddress.getByName(ip));
        } catch (Exception e) {
            return false;
        }
    }

}
