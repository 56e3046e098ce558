/*
 * Stand-in, part of StandInServer: answers the game site, the game API and the native API
 * from what it holds in memory.
 * Game site: the pages under GAME_DOMAIN (/, /mypage, /bootstrap, /tutorial/finish, /error/restart,
 * /fox/conversion) and the login POST /api/login, which answers {"gameId","parrotId"} with a
 * session cookie. Game API: /api/register, /api/code. Native API: /native/version,
 * /native/blacklist, /native/register, /native/migrated.
 * It holds the users it registered (by user token), the app versions (forced update below the
 * lowest, optional below the newest), the blacklist, the restricted functions, banned users and a
 * maintenance switch; the start options (system properties standin.newestVersion,
 * standin.lowestVersion, standin.blacklist, standin.restricted, space separated) set the first four.
 */
package jp.melvoza.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;

public class GameStandIn {
    /** A user of the game, as the game server keeps it. */
    public static class User {
        public final String userToken;
        public final String gameId;
        public final String parrotId;
        public String invitedCode;
        public boolean migrated;
        public boolean banned;

        User(String userToken, String gameId, String parrotId) {
            this.userToken = userToken;
            this.gameId = gameId;
            this.parrotId = parrotId;
        }
    }

    final StandInServer server;

    /** Users by user token. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Game sessions (cookie value) to users. */
    final Map<String, User> sessions = new ConcurrentHashMap<>();
    public volatile String newestVersion = System.getProperty("standin.newestVersion", "2.0.3");
    public volatile String lowestVersion = System.getProperty("standin.lowestVersion", "1.0.0");
    public volatile List<String> blacklist = list(System.getProperty("standin.blacklist", ""));
    public volatile List<String> restrictedFunctions = list(System.getProperty("standin.restricted", ""));
    /** While set, the game API sends every caller to the maintenance page (302). */
    public volatile boolean maintenance;
    /** While cleared, registration fails (error.user.register). */
    public volatile boolean registrationOpen = true;
    /** Every request path the game site and APIs got, in order. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    GameStandIn(StandInServer server) {
        this.server = server;
        server.http.createContext("/api/login", this::login);
        server.http.createContext("/api/register", this::register);
        server.http.createContext("/api/code", this::code);
        server.http.createContext("/native/version", this::version);
        server.http.createContext("/native/blacklist", this::blacklist);
        server.http.createContext("/native/register", this::nativeRegister);
        server.http.createContext("/native/migrated", this::nativeMigrated);
        server.http.createContext("/", this::site);
    }

    private static List<String> list(String text) {
        return text.trim().isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.trim().split("\\s+")));
    }

    /**
     * Registers the holder of a user token the Parrot stand-in issued (once) and returns the user;
     * null for a token Parrot does not know.
     */
    public synchronized User register(String userToken) {
        User user = users.get(userToken);
        String parrotId = server.parrot.userTokens.get(userToken);
        if (user == null && parrotId != null) {
            user = new User(userToken, String.valueOf(1001 + users.size()), parrotId);
            users.put(userToken, user);
        }
        return user;
    }

    public User userByGameId(String gameId) {
        for (User user : users.values()) {
            if (user.gameId.equals(gameId)) {
                return user;
            }
        }
        return null;
    }

    // ---- game API ----

    /**
     * Reads a signed game or native API request. Answers the error itself and returns null when
     * the signature is wrong, the server is in maintenance or the user is banned.
     */
    Map<String, String> signedRequest(HttpExchange exchange, boolean nativeApi) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        String text = "GET".equals(exchange.getRequestMethod())
                ? exchange.getRequestURI().getRawQuery() : StandInServer.body(exchange);
        Map<String, String> params = new TreeMap<>();
        JsonElement json = text != null && text.startsWith("{") ? StandInServer.json(text) : null;
        if (json != null) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            params.putAll(StandInServer.form(text));
        }
        String signature = params.remove("signature");
        if (signature == null || !signature.equals(sign(params))) {
            error(exchange, 400, nativeApi ? "code" : "name", nativeApi ? "api.invalidParameter" : "error.common.param");
            return null;
        }
        if (maintenance && !nativeApi) {
            JsonObject body = new JsonObject();
            body.addProperty("redirect", "/maintenance");
            StandInServer.sendJson(exchange, 302, body);
            return null;
        }
        User user = users.get(String.valueOf(params.get("userToken")));
        if (user != null && user.banned) {
            error(exchange, 403, nativeApi ? "code" : "name", nativeApi ? "api.userBlocked" : "error.user.ban");
            return null;
        }
        return params;
    }

    String sign(Map<String, String> params) {
        try {
            StringBuilder text = new StringBuilder();
            for (String value : new TreeMap<>(params).values()) {
                text.append(value);
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(GameSetting.GAME_API_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void error(HttpExchange exchange, int status, String field, String value) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty(field, value);
        StandInServer.sendJson(exchange, status, body);
    }

    static JsonObject ids(User user) {
        JsonObject body = new JsonObject();
        body.addProperty("gameId", user.gameId);
        body.addProperty("parrotId", user.parrotId);
        return body;
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedRequest(exchange, false);
        if (params == null) {
            return;
        }
        if (!registrationOpen) {
            error(exchange, 500, "name", "error.user.register");
            return;
        }
        User user = register(params.get("userToken"));
        if (user == null) {
            error(exchange, 500, "name", "error.parrot.apierror");
            return;
        }
        StandInServer.sendJson(exchange, 200, ids(user));
    }

    /** The signed request's user; null after answering the error (no such user: 404). */
    private User signedUser(HttpExchange exchange, Map<String, String> params, boolean nativeApi) throws IOException {
        User user = params == null ? null : users.get(params.get("userToken"));
        if (params != null && user == null) {
            error(exchange, 404, nativeApi ? "code" : "name", nativeApi ? "user.notFound" : "error.user.nouser");
        }
        return user;
    }

    /** A native API answer's fields before its own. */
    private static Map<String, Object> nativeBody() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 200);
        body.put("code", "");
        body.put("message", "");
        return body;
    }

    private void code(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedRequest(exchange, false);
        User user = signedUser(exchange, params, false);
        if (user == null) {
            return;
        }
        user.invitedCode = params.get("code");
        StandInServer.sendJson(exchange, 200, "{}");
    }

    /** The WebView's login POST: the page text is the user's ids, with a game session cookie. */
    private void login(HttpExchange exchange) throws IOException {
        User user = signedUser(exchange, signedRequest(exchange, false), false);
        if (user == null) {
            return;
        }
        String session = java.util.UUID.randomUUID().toString();
        sessions.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", "gameAuthId=" + session + "; Path=/");
        StandInServer.sendJson(exchange, 200, ids(user));
    }

    // ---- native API ----

    private void version(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        String version = StandInServer.form(exchange.getRequestURI().getRawQuery()).get("version");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("forceUpdate", compare(version, lowestVersion) < 0);
        body.put("showUpdateAlert", compare(version, newestVersion) < 0);
        body.put("function", !restrictedFunctions.isEmpty());
        body.put("functions", restrictedFunctions);
        body.put("measurement", restrictedFunctions.contains("measurement"));
        body.put("liveCheck", false);
        StandInServer.sendJson(exchange, 200, body);
    }

    /** Compares dotted version numbers; a missing version counts as the oldest. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void blacklist(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        StandInServer.sendJson(exchange, 200, java.util.Collections.singletonMap("url", blacklist));
    }

    private void nativeRegister(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedRequest(exchange, true);
        User user = signedUser(exchange, params, true);
        if (user == null) {
            return;
        }
        if (!user.gameId.equals(params.get("gameUserId"))) {
            error(exchange, 404, "code", "user.notFound");
            return;
        }
        Map<String, Object> body = nativeBody();
        body.put("gameUserId", user.gameId);
        body.put("parrotUserId", user.parrotId);
        StandInServer.sendJson(exchange, 200, body);
    }

    private void nativeMigrated(HttpExchange exchange) throws IOException {
        User user = signedUser(exchange, signedRequest(exchange, true), true);
        if (user == null) {
            return;
        }
        Map<String, Object> body = nativeBody();
        body.put("migrated", user.migrated);
        StandInServer.sendJson(exchange, 200, body);
    }

    // ---- game site ----

    private void site(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (path.equals("/fox/conversion")) {
            page(exchange, "ようこそ", "<p><a href=\"melvozaparis://invite\">アプリに戻る</a></p>");
            return;
        }
        if (path.equals("/error/restart") || path.equals("/maintenance")) {
            page(exchange, "エラー", "<p>もう一度タイトルからはじめてください。</p>");
            return;
        }
        User user = sessionUser(exchange);
        if (user == null || !Arrays.asList("/", "/mypage", "/bootstrap", "/tutorial/finish", "/quest").contains(path)) {
            exchange.getResponseHeaders().set("Location", "/error/restart");
            StandInServer.send(exchange, 302, null, null);
            return;
        }
        page(exchange, "マイページ", "<p>ゲームID " + user.gameId + "</p>"
                + "<p><a href=\"/quest\">クエスト</a></p>"
                + "<p><a href=\"/tutorial/finish\">チュートリアル完了</a></p>"
                + bridge("設定", "backToSettings") + bridge("コインショップ", "goCoinShop")
                + bridge("プラチナガチャ", "goPlatinumGacha") + bridge("タイトルへ", "backToInitialPage"));
    }

    private User sessionUser(HttpExchange exchange) {
        for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : cookie.split(";\\s*")) {
                if (pair.startsWith("gameAuthId=")) {
                    return sessions.get(pair.substring("gameAuthId=".length()));
                }
            }
        }
        return null;
    }

    private static String bridge(String text, String method) {
        return "<p><a href=\"native-bridge://%7B%22method%22%3A%22" + method + "%22%7D\">" + text + "</a></p>";
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body
                + "<script>var paris={sound:{on:function(){},off:function(){}}};</script></body></html>");
    }
}
