// Stand-in for the ad network's server (an ad service, not rebuilt), for the example and tests:
// a small HTTP server on 127.0.0.1 at a free port. For the app keys it is given it serves
// /param (their settings), /interstitial and /wall (plain pages with xapp:// links); other keys
// get 404. /click calls are recorded.
package com.amoad.amoadsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubAdServer implements AutoCloseable {

    /** the query of each /click call */
    public final List<String> clicks = new CopyOnWriteArrayList<>();

    private final Map<String, String> settings = new ConcurrentHashMap<>();

    private final HttpServer server;

    public StubAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** the base URL, for the host app's meta-data */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** serves appKey with these settings, a key=value&amp;... body */
    public void put(String appKey, String appSettings) {
        settings.put(appKey, appSettings);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        String appKey = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("appKey=")) appKey = URLDecoder.decode(pair.substring(7), "UTF-8");
        }
        String body = null;
        if ("/click".equals(path)) {
            clicks.add(query);
            body = "ok";
        } else if (settings.containsKey(appKey)) {
            if ("/param".equals(path)) {
                body = settings.get(appKey);
            } else if ("/interstitial".equals(path)) {
                body = "<html><body><h1>Interstitial " + appKey + "</h1>"
                        + "<a href=\"xapp://ad?appKey=" + appKey + "&name=banner&appendix=1\">ad</a> "
                        + "<a href=\"xapp://wall\">more apps</a> <a href=\"xapp://close\">close</a></body></html>";
            } else if ("/wall".equals(path)) {
                body = "<html><body><h1>Wall " + appKey + "</h1><a href=\"xapp://close\">close</a></body></html>";
            }
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
