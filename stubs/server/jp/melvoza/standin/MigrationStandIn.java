/*
 * Stand-in, part of StandInServer: answers the game API calls of the migration flows (continue,
 * user, backupCheck, backup, publish, migration) from what it holds in memory: the old-platform
 * sessions it accepted, the old accounts it has seen and whether each is backed up, and the
 * device transfers published and not yet used. Paths come from game.properties (GameSetting).
 */
package jp.melvoza.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.util.CipherUtil;

class MigrationStandIn {
    final StandInServer server;

    /** Access tokens of the old platform that the continue call accepted. */
    final Set<String> sessions = new HashSet<>();
    /** Old accounts by their old-platform user id. */
    final Map<String, OldAccount> accounts = new HashMap<>();
    /** Published device transfers: migration id to the Parrot user id that published it. */
    final Map<String, String> transfers = new HashMap<>();

    static class OldAccount {
        String asId;
        String encryptedAsId;
        boolean backedUp;
    }

    MigrationStandIn(StandInServer server) {
        this.server = server;
        server.http.createContext(GameSetting.GAME_API_CONTINUE_PATH, this::handleContinue);
        server.http.createContext(GameSetting.GAME_API_USER_PATH, this::handleUser);
        server.http.createContext(GameSetting.GAME_API_BACKUP_CHECK_PATH, this::handleBackupCheck);
        server.http.createContext(GameSetting.GAME_API_BACKUP_PATH, this::handleBackup);
        server.http.createContext(GameSetting.GAME_API_PUBLISH_PATH, this::handlePublish);
        server.http.createContext(GameSetting.GAME_API_MIGRATION_PATH, this::handleMigration);
    }

    private void handleContinue(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedParams(exchange);
        if (params == null || empty(params.get("accessToken"))) {
            error(exchange, 400, "error.common.param");
            return;
        }
        synchronized (this) {
            sessions.add(params.get("accessToken"));
        }
        StandInServer.sendJson(exchange, 200, "{}");
    }

    private void handleUser(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedParams(exchange);
        if (params == null || empty(params.get("asUserId"))) {
            error(exchange, 400, "error.common.param");
            return;
        }
        OldAccount account;
        synchronized (this) {
            String token = params.get("accessToken");
            if (token != null && !sessions.contains(token)) {
                error(exchange, 400, "error.solvoria.failapi");
                return;
            }
            account = account(params.get("asUserId"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("asId", account.asId);
        body.addProperty("encryptedAsId", account.encryptedAsId);
        body.addProperty("isMelvozaMigrated", account.backedUp);
        StandInServer.sendJson(exchange, 200, body.toString());
    }

    private void handleBackupCheck(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedParams(exchange);
        if (params == null || empty(params.get("asUserId"))) {
            error(exchange, 400, "error.common.param");
            return;
        }
        boolean backedUp;
        synchronized (this) {
            OldAccount account = accounts.get(params.get("asUserId"));
            backedUp = account != null && account.backedUp;
        }
        if (backedUp) {
            error(exchange, 500, "error.parrot.alreadyBackup");
        } else {
            StandInServer.sendJson(exchange, 200, "{}");
        }
    }

    private void handleBackup(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedParams(exchange);
        if (params == null || empty(params.get("asUserId"))) {
            error(exchange, 400, "error.common.param");
            return;
        }
        synchronized (this) {
            String token = params.get("accessToken");
            if (token != null && !sessions.contains(token)) {
                error(exchange, 400, "error.solvoria.failapi");
                return;
            }
            OldAccount account = account(params.get("asUserId"));
            if (account.backedUp) {
                error(exchange, 500, "error.parrot.alreadyBackup");
                return;
            }
            account.backedUp = true;
        }
        StandInServer.sendJson(exchange, 200, "{}");
    }

    private void handlePublish(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedParams(exchange);
        if (params == null || empty(params.get("userId")) || empty(params.get("migrationId"))) {
            error(exchange, 400, "error.common.param");
            return;
        }
        synchronized (this) {
            transfers.put(params.get("migrationId"), params.get("userId"));
        }
        StandInServer.sendJson(exchange, 200, "{}");
    }

    private void handleMigration(HttpExchange exchange) throws IOException {
        Map<String, String> params = signedParams(exchange);
        if (params == null || empty(params.get("userToken")) || empty(params.get("migrationId"))) {
            error(exchange, 400, "error.common.param");
            return;
        }
        String parrotUserId;
        synchronized (this) {
            parrotUserId = transfers.remove(params.get("migrationId"));
        }
        if (parrotUserId == null) {
            error(exchange, 404, "error.user.nouser");
        } else {
            StandInServer.sendJson(exchange, 200, "{}");
        }
    }

    /** The old account for an old-platform user id, made on first sight. */
    private OldAccount account(String asUserId) {
        OldAccount account = accounts.get(asUserId);
        if (account == null) {
            account = new OldAccount();
            account.asId = "AS" + (accounts.size() + 1);
            account.encryptedAsId = sign(java.util.Collections.singletonMap("asId", account.asId));
            accounts.put(asUserId, account);
        }
        return account;
    }

    /**
     * The request's parameters (the query of a GET, the JSON object of a POST), or null when the
     * signature is missing or wrong.
     */
    static Map<String, String> signedParams(HttpExchange exchange) throws IOException {
        Map<String, String> params;
        if ("GET".equals(exchange.getRequestMethod())) {
            params = StandInServer.form(exchange.getRequestURI().getRawQuery());
        } else {
            params = new LinkedHashMap<>();
            JsonElement json = StandInServer.json(StandInServer.body(exchange));
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().getAsString());
            }
        }
        String signature = params.remove("signature");
        return signature != null && signature.equals(sign(params)) ? params : null;
    }

    static String sign(Map<String, String> params) {
        try {
            return CipherUtil.createGameApiSignature(GameSetting.GAME_API_KEY, params);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void error(HttpExchange exchange, int status, String name) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        StandInServer.sendJson(exchange, status, body.toString());
    }
}
