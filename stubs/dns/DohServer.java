// Stand-in for a public DNS-over-HTTPS service: answers application/dns-json queries
// (GET ?name=..&type=1|28) on 127.0.0.1 from this machine's own resolver, printing and keeping
// each query it is asked.
package dns;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DohServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();

    private DohServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static DohServer start() throws IOException {
        DohServer doh = new DohServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        doh.server.createContext("/dns-query", exchange -> {
            Map<String, String> params = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String name = params.getOrDefault("name", "");
            int type = Integer.parseInt(params.getOrDefault("type", "1"));
            doh.queries.add(name + " " + type);
            System.out.println("[doh] " + name + " type " + type);
            StringBuilder answers = new StringBuilder();
            int status = 0;
            try {
                // Answers come from this machine's resolver, including the hosts file, and an IP
                // literal comes back as itself.
                for (InetAddress address : InetAddress.getAllByName(name)) {
                    // Type 1 keeps IPv4 addresses and every other type keeps IPv6 ones. So, unlike
                    // a real resolver, a CNAME query here gets addresses.
                    if ((address instanceof Inet4Address) == (type == 1)) {
                        // The TTL is a fixed 60, not a record's real one.
                        answers.append(answers.isEmpty() ? "" : ",").append("{\"name\":\"").append(name)
                                .append("\",\"type\":").append(type).append(",\"TTL\":60,\"data\":\"")
                                .append(address.getHostAddress()).append("\"}");
                    }
                }
            } catch (IOException e) {
                status = 3;
            }
            byte[] body = ("{\"Status\":" + status + ",\"Answer\":[" + answers + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/dns-json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        doh.server.start();
        return doh;
    }

    /** The endpoint URL to query, e.g. http://127.0.0.1:PORT/dns-query. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dns-query";
    }

    /** Each query asked, as "name type". */
    public List<String> queries() {
        return queries;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
