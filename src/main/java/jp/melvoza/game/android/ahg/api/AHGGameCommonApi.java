/*
 * Builds game-server URLs and runs the account flows that tie together a Parrot user token, a
 * Melvoza login held in the DekaGraph session and the game server. The flows cover new
 * registration, Melvoza login and migration, backup of a Melvoza migration, and data migration by
 * passcode. Each public flow is a chain of asynchronous callbacks: a step's success starts the
 * next step, and most failures become an AHGApiException handed to the caller's
 * AHGGameCommonApiCallback, which ends the chain. Game-server API requests other than the web view
 * login go through gameApi, which signs the parameter map, encodes it and replaces a null response
 * with an empty string. Shared state lives outside the class, chiefly the user token stored by
 * CaBaseApi and the DekaGraph session, and later steps read these back instead of using the values
 * their callbacks received.
 */
package jp.melvoza.game.android.ahg.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.activity.AHGGameWebView;
import jp.melvoza.game.android.ahg.activity.AHGMainActivity;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.api.BaseApi;
import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.data.AHGMelvozaUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.ahg.util.CipherUtil;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.json.JSONException;
import org.json.JSONObject;

public class AHGGameCommonApi extends BaseApi {

    /**
     * Log tag, the simple class name. It is used by every LogUtil call here and is also prefixed
     * to the null-response crash report in gameApi.
     */
    private static final String TAG = AHGGameCommonApi.class.getSimpleName();

    /**
     * Body encoding for POST requests in gameApi: JSON selects createJsonBodyFromMap and
     * URLENCODED selects createBodyFromMap. GET requests pass null here and send their parameters
     * as a query string. Every POST in this class passes JSON.
     */
    public enum PostRequestType {
        JSON,
        URLENCODED
    }

    /**
     * Each endpoint getter appends its GameSetting path to a fresh scheme-plus-host builder, so
     * every call returns a new string and no builder is shared between calls.
     */
    public static String getRegisterUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_REGISTER_PATH).toString();
    }

    public static String getEntryUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_ENTRY_PATH).toString();
    }

    public static String getContinueUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_CONTINUE_PATH).toString();
    }

    public static String getLoginUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_LOGIN_PATH).toString();
    }

    public static String getUserUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_USER_PATH).toString();
    }

    public static String getPublishUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_PUBLISH_PATH).toString();
    }

    public static String getBackupUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_BACKUP_PATH).toString();
    }

    public static String getBackupCheckUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_BACKUP_CHECK_PATH).toString();
    }

    public static String getMigrationUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_MIGRATION_PATH).toString();
    }

    public static String getCodeUrl() {
        return getSiteUrlBuilder().append(GameSetting.GAME_API_CODE_PATH).toString();
    }

    /**
     * The host is GAME_API_DOMAIN when it is set, otherwise GAME_DOMAIN. For example, with an
     * empty API domain the login URL is GAME_API_SCHEME + GAME_DOMAIN + GAME_API_LOGIN_PATH. No
     * separator is added between the parts, so any slashes must already be part of the setting
     * values.
     */
    private static StringBuilder getSiteUrlBuilder() {
        return new StringBuilder(GameSetting.GAME_API_SCHEME)
                .append(TextUtils.isEmpty(GameSetting.GAME_API_DOMAIN) ? GameSetting.GAME_DOMAIN : GameSetting.GAME_API_DOMAIN);
    }

    /**
     * Game API Login
     *
     * @param userToken
     * @param webView
     */
    public static void loginGameApi(String userToken, @NonNull AHGGameWebView webView) {
        // Opens the game login page in the web view with a signed POST instead of going through
        // gameApi, so the page handles the response and no callback runs. The log line prints the
        // stored token, which may differ from the userToken argument.
        LogUtil.d(TAG, "login() START!!! : UserToken = " + CaBaseApi.getUserToken());

        // An empty argument falls back to the token stored in CaBaseApi. With neither one, the
        // method returns silently and nothing is loaded.
        if (TextUtils.isEmpty(userToken)) {
            if (!CaBaseApi.hasUserToken()) {
                LogUtil.d(TAG, "login() : UserToken is Empty!!!");
                return;
            }
            userToken = CaBaseApi.getUserToken();
        }

        Map<String, String> params = new HashMap<>();
        params.put("userToken", userToken);

        // The signature is computed before the "signature" key is added, so the map handed to
        // CipherUtil holds only userToken.
        String signature = getGameSignature(params);
        // getGameSignature returns an empty string on any crypto or encoding exception. In that
        // case the error is reported and logged, the page is not loaded, and the caller gets no
        // signal.
        if (TextUtils.isEmpty(signature)) {
            CrashReportManager.sendLogNonFatalException("loginGameApi() CipherUtil.createGameApiSignature() : signature is Empty.");
            LogUtil.e(TAG, "loginGameApi() CipherUtil.createGameApiSignature() : signature is Empty.");
        } else {
            params.put("signature", signature);
            // Posts the signed map, which holds userToken and signature, to the login URL.
            webView.postUrl(getLoginUrl(), params);
        }
    }


    /**
     * UserToken の Resetとチェック
     *
     * @param callback
     */
    public static void checkEnableUserToken(@NonNull final UserTokenCheckCallBack callback) {
        // Turns the stored Parrot user token into a usable one and calls back exactly once. The
        // callback gets the stored token when the check passes, a newly reset token when the check
        // says it is invalid, or a UserTokenState naming the step that failed. Device ID and token
        // are logged only in debug builds.
        if (AHGConfig.isDebug()) {
            LogUtil.d(TAG, "checkEnableUserToken() : DeviceID = "
                    + CaBaseApi.getDeviceId() + ", UserToken = " + CaBaseApi.getUserToken());
        }

        // With no stored token there is nothing to check, so EMPTY is reported at once without any
        // network call.
        if (!CaBaseApi.hasUserToken()) {
            LogUtil.d(TAG, "checkEnableUserToken() : UserToken is Empty!!!");
            callback.checkUserTokenFailure(UserTokenState.EMPTY);
        } else {
            CaBaseApi.checkUserToken(new CaBaseApi.ParrotCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean isValid) {
                    LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.checkUserToken() : onSuccess() : result.isValid = " + isValid);
                    // An invalid token is not reported as a failure. It is replaced through
                    // resetUserToken, and the caller then receives the new token from the reset
                    // callback.
                    if (!isValid) {
                        CaBaseApi.resetUserToken(new CaBaseApi.ParrotCallback<String>() {

                            @Override
                            public void onSuccess(String userToken) {
                                LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.resetUserToken() onSuccess() : UserToken = " + userToken);
                                LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.getUserToken() : UserToken = " + CaBaseApi.getUserToken());

                                // The token passed on is the one delivered by the reset callback,
                                // not a fresh read of CaBaseApi storage.
                                callback.checkUserTokenSuccess(userToken);
                            }

                            @Override
                            public void onFailure(int status, String message, int failCode) {
                                logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.resetUserToken() onFailure() :", status, message, failCode);
                                callback.checkUserTokenFailure(UserTokenState.RESET_FAIL);
                            }

                        });

                    } else {
                        // For a valid token, the stored token is read back from CaBaseApi and
                        // passed on.
                        callback.checkUserTokenSuccess(CaBaseApi.getUserToken());
                    }
                }

                @Override
                public void onFailure(int status, String message, int failCode) {
                    // Status 408 and 404 each get their own UserTokenState so callers can tell
                    // them apart; every other status becomes CHECK_FAIL. All three branches log
                    // through logParrotCallbackOnFailure, which also sends 408 and 404 to crash
                    // reporting because both fall between 400 and 499.
                    if (status == 408) {
                        LogUtil.e(TAG, "checkEnableUserToken() : onFailure() : 408 " + message);
                        logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.checkUserToken() onFailure() :", status, message, failCode);
                        callback.checkUserTokenFailure(UserTokenState.CHECK_FAIL_API_EXPIRED);
                    } else if (status == 404) {
                        LogUtil.e(TAG, "checkEnableUserToken() : onFailure() : 404 " + message);
                        logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.checkUserToken() onFailure() :", status, message, failCode);
                        callback.checkUserTokenFailure(UserTokenState.CHECK_FAIL_NOT_FOUND);
                    } else {
                        logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.checkUserToken() onFailure() :", status, message, failCode);
                        callback.checkUserTokenFailure(UserTokenState.CHECK_FAIL);
                    }
                }

            });
        }

    }


    /**
     * Parrot UserToken Reset
     *
     * @param callback
     */
    public static void resetParrotUserToken(@NonNull final AHGGameCommonApiCallback callback) {
        // Forces a new Parrot user token and wraps it in a result with status 200 and the new
        // token in the code field. Callers read the token from that field, not from a dedicated
        // one.
        CaBaseApi.resetUserToken(new CaBaseApi.ParrotCallback<String>() {

            @Override
            public void onSuccess(String userToken) {
                LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.resetUserToken() onSuccess() : UserToken = " + userToken);
                LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.getUserToken() : UserToken = " + CaBaseApi.getUserToken());

                AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                result.setStatus(200);
                result.setCode(userToken);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.resetUserToken() onFailure() :", status, message, failCode);
                // The Parrot message itself is used as the error code. It maps to a specific
                // message only if it equals one of the known codes in
                // getErrorGameCommonApiResponseWithCode; otherwise it falls to the 999 default.
                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, message));
            }

        });
    }


    /**
     * Parrot新規登録
     *
     * @param activity
     * @param callback
     */
    public static void loginNewEntry(@NonNull final AHGMainActivity activity, @NonNull final AHGGameCommonApiCallback callback) {
        // New-player path: create a Parrot user token tagged with the frm ID from FrmIdReceiver,
        // then register that user with the game server. The register result, holding parrotId and
        // gameId, reaches the caller through gameApiRegister.
        CaBaseApi.createUserToken(FrmIdReceiver.getFrmId(activity), new CaBaseApi.ParrotCallback<String>() {

            @Override
            public void onSuccess(String userToken) {
                LogUtil.d(TAG, "loginNewEntry() : CaBaseApi.createUserToken() onSuccess() : UserToken = " + userToken);
                // Registers with the token read back from CaBaseApi rather than the userToken
                // argument, so this step depends on createUserToken storing the token before
                // onSuccess runs.
                gameApiRegister(CaBaseApi.getUserToken(), callback);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                logParrotCallbackOnFailure("loginNewEntry() : CaBaseApi.createUserToken() onFailure() :", status, message, failCode);
                // A fixed code is passed instead of the Parrot message, so this failure always
                // maps to "301 user token" with the common message.
                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createUserToken"));
            }

        });
    }

    /**
     * アメーバログイン＆移行
     *
     * @param activity
     * @param callback
     */
    public static void loginMelvozaUser(@NonNull final AHGMainActivity activity, @NonNull final AHGGameCommonApiCallback callback) {
        // Runs the interactive Melvoza login with the activity, then continues into
        // loginMelvozaUserProcess with the application context, so later steps do not hold the
        // activity. The asUserId from the login is only logged; the process reads the ID again
        // from DekaGraph.
        CaBaseApi.melvozaLogin(activity, new CaBaseApi.ParrotCallback<String>() {

            @Override
            public void onSuccess(String asUserId) {
                LogUtil.d(TAG, "loginMelvozaUser() : CaBaseApi.melvozaLogin() onSuccess() : asUserId = " + asUserId);
                loginMelvozaUserProcess(activity.getApplicationContext(), callback);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                // Status 1002 is not treated as an error. The caller gets onSuccess with a result
                // whose only set field is the status, and must check getStatus() to tell it apart
                // from a completed login.
                if (status == 1002) {
                    LogUtil.w(TAG, "loginMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :" + message);
                    AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                    result.setStatus(status);
                    callback.onSuccess(result);
                } else {
                    logParrotCallbackOnFailure("loginMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :", status, message, failCode);
                    callback.onFailure(getErrorGameCommonApiResponseWithCode(status, message));
                }
            }

        });
    }


    /**
     * アメーバユーザー自動ログイン処理
     *
     * @param callback
     */
    public static void autoLoginMelvozaUser(@NonNull final Context context, @NonNull final AHGGameCommonApiCallback callback) {
        // Skips melvozaLogin and relies on an existing DekaGraph session. Without one it fails with
        // the 900 error.
        loginMelvozaUserProcess(context, callback);
    }


    /**
     * ユーザーログイン処理
     *
     * @param context
     * @param callback
     */
    private static void loginMelvozaUserProcess(@NonNull final Context context, @NonNull final AHGGameCommonApiCallback callback) {
        // Precondition for the whole chain: DekaGraph must be initialised and must hold an OAuth
        // token. Otherwise the caller gets the 900 client error, a 900 error is also sent to crash
        // reporting, and no request is made.
        if (!CaBaseApi.isInitializedDekaGraph() || !DekaGraph.to().hasOAuthToken()) {
            LogUtil.e(TAG, "loginMelvozaUserProcess() CaBaseApi.isInitializedDekaGraph() is false.");
            callback.onFailure(getClientErrorGameCommonApiResponse());
            CrashReportManager.sendLogNonFatalException(getClientErrorGameCommonApiResponse());
            return;
        }

        // The asUserId captured here is used by every later step of this chain.
        // executeMelvozaMigrateProcess reads the access token again from DekaGraph rather than
        // using this copy.
        final String accessToken = DekaGraph.to().getOAuthToken().getAccessToken();
        final String asUserId = DekaGraph.to().getLoginUserId();
        // Empty strings are handled the same way as a missing session: the 900 client error plus a
        // crash report, and no request is sent.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(asUserId)) {
            LogUtil.e(TAG, "loginMelvozaUserProcess() accessToken or asUserId is Empty.");
            callback.onFailure(getClientErrorGameCommonApiResponse());
            CrashReportManager.sendLogNonFatalException(getClientErrorGameCommonApiResponse());
            return;
        }

        // Order: the game server first accepts the access token. A Parrot user token is then
        // refreshed if one exists or created if not. The Melvoza migration runs next, and only then
        // does gameApiEntry register the user.
        gameApiContinue(accessToken, new AHGGameCommonApiCallback() {

            @Override
            public void onFailure(AHGApiException e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(AHGGameCommonApiResult result) {

                // Shared by both token branches below. Once the migration step succeeds, it
                // registers with gameApiEntry using the stored user token and the asId returned by
                // gameApiUser. Its onFailure passes errors straight to the caller.
                AHGGameCommonApiCallback executeMelvozaMigrateProcessCallback = new AHGGameCommonApiCallback() {

                    @Override
                    public void onSuccess(AHGGameCommonApiResult resultEncryptAsId) {
                        LogUtil.d(TAG, "loginMelvozaUserProcess() : gameApiContinue() onSuccess() : encryptAsId = " + resultEncryptAsId.getEncryptedAsId());
                        // The caller's final result is the gameApiEntry result with parrotId and
                        // gameId, not the migration result.
                        gameApiEntry(CaBaseApi.getUserToken(), resultEncryptAsId.getAsId(), callback);
                    }

                    @Override
                    public void onFailure(AHGApiException e) {
                        callback.onFailure(e);
                    }

                };

                // An existing token is refreshed; without one, a new token is created with the frm
                // ID. Either way the migration step runs next. A failure reports a fixed code:
                // "304 user token" for the refresh and "301 user token" for the creation.
                if (CaBaseApi.hasUserToken()) {
                    CaBaseApi.getFreshUserToken(new CaBaseApi.ParrotCallback<String>() {

                        @Override
                        public void onSuccess(String userToken) {
                            LogUtil.d(TAG, "loginMelvozaUserProcess() : CaBaseApi.getFreshUserToken() onSuccess() : userToken = " + userToken);
                            executeMelvozaMigrateProcess(context, asUserId, executeMelvozaMigrateProcessCallback);
                        }

                        @Override
                        public void onFailure(int status, String message, int failCode) {
                            logParrotCallbackOnFailure("loginMelvozaUserProcess()"
                                    +" : CaBaseApi.getFreshUserToken() onFailure() :", status, message, failCode);
                            callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "getFreshUserToken"));
                        }

                    });
                } else {
                    CaBaseApi.createUserToken(FrmIdReceiver.getFrmId(context), new CaBaseApi.ParrotCallback<String>() {

                        @Override
                        public void onSuccess(String userToken) {
                            LogUtil.d(TAG, "loginMelvozaUserProcess() : CaBaseApi.createUserToken() onSuccess() : userToken = " + userToken);
                            executeMelvozaMigrateProcess(context, asUserId, executeMelvozaMigrateProcessCallback);
                        }

                        @Override
                        public void onFailure(int status, String message, int failCode) {
                            logParrotCallbackOnFailure("loginMelvozaUserProcess()"
                                    +" : CaBaseApi.createUserToken() onFailure() :", status, message, failCode);
                            callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createUserToken"));
                        }

                    });
                }

            }

        });
    }


    /**
     * アメーバ移行処理
     *
     * @param context
     * @param asUserId
     * @param callback
     */
    private static void executeMelvozaMigrateProcess(@NonNull final Context context,
                                                   @NonNull final String asUserId,
                                                   @NonNull final AHGGameCommonApiCallback callback) {
        // Checked again because this is also reached from the async token callbacks, not only
        // right after the check in loginMelvozaUserProcess.
        if (!CaBaseApi.isInitializedDekaGraph() || !DekaGraph.to().hasOAuthToken()) {
            LogUtil.e(TAG, "executeMelvozaMigrateProcess  () CaBaseApi.isInitializedDekaGraph() is false.");
            callback.onFailure(getClientErrorGameCommonApiResponse());
            CrashReportManager.sendLogNonFatalException(getClientErrorGameCommonApiResponse());
            return;
        }

        // The access token is read again here instead of being taken as a parameter, so
        // gameApiUser receives the token current at this moment.
        final String accessToken = DekaGraph.to().getOAuthToken().getAccessToken();
        // gameApiUser returns asId, encryptedAsId and isMelvozaMigrated. That same result object
        // is what this method finally hands to its callback on success.
        gameApiUser(accessToken, asUserId, new AHGGameCommonApiCallback() {

            @Override
            public void onSuccess(AHGGameCommonApiResult resultEncryptAsId) {
                LogUtil.d(TAG, "executeMelvozaUserProcess() : gameApiUser() onSuccess() : encryptAsId = " + resultEncryptAsId.getEncryptedAsId()
                        + ", isMelvozaMigrated = " + resultEncryptAsId.isMelvozaMigrated());

                // The OAuth token is read again for the saved user data, so DekaGraph and its
                // token are checked for null once more before use. Either one missing gives the
                // 900 error and a crash report, and no Parrot step runs.
                if (DekaGraph.to() == null) {
                    CrashReportManager.sendLogNonFatalException("executeMelvozaMigrateProcess DekaGraph.to() is null");
                    callback.onFailure(getClientErrorGameCommonApiResponse());
                    return;
                }
                if (DekaGraph.to().getOAuthToken() == null) {
                    CrashReportManager.sendLogNonFatalException("executeMelvozaMigrateProcess DekaGraph.to().getOAuthToken() is null");
                    callback.onFailure(getClientErrorGameCommonApiResponse());
                    return;
                }
                // The Melvoza user data is saved before any Parrot migration step, so it stays saved
                // even if those steps fail.
                AHGUserData.setMelvozaUserData(context, new AHGMelvozaUser(asUserId, DekaGraph.to().getOAuthToken().getAccessToken(),
                        resultEncryptAsId.getAsId(), resultEncryptAsId.getEncryptedAsId()));

                // Final step of both branches below. Success passes on the gameApiUser result
                // unchanged; failure reports the fixed code createMelvozaMigrate, which maps to
                // "302 create migration".
                ParrotApiCallback<Void> createMelvozaMigrationCallback = new ParrotApiCallback<Void>() {

                    @Override
                    public void onSuccess(Void obj) {
                        LogUtil.d(TAG, "executeMelvozaUserProcess() : parrotCreateMelvozaMigration() onSuccess()");
                        callback.onSuccess(resultEncryptAsId);
                    }

                    @Override
                    public void onFailure(int status, String message, int failCode) {
                        LogUtil.d(TAG, "executeMelvozaUserProcess() : parrotCreateMelvozaMigration() onFailure()");
                        callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createMelvozaMigrate"));
                    }

                };

                // If already migrated, the existing migration is applied with the encrypted ID and
                // then created again. If not migrated, a Parrot user token is created first and
                // then the migration. Both branches end in parrotCreateMelvozaMigration.
                if (resultEncryptAsId.isMelvozaMigrated()) {
                    parrotApplyMelvozaMigration(resultEncryptAsId.getEncryptedAsId(), new ParrotApiCallback<String>() {

                        @Override
                        public void onSuccess(String userToken) {
                            // The token returned by applyMelvozaMigration is only logged and is
                            // not passed on.
                            LogUtil.d(TAG, "executeMelvozaUserProcess() : parrotApplyMelvozaMigration() onSuccess() : userToken = " + userToken);
                            parrotCreateMelvozaMigration(resultEncryptAsId.getEncryptedAsId(), createMelvozaMigrationCallback);
                        }

                        @Override
                        public void onFailure(int status, String message, int failCode) {
                            // Status 408 and 404 from the apply step are logged but do not stop
                            // the chain; it still moves on to create the migration. Any other
                            // status ends the chain with the createMelvozaMigrate code, reported
                            // as "302 create migration".
                            if (status == 408) {
                                LogUtil.e(TAG, "executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() : 408 : code = " + message);
                                logParrotCallbackOnFailure("executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() :", status, message, failCode);
                                parrotCreateMelvozaMigration(resultEncryptAsId.getEncryptedAsId(), createMelvozaMigrationCallback);
                            } else if (status == 404) {
                                LogUtil.e(TAG, "executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() : 404 : code = " + message);
                                logParrotCallbackOnFailure("executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() :", status, message, failCode);
                                parrotCreateMelvozaMigration(resultEncryptAsId.getEncryptedAsId(), createMelvozaMigrationCallback);
                            } else {
                                logParrotCallbackOnFailure("executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() :", status, message, failCode);
                                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createMelvozaMigrate"));
                            }
                        }

                    });

                } else {
                    // No check for an already stored token is made in this branch; createUserToken
                    // is called every time before the migration is created.
                    CaBaseApi.createUserToken(FrmIdReceiver.getFrmId(context), new CaBaseApi.ParrotCallback<String>() {

                        @Override
                        public void onSuccess(String userToken) {
                            LogUtil.d(TAG, "executeMelvozaMigrateProcess() : CaBaseApi.createUserToken() onSuccess() : UserToken = " + userToken);
                            parrotCreateMelvozaMigration(resultEncryptAsId.getEncryptedAsId(), createMelvozaMigrationCallback);
                        }

                        @Override
                        public void onFailure(int status, String message, int failCode) {
                            logParrotCallbackOnFailure("executeMelvozaMigrateProcess() : CaBaseApi.createUserToken() onFailure() :", status, message, failCode);
                            callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createUserToken"));
                        }

                    });
                }
            }

            @Override
            public void onFailure(AHGApiException e) {
                callback.onFailure(e);
            }

        });
    }


    /**
     * アメーバユーザー移行作成（バックアップ）
     *
     * @param activity
     * @param callback
     */
    public static void backupMelvozaMigration(@NonNull final AHGMainActivity activity,
                                            @NonNull final AHGGameCommonApiCallback callback) {
        // Melvoza login followed by a backup of the migration for that user. Once login succeeds,
        // the access token is read from DekaGraph and passed to parrotBackupMelvozaMigration
        // together with the asUserId the login returned.
        CaBaseApi.melvozaLogin(activity, new CaBaseApi.ParrotCallback<String>() {

            @Override
            public void onSuccess(String asUserId) {
                LogUtil.d(TAG, "backupMelvozaMigration() : CaBaseApi.melvozaLogin() onSuccess() : asUserId = " + asUserId);
                parrotBackupMelvozaMigration(DekaGraph.to().getOAuthToken().getAccessToken(), asUserId, callback);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                // As in loginMelvozaUser, 1002 is reported through onSuccess with only the status
                // set.
                if (status == 1002) {
                    LogUtil.w(TAG, "loginMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :" + message);
                    AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                    result.setStatus(status);
                    callback.onSuccess(result);
                } else {
                    logParrotCallbackOnFailure("backupMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :", status, message, failCode);
                    // Other failures use the Parrot message as the error code, so most map to the
                    // 999 default label.
                    callback.onFailure(getErrorGameCommonApiResponseWithCode(status, message));
                }
            }

        });
    }


    /**
     * アメーバユーザー移行再作成（リバックアップ）
     *
     * @param asUserId
     * @param callback
     */
    public static void rebackupMelvozaMigration(@NonNull final String asUserId, @NonNull final AHGGameCommonApiCallback callback) {
        // Runs the backup chain without a Melvoza login, for a caller that already has the
        // asUserId.
        parrotBackupMelvozaMigration(null, asUserId, callback);
    }


    /**
     * アメーバ移行作成（バックアップ）
     *
     * @param accessToken
     * @param asUserId
     * @param callback
     */
    public static void parrotBackupMelvozaMigration(final String accessToken, @NonNull final String asUserId,
                                                  @NonNull final AHGGameCommonApiCallback callback) {
        // Backup chain: gameApiBackupCheck, then gameApiUser for the encrypted ID, then
        // parrotCreateMelvozaMigration, then gameApiBackup. Each step starts only when the
        // previous one succeeds, and any failure goes straight to the caller.
        gameApiBackupCheck(asUserId, new AHGGameCommonApiCallback() {

            @Override
            public void onSuccess(AHGGameCommonApiResult result) {
                // A check result with status 500 means gameApiBackupCheck matched one of its
                // parrot.backup names, with that name in the code field. It is passed to the
                // caller as success and no further step runs. A plain 200 check result has no
                // status set, so the chain continues.
                if (result.getStatus() == 500) {
                    callback.onSuccess(result);
                } else {
                    // accessToken is null when called from rebackupMelvozaMigration. gameApiUser and
                    // gameApiBackup then leave the "accessToken" param out.
                    gameApiUser(accessToken, asUserId, new AHGGameCommonApiCallback() {

                        @Override
                        public void onSuccess(AHGGameCommonApiResult result) {

                            // Only encryptedAsId from gameApiUser is used. isMelvozaMigrated is
                            // ignored here, so the migration is created whatever its value.
                            parrotCreateMelvozaMigration(result.getEncryptedAsId(), new ParrotApiCallback<Void>() {

                                @Override
                                public void onSuccess(Void obj) {
                                    // The same accessToken, which may be null, and asUserId are
                                    // sent again. The caller receives the gameApiBackup result:
                                    // status 200, or 500 with a matched name as the code.
                                    gameApiBackup(accessToken, asUserId, new AHGGameCommonApiCallback() {

                                        @Override
                                        public void onSuccess(AHGGameCommonApiResult result) {
                                            callback.onSuccess(result);
                                        }

                                        @Override
                                        public void onFailure(AHGApiException e) {
                                            callback.onFailure(e);
                                        }

                                    });
                                }

                                @Override
                                public void onFailure(int status, String message, int failCode) {
                                    logParrotCallbackOnFailure("backupMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :", status, message, failCode);
                                    // Reported as "302 create migration" whatever the Parrot
                                    // status or message.
                                    callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createMelvozaMigrate"));
                                }

                            });
                        }

                        @Override
                        public void onFailure(AHGApiException e) {
                            callback.onFailure(e);
                        }

                    });
                }
            }

            @Override
            public void onFailure(AHGApiException e) {
                callback.onFailure(e);
            }

        });
    }


    /**
     * Parrotユーザー移行作成（バックアップ）
     *
     * @param encryptedAsId
     * @param callback
     */
    private static void parrotCreateMelvozaMigration(String encryptedAsId, final ParrotApiCallback<Void> callback) {
        // Adapter from CaBaseApi.ParrotCallback to the local ParrotApiCallback. It passes success
        // and failure through unchanged, apart from a log line at the start and on success.
        LogUtil.d(TAG, "parrotCreateMelvozaMigration() CaBaseApi.createMelvozaMigration() START!!!");
        CaBaseApi.createMelvozaMigration(encryptedAsId, new CaBaseApi.ParrotCallback<Void>() {

            @Override
            public void onSuccess(Void obj) {
                LogUtil.d(TAG, "parrotCreateMelvozaMigration() CaBaseApi.createMelvozaMigration() : onSuccess()");
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                callback.onFailure(status, message, failCode);
            }

        });
    }


    /**
     * Parrotユーザー移行更新
     *
     * @param encryptedAsId
     * @param callback
     */
    private static void parrotApplyMelvozaMigration(String encryptedAsId, final ParrotApiCallback<String> callback) {
        // Same pass-through as parrotCreateMelvozaMigration; on success it forwards the String
        // that applyMelvozaMigration delivers as userToken.
        LogUtil.d(TAG, "parrotApplyMelvozaMigration() CaBaseApi.applyMelvozaMigration() START!!!");
        CaBaseApi.applyMelvozaMigration(encryptedAsId, new CaBaseApi.ParrotCallback<String>() {

            @Override
            public void onSuccess(String userToken) {
                LogUtil.d(TAG, "melvozaMigration() CaBaseApi.applyMelvozaMigration() : onSuccess()");
                callback.onSuccess(userToken);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                callback.onFailure(status, message, failCode);
            }

        });
    }


    /**
     * ローカルDB移行
     *
     * @param parrotUserId
     * @param migrationPasscode
     * @param callback
     */
    public static void loginUserMigration(final String parrotUserId, final String migrationPasscode, final AHGGameCommonApiCallback callback) {
        // Passcode-based data migration. Parrot applies the migration and returns a user token,
        // then the game server is sent that token with the same passcode as migrationId. The
        // result handed on comes from gameApiMigration, which is null on success.
        CaBaseApi.applyUserMigration(parrotUserId, migrationPasscode, new CaBaseApi.ParrotCallback<String>() {

            @Override
            public void onSuccess(String userToken) {
                LogUtil.d(TAG, "loginUserMigration() : CaBaseApi.applyUserMigration() onSuccess() : UserToken = " + userToken);
                gameApiMigration(userToken, migrationPasscode, new AHGGameCommonApiCallback() {

                    @Override
                    public void onSuccess(AHGGameCommonApiResult result) {
                        LogUtil.d(TAG, "loginUserMigration() : gameApiMigration() onSuccess() : Login START!!!");
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(AHGApiException e) {
                        LogUtil.e(TAG, "loginUserMigration() : gameApiMigration() onSuccess() : onFailure!!!");
                        callback.onFailure(e);
                    }

                });
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                logParrotCallbackOnFailure("loginUserMigration() : CaBaseApi.applyUserMigration() onFailure() :", status, message, failCode);
                // The Parrot message is used as the error code, as in loginMelvozaUser.
                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, message));
            }

        });
    }


    /**
     * ローカルDB移行発行
     *
     * @param parrotUserId
     * @param callback
     */
    public static void publishUserMigration(@NonNull final String parrotUserId, @NonNull final AHGGameCommonApiCallback callback) {
        // Issues a migration passcode. Parrot creates a migration and returns a map, the token
        // under PARROT_MIGRATE_TOKEN_KEY is registered with the game server for parrotUserId, and
        // the caller receives both values.
        CaBaseApi.createUserMigration(new CaBaseApi.ParrotCallback<Map<String, String>>() {

            @Override
            public void onSuccess(Map<String, String> resultMap) {
                final String migrationToken = resultMap.get(CaBaseApi.PARROT_MIGRATE_TOKEN_KEY);
                LogUtil.d(TAG, "publishUserMigration() : CaBaseApi.createUserMigration() onSuccess() : parrotUserId=" +
                        parrotUserId + ", migrationToken=" + migrationToken);

                gameApiPublish(parrotUserId, migrationToken, new AHGGameCommonApiCallback() {

                    @Override
                    public void onSuccess(AHGGameCommonApiResult result) {
                        // gameApiPublish delivers null on success, so the result is built here:
                        // parrotUserId in the first slot, the migration token in the fifth, the
                        // middle slots null and the flag false.
                        callback.onSuccess(new AHGGameCommonApiResult(
                                parrotUserId, null, null, null, migrationToken, false));
                    }

                    @Override
                    public void onFailure(AHGApiException e) {
                        callback.onFailure(e);
                    }

                });
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                logParrotCallbackOnFailure("loginNewEntry() : CaBaseApi.createUserMigration() onFailure() :", status, message, failCode);
                // The Parrot message is used as the error code, as in the other Parrot failure
                // paths that pass message.
                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, message));
            }

        });
    }


    /**
     * Parrotコールバックログ
     *
     * @param detail
     * @param status
     * @param message
     * @param failCode
     */
    private static void logParrotCallbackOnFailure(String detail, int status, String message, int failCode) {
        // Only statuses from 400 to 499 go to crash reporting; for example, 404 and 408 are sent,
        // while 500 or 1002 are only logged. Every call writes an error log with the detail text,
        // status, message and failCode.
        if (status >= 400 && status < 500) {
            CrashReportManager.sendLogNonFatalException("logParrotCallbackOnFailure() : onFailure() : status = " + status + ", message = " + message);
        }
        LogUtil.e(TAG, detail + " [ status:" + status + ", message:" + message + ", failCode:" + failCode + " ]");
    }


    /**
     * Game API ユーザー新規登録
     *
     * @param userToken
     * @param callback
     */
    public static void gameApiRegister(@NonNull String userToken,
                                       @NonNull final AHGGameCommonApiCallback callback) {
        // Creates the game-side user for a Parrot user token. A 200 response is parsed for
        // parrotId and gameId; optString gives "" for a missing key, so a response without them
        // still counts as success with empty IDs.
        Map<String, String> params = new HashMap<>();
        params.put("userToken", userToken);

        gameApi("POST", PostRequestType.JSON, getRegisterUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        callback.onSuccess(
                                new AHGGameCommonApiResult(
                                        json.optString("parrotId"),
                                        json.optString("gameId"),
                                        null,
                                        null,
                                        null,
                                        false
                                )
                        );
                    } catch (JSONException e) {
                        // A 200 body that is not a JSON object is reported and turned into the 800
                        // server error.
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorGameCommonApiResponse());
                    }
                } else {
                    // Non-200 statuses, including -1 from a failed signature, go through
                    // getErrorGameCommonApiResponse, which reads the error name from the body.
                    callback.onFailure(getErrorGameCommonApiResponse(statusCode, responseString));
                }
            }

        });
    }


    /**
     * Game API ユーザー登録確認
     *
     * @param userToken
     * @param asId
     * @param callback
     */
    public static void gameApiEntry(@NonNull String userToken, @NonNull String asId, @NonNull final AHGGameCommonApiCallback callback) {
        // Confirms the user's entry with the game server. asId is sent only when non-empty, so an
        // empty asId, such as the "" that optString gives in gameApiUser, leaves the key out
        // instead of sending a blank value.
        Map<String, String> params = new HashMap<>();
        params.put("userToken", userToken);
        if (!TextUtils.isEmpty(asId)) {
            params.put("asId", asId);
        }

        gameApi("POST", PostRequestType.JSON, getEntryUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        callback.onSuccess(
                                new AHGGameCommonApiResult(
                                        json.optString("parrotId"),
                                        json.optString("gameId"),
                                        null,
                                        null,
                                        null,
                                        false
                                )
                        );
                    } catch (JSONException e) {
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorGameCommonApiResponse());
                    }
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(statusCode, responseString));
                }
            }

        });
    }


    /**
     * Game API 暗黙的アカウント登録
     *
     * @param accessToken
     * @param callback
     */
    public static void gameApiContinue(@NonNull String accessToken, @NonNull final AHGGameCommonApiCallback callback) {
        // Sends the Melvoza access token to the game server. A 200 carries nothing the client
        // reads: the result has every field null or false and only signals that the next step may
        // run.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);

        gameApi("POST", PostRequestType.JSON, getContinueUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {
                if (statusCode == 200) {
                    callback.onSuccess(new AHGGameCommonApiResult(null, null, null, null, null, false));
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(statusCode, responseString));
                }
            }

        });
    }


    /**
     * Game API アメーバ移行確認
     *
     * @param accessToken
     * @param asUserId
     * @param callback
     */
    public static void gameApiUser(final String accessToken, @NonNull String asUserId, @NonNull final AHGGameCommonApiCallback callback) {
        // Looks up the Melvoza user on the game server with a GET. accessToken is optional and
        // left out when null or empty, which is how the rebackup path calls it; asUserId is always
        // sent.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
        }
        params.put("asUserId", asUserId);

        gameApi("GET", null, getUserUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {
                // isMelvozaMigrated defaults to false when missing, which sends
                // executeMelvozaMigrateProcess down the branch that creates a token.
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        callback.onSuccess(
                                new AHGGameCommonApiResult(
                                        null,
                                        null,
                                        json.optString("asId"),
                                        json.optString("encryptedAsId"),
                                        null,
                                        json.optBoolean("isMelvozaMigrated", false)
                                )
                        );
                    } catch (JSONException e) {
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorGameCommonApiResponse());
                    }
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(statusCode, responseString));
                }
            }

        });
    }


    /**
     * Game API アメーバ移行作成済みユーザー検出
     *
     * @param asUserId
     * @param callback
     */
    public static void gameApiBackupCheck(@NonNull String asUserId, @NonNull final AHGGameCommonApiCallback callback) {
        // Asks the game server about an existing backup for asUserId, before
        // parrotBackupMelvozaMigration makes one.
        Map<String, String> params = new HashMap<>();
        params.put("asUserId", asUserId);

        gameApi("GET", null, getBackupCheckUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {
                if (statusCode == 200) {
                    // A plain 200 gives a result with no status or code set.
                    // parrotBackupMelvozaMigration only tests it for 500.
                    callback.onSuccess(new AHGGameCommonApiResult());
                } else {
                    // A 500 is split in two. If the JSON name contains "parrot.backup" or
                    // "parrot.alreadyBackup", it is delivered as success with status 500 and the
                    // name as code; for example, a name of "x.parrot.alreadyBackup" matches. Any
                    // other name, or a body that is not JSON, falls through to onFailure.
                    if (statusCode == 500) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            String name = json.optString("name", "");
                            if (name.contains("parrot.backup") || name.contains("parrot.alreadyBackup")) {
                                AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                                result.setStatus(statusCode);
                                result.setCode(name);
                                callback.onSuccess(result);
                                return;
                            }
                        } catch (JSONException e) {
                            // The parse error is reported but not returned. The same body then
                            // goes to getErrorGameCommonApiResponse, which fails to parse it again
                            // and gives the 800 error.
                            CrashReportManager.sendLogNonFatalException(e);
                        }
                    }

                    callback.onFailure(getErrorGameCommonApiResponse(statusCode, responseString));
                }
            }

        });
    }


    /**
     * Game API アメーバ移行作成（バックアップ）
     *
     * @param accessToken
     * @param asUserId
     * @param callback
     */
    public static void gameApiBackup(final String accessToken, @NonNull String asUserId, @NonNull final AHGGameCommonApiCallback callback) {
        // Creates the backup on the game server, with accessToken optional as in gameApiUser.
        // Responses are handled like gameApiBackupCheck, except that a 200 result carries status
        // 200, so callers see either 200 or a matched 500.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
        }
        params.put("asUserId", asUserId);

        gameApi("POST", PostRequestType.JSON, getBackupUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {
                if (statusCode == 200) {
                    AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                    result.setStatus(statusCode);
                    callback.onSuccess(result);

                } else {
                    if (statusCode == 500) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            String name = json.optString("name", "");
                            if (name.contains("parrot.backup") || name.contains("parrot.alreadyBackup")) {
                                AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                                result.setStatus(statusCode);
                                result.setCode(name);
                                callback.onSuccess(result);
                                return;
                            }
                        } catch (JSONException e) {
                            CrashReportManager.sendLogNonFatalException(e);
                        }
                    }

                    callback.onFailure(getErrorGameCommonApiResponse(statusCode, responseString));
                }
            }

        });
    }


    /**
     * Game API データ移行発行
     *
     * @param parrotUserId
     * @param migrationPasscode
     * @param callback
     */
    public static void gameApiPublish(@NonNull String parrotUserId, @NonNull String migrationPasscode,
                                      @NonNull final AHGGameCommonApiCallback callback) {
        // Registers a migration ID for a Parrot user. The request keys are userId and migrationId,
        // not the parameter names.
        Map<String, String> params = new HashMap<>();
        params.put("userId", parrotUserId);
        params.put("migrationId", migrationPasscode);

        gameApi("POST", PostRequestType.JSON, getPublishUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {
                if (statusCode == 200) {
                    // Success passes null as the result, so callers must not read fields from it;
                    // publishUserMigration builds its own result instead.
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(statusCode, responseString));
                }
            }

        });
    }


    /**
     * Game API ユーザーデータ移行
     *
     * @param userToken
     * @param migrationPasscode
     * @param callback
     */
    public static void gameApiMigration(@NonNull String userToken, String migrationPasscode,
                                        @NonNull final AHGGameCommonApiCallback callback) {
        // Sends the user token and the passcode, under the key migrationId, to the migration
        // endpoint. Unlike the other methods, migrationPasscode is not marked NonNull.
        Map<String, String> params = new HashMap<>();
        params.put("userToken", userToken);
        params.put("migrationId", migrationPasscode);

        gameApi("POST", PostRequestType.JSON, getMigrationUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {
                if (statusCode == 200) {
                    // Success passes null, and loginUserMigration forwards that null to its own
                    // caller.
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(statusCode, responseString));
                }
            }

        });
    }


    /**
     * Game API コード送信
     *
     * @param code
     */
    public static void gameApiCode(@NonNull String code) {
        // Fire-and-forget: sends a code with the stored user token and only logs the resulting
        // status. Nothing reaches a caller, so failures show only in the log.
        LogUtil.d(TAG, "gameApiCode() : gameApiCode " + code);

        String url = getCodeUrl();
        // Both guards return without sending a request and without a crash report.
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "gameApiCode() : gameApiCode url is empty.");
            return;
        }

        String userToken = CaBaseApi.getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            LogUtil.e(TAG, "gameApiCode() : gameApiCode userToken is empty.");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("userToken", userToken);

        gameApi("POST", PostRequestType.JSON, getCodeUrl(), params, new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String responseString) {

                LogUtil.d(TAG, "gameApiCode() : finish statusCode " + statusCode);
            }

        });

    }


    /**
     * クライアントエラー
     *
     * @return
     */
    private static AHGApiException getClientErrorGameCommonApiResponse() {
        // 900 marks client-side precondition failures, such as a missing DekaGraph session, OAuth
        // token, access token or user ID. It has an empty code and the common message.
        return new AHGApiException(900, "", R.string.authErrorMessageCommon, "900 Client Error.");
    }


    /**
     * サーバーレスポンスエラー
     *
     * @return
     */
    private static AHGApiException getServerErrorGameCommonApiResponse() {
        // 800 is used when a response body cannot be parsed, including after a failed signature,
        // because the -1 message text is not JSON.
        return new AHGApiException(800, "", R.string.authErrorMessageCommon, "800 Server Response Error.");
    }


    /**
     * 共通エラー処理
     *
     * @param status
     * @param data
     * @return
     */
    private static AHGApiException getErrorGameCommonApiResponse(int status, String data) {
        // Turns a non-200 game-server response into an exception. The body must be a JSON object:
        // null, empty or non-JSON data gives the 800 error. For example, an empty response (""
        // after gameApi's null handling) fails to parse and becomes 800. Otherwise the "name"
        // field becomes the error code.
        JSONObject json;
        String code;
        try {
            json = new JSONObject(data);
            code = json.optString("name", "");

        } catch (JSONException | NullPointerException e) {
            return getServerErrorGameCommonApiResponse();
        }

        // A 302 is not mapped by code. The exception carries no message resource (0) and the
        // body's redirect value as its last argument, or "" when that value is absent.
        if (status == 302) {
            return new AHGApiException(status, "", 0, json.optString("redirect", ""));
        }

        return getErrorGameCommonApiResponseWithCode(status, code);
    }


    /**
     * 共通エラー処理
     *
     * @param status
     * @param code
     * @return
     */
    private static AHGApiException getErrorGameCommonApiResponseWithCode(int status, String code) {
        // Maps an error code to a message resource and a short messageCode label. Server names
        // (error.*) and the step names this class passes (createUserToken, createMelvozaMigrate,
        // applyMelvozaMigrate, getFreshUserToken) share one switch. The exception keeps the
        // original code, not the label.
        String messageCode;
        int messageId;

        // A switch on a null String throws, so the empty check must come before it; null and ""
        // both give "999 unknown error".
        if (!TextUtils.isEmpty(code)) {
            switch (code) {
                case "error.common.param":
                    messageCode = "410 common";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                case "error.parrot.apierror":
                    messageCode = "411 parrot error";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                case "error.solvoria.failapi":
                    messageCode = "412 deca error";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                case "error.user.nouser":
                    messageCode = "413 user not found";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                case "error.user.get":
                    messageCode = "414 user get";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                case "error.user.update":
                    messageCode = "415 user update";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                // Registration and entry failures get no label but have their own message
                // resources.
                case "error.user.register":
                    messageCode = "";
                    messageId = R.string.authErrorMessageUserMakeFail;
                    break;

                case "error.user.entry":
                    messageCode = "";
                    messageId = R.string.authErrorMessageUserRegisterFail;
                    break;

                // This is the only case that changes the status: a ban is always reported as 444,
                // whatever status came in, so callers can test the status alone.
                case "error.user.ban":
                    status = 444;
                    messageCode = "";
                    messageId = R.string.authErrorMessageUserBan;
                    break;

                case "createUserToken":
                    messageCode = "301 user token";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                case "createMelvozaMigrate":
                    messageCode = "302 create migration";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                case "applyMelvozaMigrate":
                    messageCode = "303 apply migration";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                case "getFreshUserToken":
                    messageCode = "304 user token";
                    messageId = R.string.authErrorMessageCommon;
                    break;

                // Unknown codes keep the code in the label; for example, a Parrot message
                // "timeout" gives "999 unknown error : timeout".
                default:
                    messageCode = "999 unknown error : " + code;
                    messageId = R.string.authErrorMessageCommon;
                    break;
            }
        } else {
            messageCode = "999 unknown error";
            messageId = R.string.authErrorMessageCommon;
        }

        return new AHGApiException(status, code, messageId, messageCode);
    }


    /**
     * Game API 汎用リクエスト
     *
     * @param method   GET or POST
     * @param kind     Body Type
     * @param url      Request URL
     * @param params   Parameter Map
     * @param callback Api Callback
     */
    private static void gameApi(@NonNull String method, PostRequestType kind,
                                @NonNull final String url, @NonNull Map<String, String> params,
                                @NonNull final BaseApiCallbackString callback) {

        // Common request path: sign the parameters, add the signature to the same map (so the
        // caller's map is changed), encode, send with the user agent and any basic-auth header,
        // then deliver the status and body. The signature covers the map as it was before
        // "signature" was added.
        String signature = getGameSignature(params);
        if (TextUtils.isEmpty(signature)) {
            CrashReportManager.sendLogNonFatalException("gameApi() getGameSignature() : signature is Empty.");
            // A failed signature sends no request, but the callback still runs with status -1 and
            // a plain message, so callers handle it in their non-200 branch.
            callback.onFinish(-1, "gameApi() getGameSignature() : signature is Empty.");
        } else {
            params.put("signature", signature);

            String body = "";
            // GET sends the parameters as a query string, POST encodes them by kind, and any other
            // method sends an empty body.
            if ("GET".equals(method)) {
                body = createQueryStringFromMap(params);
            } else if ("POST".equals(method)) {
                switch (kind) {
                    case JSON:
                        body = createJsonBodyFromMap(params);
                        break;
                    case URLENCODED:
                        body = createBodyFromMap(params);
                        break;
                }
            }

            getHttpResponse(method, url, Util.getUserAgent(), getBasicAuthHeaderMap(), body, new BaseApiCallbackString() {
                @Override
                public void onFinish(int statusCode, String responseString) {
                    // A null body becomes "" and is reported with its status and URL, so callbacks
                    // never receive null and JSON parsing fails with a JSONException instead.
                    if (responseString == null) {
                        responseString = "";
                        LogUtil.e(TAG, "gameApi() responseString is Null.. [STATUS] " + statusCode + " [ URL ] " + url);
                        CrashReportManager.sendLogNonFatalException(TAG + " gameApi() responseString is Null. [STATUS] " + statusCode + " [ URL ] " + url);
                    }
                    callback.onFinish(statusCode, responseString);
                }

            });

        }
    }


    /**
     * Game Signature for Http Request
     *
     * @param params
     * @return signature string
     */
    private static String getGameSignature(Map<String, String> params) {
        // Signs the parameter map with GAME_API_KEY through CipherUtil. The three crypto and
        // encoding exceptions are reported and swallowed, leaving the empty string, which
        // loginGameApi and gameApi both treat as failure.
        String signature = "";
        try {
            signature = CipherUtil.createGameApiSignature(
                    GameSetting.GAME_API_KEY,
                    params
            );
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            CrashReportManager.sendLogNonFatalException(e);
        }
        return signature;
    }


    /**
     * Basic認証
     *
     * @return header Map or null
     */
    private static Map<String, String> getBasicAuthHeaderMap() {
        // Returns null when no basic-auth user name is set, so no Authorization header is sent.
        // Otherwise the value is "Basic " plus Base64 of user:pass without line breaks; for
        // example, user "u" and password "p" give "Basic dTpw".
        Map<String, String> basicAuthHeader = null;

        if (!TextUtils.isEmpty(GameSetting.BASICAUTH_USERNAME)) {
            basicAuthHeader = new HashMap<>();
            StringBuilder authBuilder = new StringBuilder();
            authBuilder.append(GameSetting.BASICAUTH_USERNAME).append(":").append(GameSetting.BASICAUTH_PASS);
            basicAuthHeader.put("Authorization", "Basic " + Base64.encodeToString(authBuilder.toString().getBytes(), Base64.NO_WRAP));
        }

        return basicAuthHeader;
    }


    /**
     * UserToken Check アシンクレスポンス
     */
    public interface UserTokenCheckCallBack {
        /**
         * Outcome of checkEnableUserToken: one of these methods is called once per check, and
         * success carries the token to use from then on.
         */
        void checkUserTokenSuccess(String parrotUserToken);

        void checkUserTokenFailure(UserTokenState userTokenState);
    }


    /**
     * EMPTY is decided locally without a network call; every other state follows a Parrot request.
     */
    public enum UserTokenState {
        EMPTY,  // no parrot userToken
        CHECK_FAIL,         // has parrot userToken and Nothing /checkUserToken
        CHECK_FAIL_API_EXPIRED,  // has parrot userToken and 408 /checkUserToken
        CHECK_FAIL_NOT_FOUND,  // has parrot userToken and 404 /checkUserToken
        RESET_FAIL          // has parrot userToken and Catch onFailure /resetUserToken
    }


    /**
     * Parrot APIアシンクレスポンス汎用
     *
     * @param <D>
     */
    private interface ParrotApiCallback<D> {
        /**
         * Internal callback for the Parrot migration adapters. It keeps Parrot's raw status,
         * message and failCode until a caller maps them with
         * getErrorGameCommonApiResponseWithCode.
         */
        void onSuccess(D result);

        void onFailure(int status, String message, int failCode);
    }

    /**
     * API アシンクレスポンス
     */
    public interface AHGGameCommonApiCallback {
        /**
         * Callback for the public flows. onSuccess may receive null (from gameApiPublish,
         * gameApiMigration or loginUserMigration) or a result with only a status set (1002, or a
         * backup 500), so implementations should check before reading fields.
         */
        void onSuccess(AHGGameCommonApiResult result);

        void onFailure(AHGApiException e);
    }
}
