// Stand-in for the Solvoria sign-in (OAuth) SDK. No sign-in server here: login gives this install
// a token made on this machine (a random access token, the install's user id, an expiry an hour
// ahead), kept in memory until logout. The tokens issued stand for the sign-in service's records:
// userIdOf answers a game server's check of a token, as the service would.
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.SolvoriaException;

public class Solvoria {
    private static final String TAG = "Solvoria";
    private static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000L;
    private static Solvoria instance;
    /** Tokens issued and not revoked: access token to its user id. */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    private final Application application;
    private OAuthToken token;
    private String loginUserId;
    private String basicAuthHost;
    private int basicAuthPort;
    private String basicAuthRealm;
    private String basicAuthUser;
    private String basicAuthPassword;

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(SolvoriaException e);
    }

    public static class OAuthToken {
        private final String accessToken;
        private final long expiresAt;

        OAuthToken(String accessToken, long expiresAt) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    private Solvoria(Application application) {
        this.application = application;
    }

    /** Makes the process's one instance on the first call, and returns it. */
    public static synchronized Solvoria create(Application application) {
        if (instance == null) {
            instance = new Solvoria(application);
        }
        return instance;
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + intent.getData());
    }

    public synchronized void login(FragmentManager fragmentManager, Callback<Result> callback) {
        SharedPreferences pref = application.getSharedPreferences("solvoria-stand-in", Context.MODE_PRIVATE);
        String userId = pref.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            pref.edit().putString("userId", userId).apply();
        }
        loginUserId = userId;
        token = new OAuthToken(UUID.randomUUID().toString(), System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        issued.put(token.accessToken, userId);
        Log.i(TAG, "login " + loginUserId);
        callback.onSuccess(new Result());
    }

    public synchronized void logout(FragmentManager fragmentManager, Callback<Void> callback) {
        Log.i(TAG, "logout " + loginUserId);
        if (token != null) {
            issued.remove(token.accessToken);
        }
        token = null;
        loginUserId = null;
        callback.onSuccess(null);
    }

    /** The user id of an access token that this service issued and has not revoked, or null. */
    public static String userIdOf(String accessToken) {
        return accessToken == null ? null : issued.get(accessToken);
    }

    public synchronized boolean hasOAuthToken() {
        return token != null;
    }

    public synchronized OAuthToken getOAuthToken() {
        return token;
    }

    public synchronized String getLoginUserId() {
        return loginUserId;
    }

    public String getClientId() {
        return application.getPackageName();
    }

    public synchronized void setBasicAuthorize(String host, int port, String realm, String user, String password) {
        basicAuthHost = host;
        basicAuthPort = port;
        basicAuthRealm = realm;
        basicAuthUser = user;
        basicAuthPassword = password;
    }
}
