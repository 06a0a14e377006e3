// Stand-in for the app's content/config server (home index, media lists, cards, onboarding and other config files)
// at http://127.0.0.1:18080, which the string resource config_base_url points at. Serves the data files under
// src/test/resources/content/<path>[.xml]; a request with preview=true gets <path>-preview.xml when it exists.
// Other stand-ins (CardsRoutes) add handlers with route(prefix, handler). Every request is recorded (path?query and the
// X-BelraVel-Segmentation-Token header) for the tests.
package com.belravel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContentServer {
    public static final int PORT = 18080;
    public static final String SEGMENTATION_HEADER = "X-BelraVel-Segmentation-Token";

    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private ContentServer() {
    }

    public static synchronized void start() throws IOException, InterruptedException {
        if (server != null) return;
        for (int attempt = 0; ; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                break;
            } catch (BindException e) {
                // another test run holds the port: wait for it to finish
                if (attempt == 60) throw e;
                Thread.sleep(1000);
            }
        }
        server.createContext("/", ContentServer::dispatch);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Handles every request whose path starts with prefix (the longest matching prefix wins). */
    public static void route(String prefix, HttpHandler handler) {
        ROUTES.put(prefix, handler);
    }

    /** The requests served so far, as "path?query segmentation-token". */
    public static List<String> requests() {
        return REQUESTS;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String query = exchange.getRequestURI().getQuery();
        REQUESTS.add(path + "?" + query + " " + exchange.getRequestHeaders().getFirst(SEGMENTATION_HEADER));
        String best = null;
        for (String prefix : ROUTES.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        try {
            if (best != null) ROUTES.get(best).handle(exchange);
            else serveFile(exchange, path, query != null && query.contains("preview=true"));
        } finally {
            exchange.close();
        }
    }

    private static void serveFile(HttpExchange exchange, String path, boolean preview) throws IOException {
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String[] names = preview ? new String[]{path + "-preview.xml", path + ".xml", path} : new String[]{path + ".xml", path};
        for (String name : names) {
            InputStream in = ContentServer.class.getResourceAsStream("/content" + name);
            if (in != null) {
                byte[] body;
                try (InputStream data = in) {
                    body = data.readAllBytes();
                }
                send(exchange, 200, name.endsWith(".json") ? "application/json" : "text/xml", body);
                return;
            }
        }
        send(exchange, 404, "text/plain", ("no content at " + path).getBytes());
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
