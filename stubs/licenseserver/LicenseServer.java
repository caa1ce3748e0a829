// Stand-in for the outside licence server that LicenseHelper fetches R.string.license_url + code from.
// It listens on 127.0.0.1 at the port of that URL and refuses every code (HTTP 403), as a licence
// server stand-in must: no code is ever granted, so the app's licence check stays in force.
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {
    private final HttpServer server;
    /** The path of each request, in order. */
    public final List<String> requested = new CopyOnWriteArrayList<>();

    /** licenseUrl: the app's R.string.license_url; only its port is used, the host is always 127.0.0.1. */
    public LicenseServer(String licenseUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(licenseUrl).getPort()), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
    }

    public LicenseServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
