/*
 * Stand-in, part of StandInServer: answers the game API calls of the migration flows (continue,
 * user, entry, backupCheck, backup, publish, migration) from what it holds in memory: the old
 * accounts it has seen and whether each is backed up, and the device transfers published and not
 * yet used. An access token it checks with the sign-in stand-in, as the old platform asks the
 * sign-in service. Whether an old account is migrated, and whose a user token is, it reads from
 * the Parrot stand-in; requests are read and checked as GameStandIn reads them. Paths come from
 * game.properties (GameSetting).
 */
package jp.melvoza.standin;

import com.google.gson.JsonObject;
import com.solvoria.android.sdk.common.Solvoria;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;

class MigrationStandIn {
    final StandInServer server;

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
        server.http.createContext(GameSetting.GAME_API_ENTRY_PATH, this::handleEntry);
        server.http.createContext(GameSetting.GAME_API_BACKUP_CHECK_PATH, this::handleBackupCheck);
        server.http.createContext(GameSetting.GAME_API_BACKUP_PATH, this::handleBackup);
        server.http.createContext(GameSetting.GAME_API_PUBLISH_PATH, this::handlePublish);
        server.http.createContext(GameSetting.GAME_API_MIGRATION_PATH, this::handleMigration);
    }

    private void handleContinue(HttpExchange exchange) throws IOException {
        Map<String, String> params = read(exchange, "accessToken");
        if (params != null) {
            StandInServer.sendJson(exchange, 200, "{}");
        }
    }

    private void handleUser(HttpExchange exchange) throws IOException {
        Map<String, String> params = read(exchange, "asUserId");
        OldAccount account = params == null ? null : account(exchange, params);
        if (account != null) {
            JsonObject body = new JsonObject();
            body.addProperty("asId", account.asId);
            body.addProperty("encryptedAsId", account.encryptedAsId);
            body.addProperty("isMelvozaMigrated", server.parrot.accountMigrations
                    .getOrDefault("melvoza", Collections.emptyMap()).containsKey(account.encryptedAsId));
            StandInServer.sendJson(exchange, 200, body);
        }
    }

    /** Enters the holder of a user token into the game: the Parrot user's game user, or a new one. */
    private void handleEntry(HttpExchange exchange) throws IOException {
        Map<String, String> params = read(exchange, "userToken");
        if (params == null) {
            return;
        }
        String userToken = params.get("userToken");
        GameStandIn.User user = userOf(server.parrot.userTokens.get(userToken));
        if (user != null) {
            server.game.users.put(userToken, user);
        } else {
            user = server.game.register(userToken);
        }
        if (user == null) {
            GameStandIn.error(exchange, 500, "name", "error.user.entry");
        } else {
            StandInServer.sendJson(exchange, 200, GameStandIn.ids(user));
        }
    }

    private void handleBackupCheck(HttpExchange exchange) throws IOException {
        Map<String, String> params = read(exchange, "asUserId");
        if (params != null) {
            OldAccount account;
            synchronized (this) {
                account = accounts.get(params.get("asUserId"));
            }
            if (account != null && account.backedUp) {
                GameStandIn.error(exchange, 500, "name", "error.parrot.alreadyBackup");
            } else {
                StandInServer.sendJson(exchange, 200, "{}");
            }
        }
    }

    private void handleBackup(HttpExchange exchange) throws IOException {
        Map<String, String> params = read(exchange, "asUserId");
        OldAccount account = params == null ? null : account(exchange, params);
        if (account != null) {
            synchronized (this) {
                if (account.backedUp) {
                    GameStandIn.error(exchange, 500, "name", "error.parrot.alreadyBackup");
                    return;
                }
                account.backedUp = true;
            }
            StandInServer.sendJson(exchange, 200, "{}");
        }
    }

    private void handlePublish(HttpExchange exchange) throws IOException {
        Map<String, String> params = read(exchange, "userId", "migrationId");
        if (params != null) {
            synchronized (this) {
                transfers.put(params.get("migrationId"), params.get("userId"));
            }
            StandInServer.sendJson(exchange, 200, "{}");
        }
    }

    /** A second install takes the account over: its new user token now logs in as that user. */
    private void handleMigration(HttpExchange exchange) throws IOException {
        Map<String, String> params = read(exchange, "userToken", "migrationId");
        if (params == null) {
            return;
        }
        String userToken = params.get("userToken");
        String parrotId;
        synchronized (this) {
            parrotId = transfers.remove(params.get("migrationId"));
        }
        // The new token must belong to the Parrot user that published the transfer.
        GameStandIn.User user = parrotId != null && parrotId.equals(server.parrot.userTokens.get(userToken))
                ? userOf(parrotId) : null;
        if (user == null) {
            GameStandIn.error(exchange, 404, "name", "error.user.nouser");
        } else {
            server.game.users.put(userToken, user);
            StandInServer.sendJson(exchange, 200, "{}");
        }
    }

    /** The game user of a Parrot user id, or null. */
    private GameStandIn.User userOf(String parrotId) {
        for (GameStandIn.User user : server.game.users.values()) {
            if (user.parrotId.equals(parrotId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The signed request's parameters, or null once an error is answered (as GameStandIn reads
     * them, or a named parameter is missing).
     */
    private Map<String, String> read(HttpExchange exchange, String... required) throws IOException {
        Map<String, String> params = server.game.signedRequest(exchange, false);
        if (params != null) {
            for (String name : required) {
                if (params.get(name) == null || params.get(name).isEmpty()) {
                    GameStandIn.error(exchange, 400, "name", "error.common.param");
                    return null;
                }
            }
        }
        return params;
    }

    /**
     * The old account named by asUserId, made on first sight; null once an error is answered for
     * an access token that the sign-in service did not issue to asUserId.
     */
    private synchronized OldAccount account(HttpExchange exchange, Map<String, String> params) throws IOException {
        String accessToken = params.get("accessToken");
        if (accessToken != null && !params.get("asUserId").equals(Solvoria.userIdOf(accessToken))) {
            GameStandIn.error(exchange, 400, "name", "error.solvoria.failapi");
            return null;
        }
        OldAccount account = accounts.get(params.get("asUserId"));
        if (account == null) {
            account = new OldAccount();
            account.asId = "AS" + (accounts.size() + 1);
            account.encryptedAsId = server.game.sign(Collections.singletonMap("asId", account.asId));
            accounts.put(params.get("asUserId"), account);
        }
        return account;
    }
}
