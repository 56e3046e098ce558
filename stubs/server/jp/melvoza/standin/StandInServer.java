/*
 * Stand-in for the servers the app talks to (Parrot device and user API, the log API, ads, the
 * purchase API, the game site, the game API and the native API). Those servers are not rebuilt:
 * this plain HTTP server on 127.0.0.1 keeps in memory what it issued and answers from that.
 * Tests start it in-process; `main` starts it alone (see README).
 */
package jp.melvoza.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.cyberagent.base.api.AbstractApi;

public class StandInServer {
    /** The port the shipped settings name; the system property standin.port changes it. */
    public static final int PORT = Integer.getInteger("standin.port", 18080);

    static final Gson GSON = new Gson();

    public final HttpServer http;
    public final ParrotStandIn parrot;
    public final PurchaseStandIn purchase;
    public final GameStandIn game;
    public final MigrationStandIn migration;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        parrot = new ParrotStandIn(this);
        purchase = new PurchaseStandIn(this);
        game = new GameStandIn(this);
        migration = new MigrationStandIn(this);
        http.start();
    }

    /** Starts the server on {@link #PORT} and points the SDKs' hosts at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(PORT);
        System.setProperty(AbstractApi.URL_PROPERTY, server.url());
        System.setProperty("jp.melvoza.game.android.purchase.url", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start();
        System.out.println("stand-in server on " + server.url());
    }

    // ---- helpers shared by the handlers ----

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    static JsonElement json(String text) {
        return text == null || text.isEmpty() ? null : JsonParser.parseString(text);
    }

    /** Parses a query string or a form body into its first values. */
    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!map.containsKey(key)) {
                map.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                body == null ? "" : body instanceof String ? (String) body : GSON.toJson(body));
    }
}
