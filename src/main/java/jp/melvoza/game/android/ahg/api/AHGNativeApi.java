/*
 * Calls the game platform's native API over POST and reports each outcome through
 * AHGNativeApiCallback. Each public call builds a map of string parameters and signs it with the
 * game API key. It then copies the same values plus the signature into a JSON body and sends it
 * with an X-AppCode header holding the package name. A signing or body-building failure calls
 * onFailure at once, before any request is made. Otherwise an HTTP 200 body becomes an
 * AHGNativeApiResult, and any other status becomes an AHGApiException. The two migration entry
 * points differ only in their parameters and headers, and both go through
 * callNativeMigratedNativeApi.
 */
package jp.melvoza.game.android.ahg.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.api.BaseApi;
import jp.melvoza.game.android.ahg.base.api.NativeApi;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.util.CipherUtil;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the log tag the class keeps no state of its own; every method is static and all request
 * data travels through arguments and callbacks.
 */
public class AHGNativeApi extends NativeApi {

    private static final String TAG = AHGNativeApi.class.getSimpleName();

    /**
     * NativeApiの結果を報告するためのインターフェースだよ。
     */
    public static interface AHGNativeApiCallback {
        /**
         * 取得に成功した時の処理だよ。
         * @param result 連携情報だよ。
         */
        void onSuccess(AHGNativeApiResult result);

        /**
         * 取得に失敗した時の処理だよ。
         * @param exception 例外情報だよ。
         */
        void onFailure(AHGApiException exception);
    }

    /**
     * callNativeRegisterNativeApi()だよ。
     * ゲームプラットフォームNativeAPIをコールするよ。
     *
     * @param userToken 認証トークン
     * @param gameUserId ゲームユーザーID
     * @param parrotUserId パロットユーザーID
     * @param context コンテキスト
     * @param callback コールバック
     */
    public static void callNativeRegisterNativeApi(@NonNull String userToken, @NonNull String gameUserId, @NonNull String parrotUserId, Context context, @NonNull AHGNativeApiCallback callback) {

        // The debug log carries both user ids but not the token.
        LogUtil.d(TAG, "callNativeRegisterNativeApi() START : gameUserId=" + gameUserId + ", parrotUserId=" + parrotUserId);

        // These four entries are the signed input: the signature covers this map, not the JSON
        // body, and here deviceType is signed as the text 2.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameUserId", gameUserId);
        params.put("parrotUserId", parrotUserId);
        params.put("deviceType", "2");
        params.put("userToken", userToken);

        final String signature = createNativeApiSignature(params);

        // シグネチャが作成できなかった場合は何もせずエラーを返す
        if (TextUtils.isEmpty(signature)) {
            // Signature failure is reported directly on the caller's thread, so the callback runs
            // before this method returns and no request is sent.
            CrashReportManager.sendLogNonFatalException("callNativeRegisterNativeApi() : signature is Empty.");
            callback.onFailure(getClientErrorNativeApiResponse());
            return;
        }

        // APIをコールする
        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("gameUserId", gameUserId);
            requestBody.put("parrotUserId", parrotUserId);
            // In the body deviceType is written as the number 2, while the signed map holds it as
            // a string.
            requestBody.put("deviceType", 2);
            requestBody.put("userToken", userToken);
            // The signature goes only into the body and is never part of the map it was computed
            // from.
            requestBody.put("signature", signature);
        } catch (JSONException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorNativeApiResponse());
            return;
        }

        // The URL is the SSL base plus the register path; the outcome comes back through onFinish,
        // and the callback is called only from there.
        BaseApi.getHttpResponse(
                "POST",
                GamePlatformSetting.GAME_NATIVE_API_SSL_URL + GamePlatformSetting.NATIVE_REGISTER_PATH,
                Util.getUserAgent(),
                createNativeApiHeaderMap(BaseConfig.getPackageName(context)),
                requestBody.toString(),
                new BaseApi.BaseApiCallbackString() {
                    @Override
                    public void onFinish(int statusCode, String responseString) {
                        // Only exactly 200 counts as success; any other status, other 2xx codes
                        // included, goes to getErrorNativeApiResponse.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            // 成功
                            try {
                                JSONObject json = new JSONObject(responseString);

                                // APIの実行結果(正常)を作成し返す
                                final Integer status = json.optInt("status");
                                // The opt getters do not throw for missing keys: a missing status
                                // reads 0, code and message read empty, and missing ids read 0,
                                // which the result turns into the text 0.
                                final String code = json.optString("code");
                                final String message = json.optString("message");
                                final Long gameUserId = json.optLong("gameUserId");
                                final Long parrotUserId = json.optLong("parrotUserId");
                                // Registration never reports a migrated user; the flag is fixed to
                                // false here.
                                final boolean isMigrated = false;

                                callback.onSuccess(new AHGNativeApiResult(status, code, message, gameUserId, parrotUserId, isMigrated));
                            } catch (JSONException e) {
                                CrashReportManager.sendLogNonFatalException(e);
                                // A 200 whose body is not valid JSON is reported as the fixed 800
                                // server error rather than through the HTTP status.
                                callback.onFailure(getServerErrorNativeApiResponse());
                            }
                        } else {
                            // 失敗
                            callback.onFailure(getErrorNativeApiResponse(statusCode, responseString));
                        }
                    }
                });

    }

    /**
     * callNativeMigratedAppNativeApi()だよ。
     * ゲームプラットフォームNativeAPIをコールするよ。
     *
     * @param userToken ユーザートークン
     * @param context コンテキスト
     * @param callback コールバック
     */
    public static void callNativeMigratedAppNativeApi(@NonNull String userToken, Context context, @NonNull AHGNativeApiCallback callback) {

        LogUtil.d(TAG, "callNativeMigratedAppNativeApi() START");

        Map<String, String> params = new HashMap<String, String>();
        // Only the token is set here; deviceType is added inside callNativeMigratedNativeApi
        // before signing.
        params.put("userToken", userToken);

        // ゲームプラットフォームNativeAPIのコール
        callNativeMigratedNativeApi(createNativeApiHeaderMap(BaseConfig.getPackageName(context)), params, callback);
    }

    /**
     * callNativeMigratedClientNativeApi()だよ。
     * ゲームプラットフォームNativeAPIをコールするよ。
     *
     * @param accessToken アクセストークン
     * @param asUserId ローカルユーザーID
     * @param context コンテキスト
     * @param callback コールバック
     */
    public static void callNativeMigratedClientNativeApi(@NonNull String accessToken, @NonNull String asUserId, Context context, @NonNull AHGNativeApiCallback callback) {

        LogUtil.d(TAG, "callNativeMigratedAppNativeApi() START : asUserId = " + asUserId);

        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("asUserId", asUserId);

        Map<String, String> headerMap = createNativeApiHeaderMap(BaseConfig.getPackageName(context));
        // X-ClientId is sent only when DekaGraph has been initialized; otherwise the request goes
        // out with the package-name header alone.
        if (CaBaseApi.isInitializedDekaGraph()) {
            headerMap.put("X-ClientId", DekaGraph.to().getClientId());
        }

        callNativeMigratedNativeApi(headerMap, params, callback);
    }

    /**
     * callNativeMigratedNativeApi()だよ。
     * ゲームプラットフォームNativeAPIをコールするよ。
     *
     * @param headerMap ヘッダー情報
     * @param params パラメータ
     * @param callback コールバック
     */
    public static void callNativeMigratedNativeApi(@NonNull Map<String, String> headerMap, @NonNull Map<String, String> params, @NonNull AHGNativeApiCallback callback) {

        LogUtil.d(TAG, "callNativeMigratedAppNativeApi() START : params = " + params.keySet() + ", headerMap = " + headerMap);
        // This puts deviceType into the caller's map, so the map is changed by the call; both
        // callers here pass a fresh map.
        params.put("deviceType", "2");

        final String signature = createNativeApiSignature(params);

        // シグネチャが作成できなかった場合は何もせずエラーを返す
        if (TextUtils.isEmpty(signature)) {
            CrashReportManager.sendLogNonFatalException("callNativeRegisterNativeApi() : signature is Empty.");
            callback.onFailure(getClientErrorNativeApiResponse());
            return;
        }

        // APIをコールする
        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("deviceType", 2);

            // Only keys present in params reach the body, which lets the same method serve both
            // the userToken call and the accessToken plus asUserId call.
            if (params.containsKey("userToken")) {
                requestBody.put("userToken", params.get("userToken"));
            }

            if (params.containsKey("accessToken")) {
                requestBody.put("accessToken", params.get("accessToken"));
            }

            if (params.containsKey("asUserId")) {
                requestBody.put("asUserId", params.get("asUserId"));
            }

            requestBody.put("signature", signature);
        } catch (JSONException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorNativeApiResponse());
            return;
        }

        // Both migration variants post to the same NATIVE_MIGRATED_APP_PATH and differ only in
        // body and headers.
        BaseApi.getHttpResponse(
                "POST",
                GamePlatformSetting.GAME_NATIVE_API_SSL_URL + GamePlatformSetting.NATIVE_MIGRATED_APP_PATH,
                Util.getUserAgent(),
                headerMap,
                requestBody.toString(),
                new BaseApi.BaseApiCallbackString() {
                    @Override
                    public void onFinish(int statusCode, String responseString) {
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            // 成功
                            try {
                                JSONObject json = new JSONObject(responseString);

                                // APIの実行結果(正常)を作成し返す
                                final Integer status = json.optInt("status");
                                final String code = json.optString("code");
                                final String message = json.optString("message");
                                // This endpoint's result carries no ids, so both are null and
                                // AHGNativeApiResult stores them as the text null.
                                final Long gameUserId = null;
                                final Long parrotUserId = null;
                                // A missing migrated key reads false.
                                final boolean isMigrated = json.optBoolean("migrated");

                                callback.onSuccess(new AHGNativeApiResult(status, code, message, gameUserId, parrotUserId, isMigrated));
                            } catch (JSONException e) {
                                CrashReportManager.sendLogNonFatalException(e);
                                callback.onFailure(getServerErrorNativeApiResponse());
                            }
                        } else {
                            // 失敗
                            callback.onFailure(getErrorNativeApiResponse(statusCode, responseString));
                        }
                    }
                });

    }


    /**
     * createNativeApiSignature()だよ。
     * Native API用のシグニチャを作るよ。
     *
     * @param params 元になるパラメータだよ。
     * @return シグネチャだよ。
     */
    private static String createNativeApiSignature(Map<String, String> params) {
        // Stays null when signing throws; callers treat null and empty alike through
        // TextUtils.isEmpty.
        String signature = null;
        try {
            signature = CipherUtil.createGameApiSignature(GameSetting.GAME_API_KEY, params);
        } catch (
                NoSuchAlgorithmException |
                        InvalidKeyException |
                        UnsupportedEncodingException e
                ) {
            // The three checked exceptions are only logged, never rethrown, so the caller learns
            // of the failure only from the null return.
            CrashReportManager.sendLogNonFatalException(e);
        }
        return signature;
    }

    /**
     * getClientErrorNativeApiResponse()だよ。
     * クライアント(アプリ)エラー発生時のエラー情報を作るよ。
     *
     * @return 例外
     */
    private static AHGApiException getClientErrorNativeApiResponse() {
        // 900 Client Error.
        return new AHGApiException(900, "", R.string.authErrorMessageCommon, "900 Client Error.");
    }

    /**
     * getServerErrorNativeApiResponse()だよ。
     * サーバ(API)エラー発生時のエラー情報を作るよ。
     *
     * @return 例外
     */
    private static AHGApiException getServerErrorNativeApiResponse() {
        // 800 Server Response Error.
        return new AHGApiException(800, "", R.string.authErrorMessageCommon, "800 Server Response Error.");
    }

    /**
     * getErrorNativeApiResponse()だよ。
     * 正常ではないレスポンスが返って来た場合のエラー情報を作るよ。
     * 
     * @param statusCode  HTTPのステータスコード 
     * @param responseString レスンポンス文字列
     * 
     * @return 例外
     */
    private static AHGApiException getErrorNativeApiResponse(int statusCode, String responseString) {
        // The HTTP status becomes the exception status, and the body's code string picks messageId
        // and messageCode.
        String code;
        String messageCode = "";
        int messageId = R.string.authErrorMessageCommon;

        // ステータスコードが失敗で帰ってきたが、Bodyが存在しない場合、サーバー側でエラー
        try {
            // A null, empty or non-JSON body fails here and is caught, returning the 800 server
            // error instead of an exception built from the HTTP status.
            JSONObject json = new JSONObject(responseString);
            // A JSON body without code gives an empty string, which falls to the 999 unknown error
            // below.
            code = json.optString("code", "");
        } catch (JSONException | NullPointerException e) {
            return getServerErrorNativeApiResponse();
        }

        // Example: 404 with body {"code":"user.notFound"} gives status 404, that code, the
        // user-not-found message and an empty messageCode, while 400 with
        // {"code":"api.userBlocked"} keeps the common message with messageCode 512 blocked.
        if (!TextUtils.isEmpty(code)) {
            switch (code) {
                // This is the only case that changes messageId, and the only listed code that
                // leaves messageCode empty.
                case "user.notFound":
                    messageId = R.string.authErrorMessageUserNotFound;
                    break;
                case "api.userBlocked":
                    // 512 blocked
                    messageCode = "512 blocked";
                    break;
                case "api.internalServerError":
                    // 513 parrot error
                    messageCode = "513 parrot error";
                    break;
                case "purchase.invalidProduct":
                    // 514 invalid product
                    messageCode = "514 invalid product";
                    break;
                case "api.invalidParameter":
                    // 515 invalid param
                    messageCode = "515 invalid param";
                    break;
                case "migration.duplicateAsId":
                    // 516 coin is already migrated
                    messageCode = "516 coin is already migrated";
                    break;
                // An unlisted code is still kept in the exception's code, so callers can read it
                // even though it maps to 999.
                default:
                    // 999 unknown error
                    messageCode = "999 unknown error";
            }
        } else {
            // 999 unknown error
            messageCode = "999 unknown error";
        }
        // The 900 and 800 helpers pass an empty code, so in this class a non-empty code marks an
        // exception built from a parsed error body.
        return new AHGApiException(statusCode, code, messageId, messageCode);
    }

    /**
     * createNativeApiHeaderMap()だよ。
     * Native APIをコールするヘッダーの生成だよ。
     *
     * @param appCode アプリコード（パッケージ名）
     * @return ヘッダー情報
     */
    private static Map<String, String> createNativeApiHeaderMap(@NonNull String appCode) {
        // A mutable HashMap is returned so callNativeMigratedClientNativeApi can add X-ClientId to
        // it.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-AppCode", appCode);
        return headerMap;
    }
}
