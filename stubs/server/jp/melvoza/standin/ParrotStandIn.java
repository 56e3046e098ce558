/*
 * Stand-in, part of StandInServer: answers the Parrot device and user API (/api/v1/register, /api/v1/device), the log API (/tr/{mine_id}) and the ads paths
 * from what it holds in memory.
 */
package jp.melvoza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ParrotStandIn {
    final StandInServer server;

    /** Device id to device token, as issued by device.register. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** User token to user id, for every token issued. */
    public final Map<String, String> userTokens = new ConcurrentHashMap<>();
    /** User tokens that application.check answers 408 for (tests mark them). */
    public final Set<String> expiredTokens = ConcurrentHashMap.newKeySet();
    /** User id to the migration token migration.user.create issued. */
    public final Map<String, String> userMigrations = new ConcurrentHashMap<>();
    /** Legacy migration token (migration.create) to user id. */
    public final Map<String, String> migrations = new ConcurrentHashMap<>();
    /** "melvoza" or "google", then the id a migration.*.create named, to user id. */
    public final Map<String, Map<String, String>> accountMigrations = new ConcurrentHashMap<>();
    /** The methods received, in order. */
    public final List<String> methods = Collections.synchronizedList(new ArrayList<>());
    /** The log records received at /tr/{mine_id}, by mine id. */
    public final Map<String, List<JsonObject>> logs = new ConcurrentHashMap<>();

    ParrotStandIn(StandInServer server) {
        this.server = server;
        server.http.createContext("/api/v1/register", this::register);
        server.http.createContext("/api/v1/device", this::device);
        server.http.createContext("/tr/", this::track);
        server.http.createContext("/adc/", this::ads);
        server.http.createContext("/bulk/", this::ads);
    }

    private void register(HttpExchange ex) throws IOException {
        JsonObject body = StandInServer.json(StandInServer.body(ex)).getAsJsonObject();
        methods.add(body.get("method").getAsString());
        JsonObject device = new JsonObject();
        device.addProperty("id", "D" + (devices.size() + 1));
        device.addProperty("token", UUID.randomUUID().toString());
        devices.put(device.get("id").getAsString(), device.get("token").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("device", device);
        StandInServer.sendJson(ex, 200, answer);
    }

    private void device(HttpExchange ex) throws IOException {
        JsonObject body = StandInServer.json(StandInServer.body(ex)).getAsJsonObject();
        String method = body.get("method").getAsString();
        JsonObject data = body.getAsJsonObject("data");
        methods.add(method);
        if (!devices.containsKey(String.valueOf(ex.getRequestHeaders().getFirst("x-parrot-device-id")))) {
            fail(ex, 401, "api.device.unknown");
            return;
        }
        String token = string(data, "user", "token");
        String[] parts = method.split("\\.");
        switch (method) {
        case "device.update":
            StandInServer.sendJson(ex, 200, null);
            break;
        case "application.create":
            StandInServer.sendJson(ex, 200, user(issue("U" + (userTokens.size() + 1)), null));
            break;
        case "application.check":
            if (live(ex, token)) {
                StandInServer.sendJson(ex, 200, null);
            }
            break;
        case "application.reset":
            if (!userTokens.containsKey(String.valueOf(token))) {
                fail(ex, 404, "api.token.unknown");
                return;
            }
            StandInServer.sendJson(ex, 200, user(issue(userTokens.remove(token)), null));
            break;
        case "migration.user.create":
            if (live(ex, token)) {
                String uid = userTokens.get(token);
                userMigrations.put(uid, UUID.randomUUID().toString());
                JsonObject answer = user(null, uid);
                answer.add("migration", migration(userMigrations.get(uid)));
                StandInServer.sendJson(ex, 200, answer);
            }
            break;
        case "migration.user.setting": {
            String uid = string(data, "user", "uid");
            String migration = string(data, "migration", "token");
            if (migration == null || !migration.equals(userMigrations.get(String.valueOf(uid)))) {
                fail(ex, 404, "api.migration.unknown");
                return;
            }
            userMigrations.remove(uid);
            StandInServer.sendJson(ex, 200, user(issue(uid), null));
            break;
        }
        case "migration.create":
            if (live(ex, token)) {
                String migration = UUID.randomUUID().toString();
                migrations.put(migration, userTokens.get(token));
                JsonObject answer = new JsonObject();
                answer.add("migration", migration(migration));
                StandInServer.sendJson(ex, 200, answer);
            }
            break;
        case "migration.setting": {
            String uid = migrations.remove(String.valueOf(string(data, "migration", "token")));
            if (uid == null) {
                fail(ex, 404, "api.migration.unknown");
                return;
            }
            StandInServer.sendJson(ex, 200, user(issue(uid), null));
            break;
        }
        case "migration.melvoza.create":
        case "migration.google.create":
            if (live(ex, token)) {
                accountMigrations.computeIfAbsent(parts[1], k -> new ConcurrentHashMap<>())
                        .put(string(data, "migration", parts[1]), userTokens.get(token));
                StandInServer.sendJson(ex, 200, null);
            }
            break;
        case "migration.melvoza.setting":
        case "migration.google.setting": {
            String uid = accountMigrations.getOrDefault(parts[1], Collections.emptyMap())
                    .get(String.valueOf(string(data, "migration", parts[1])));
            if (uid == null) {
                fail(ex, 404, "api.migration.unknown");
                return;
            }
            StandInServer.sendJson(ex, 200, user(issue(uid), null));
            break;
        }
        default:
            fail(ex, 400, "api.method.unknown");
        }
    }

    private void track(HttpExchange ex) throws IOException {
        String mineId = ex.getRequestURI().getPath().substring("/tr/".length());
        JsonArray records = StandInServer.json(StandInServer.body(ex)).getAsJsonArray();
        List<JsonObject> list = logs.computeIfAbsent(mineId, k -> Collections.synchronizedList(new ArrayList<>()));
        for (JsonElement record : records) {
            list.add(record.getAsJsonObject());
        }
        StandInServer.sendJson(ex, 200, null);
    }

    /** GET /adc/{id} answers one ad, GET /bulk/{id,id} the ads of each id. */
    private void ads(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/", 3);
        JsonArray results = new JsonArray();
        for (String id : path[2].split(",")) {
            JsonObject ad = new JsonObject();
            ad.addProperty("id", id);
            results.add(ad);
        }
        if (path[1].equals("adc")) {
            StandInServer.sendJson(ex, 200, results.get(0));
        } else {
            JsonObject answer = new JsonObject();
            answer.add("results", results);
            StandInServer.sendJson(ex, 200, answer);
        }
    }

    /** Answers 408 for an expired token and 404 for an unknown one; true for a live one. */
    private boolean live(HttpExchange ex, String token) throws IOException {
        if (token != null && expiredTokens.contains(token)) {
            fail(ex, 408, "api.token.expired");
        } else if (token == null || !userTokens.containsKey(token)) {
            fail(ex, 404, "api.token.unknown");
        } else {
            return true;
        }
        return false;
    }

    private String issue(String uid) {
        String token = UUID.randomUUID().toString();
        userTokens.put(token, uid);
        return token;
    }

    private static JsonObject user(String token, String uid) {
        JsonObject user = new JsonObject();
        user.addProperty("token", token);
        user.addProperty("uid", uid);
        JsonObject answer = new JsonObject();
        answer.add("user", user);
        return answer;
    }

    private static JsonObject migration(String token) {
        JsonObject migration = new JsonObject();
        migration.addProperty("token", token);
        return migration;
    }

    private static String string(JsonObject data, String object, String field) {
        JsonElement o = data == null ? null : data.get(object);
        JsonElement v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(field) : null;
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static void fail(HttpExchange ex, int status, String code) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        StandInServer.sendJson(ex, status, body);
    }
}
