/*
 * Calls the game's native API server for a version check, whose JSON reply becomes a
 * CheckUpdateResult, and for a domain blacklist kept in a static list shared by all callers.
 * checkUpdate and both function-restriction variants go through callVersionCheckNativeApi. The
 * restriction variants adapt its callback so that only the restricted-function list or a failure
 * code reaches the caller. The blacklist call first loads the locally saved copy, then replaces it
 * and the saved copy when the server returns a non-empty list. Failures reach callbacks as the
 * HTTP status, or as -1 for JSON or setup errors.
 */
package jp.melvoza.game.android.ahg.base.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nativeの初期設定処理用のAPIクラス。 バージョンチェック、ブラックリスト取得を行うNativeApiクラス。
 * 
 */
public class NativeApi extends BaseApi {

    /** TAG */
    private static final String TAG = NativeApi.class.getSimpleName();

    /** サーバ側から設定されたブラックリスト */
    private static List<String> listStartBrowserDomain = new ArrayList<String>();

    /**
     * ブラックリストを取得する
     * @return ブラックリスト
     */
    public static List<String> getBlackList() {
        // Returns a copy, so callers can't change the shared list. The common subdomain of the
        // game domain is always appended, even when the server list is empty or not yet loaded.
        List<String> list = new ArrayList<>(listStartBrowserDomain);
        list.add("common." + GameSetting.GAME_DOMAIN);
        return list;
    }

    /**
     * checkUpdateJsonとnativeApiCallbackをセットにして渡すクラス
     */
    public interface NativeApiCallback {
        /**
         * 成功時はCheckUpdateResultが戻る。レスポンスが空の場合などはnull。
         * 
         * @param object null or CheckUpdateResult
         */
        void onSuccess(Object object);

        /**
         * 失敗時の処理。HTTPステータスコード、またはエラー時は-1が戻る。
         * 
         * @param errorStatus Http エラーコード
         */
        void onFail(int errorStatus);

    }
    
    /**
     * Receives the restricted-function list, which is null when function is not true or functions
     * is absent or empty, or else a status code or -1 on failure.
     */
    public interface FunctionRestrictionCallback {

        void restrictedListCb(List<String> restrictedList);

        void restrictFailedCb(int statusCode);
    }    

    /**
     * Sends the request through getHttpGETResponse (sync false) and passes the CheckUpdateResult,
     * or null for an empty body, straight to callback.
     */
    public static void checkUpdate(String packageName, String versionName, final Context context, final NativeApiCallback callback) {
        callVersionCheckNativeApi(packageName, versionName, context, callback, false);
    }
    
    /**
     * Adapts the version check so the caller sees only the restricted list. A null result from an
     * empty body is reported as failure -1, not as an empty list.
     */
    public static void checkFunctionRestriction(String packageName, String versionName, final Context context, final FunctionRestrictionCallback callback) {
        callVersionCheckNativeApi(packageName, versionName, context, new NativeApiCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    LogUtil.d(TAG, "checkFunctionRestriction onSuccess obj is NULL");
                    callback.restrictFailedCb(-1);
                } else {
                    CheckUpdateResult result = (CheckUpdateResult) object;
                    callback.restrictedListCb(result.getRestrictedFunction());
                }
            }

            @Override
            public void onFail(int errorStatus) {
                callback.restrictFailedCb(errorStatus);
            }
        }, false);
    }
    
    /**
     * Same as checkFunctionRestriction, but the request goes through getHttpGETResponseSync.
     */
    public static void checkFunctionRestrictionSync(String packageName, String versionName, final Context context, final FunctionRestrictionCallback callback) {
        callVersionCheckNativeApi(packageName, versionName, context, new NativeApiCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    LogUtil.d(TAG, "checkFunctionRestriction onSuccess obj is NULL");
                    callback.restrictFailedCb(-1);
                } else {
                    CheckUpdateResult result = (CheckUpdateResult) object;
                    callback.restrictedListCb(result.getRestrictedFunction());
                }
            }

            @Override
            public void onFail(int errorStatus) {
                callback.restrictFailedCb(errorStatus);
            }
        }, true);
    }    

    /**
     * ブラックリスト取得
     */
    public static void getBlackList(final String packageName, final Context context, final NativeApiCallback callback) {
        // Loads the saved list first, so getBlackList() has the last known domains even if this
        // request fails.
        listStartBrowserDomain = PreferenceUtil.getLocalBlackList(context);
        // The path constant supplies everything before bundleId=; the package name is appended
        // without encoding.
        String url = GamePlatformSetting.GAME_NATIVE_API_URL + GamePlatformSetting.BLACKLIST_URL_PATH
                + "bundleId=" + packageName;
        LogUtil.d(TAG, "getBlackList()  from: " + url);
        getHttpGETResponse(Util.getUserAgent(),
                url,
                null,
                null,
                new BaseApi.BaseApiCallbackString() {

                    @Override
                    public void onFinish(int responseCode, String responseString) {
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // A null parse result leaves both the in-memory and the saved list
                            // unchanged, so a bad reply does not wipe the last good list.
                            List<String> blackList = getBlackListFromJsonString(responseString);
                            if (blackList != null && blackList.size() > 0) {
                                listStartBrowserDomain = blackList;
                                PreferenceUtil.setLocalBlackList(blackList, context);
                            } else {
                                LogUtil.d(TAG,
                                        "getBlackList() getHttpGETResponse() : onFinish() : Get BlackList Failed!!! statusCode : "
                                                + responseCode);
                            }
                            // Any 200 reply is reported as success with null, even when no list
                            // could be parsed; only non-200 codes reach onFail. A null callback is
                            // allowed here.
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(responseCode);
                            }
                        }
                    }
                });
    }

    /**
     * バージョンチェックAPIを呼び出し、結果をcallbackに返す。
     */
    private static void callVersionCheckNativeApi(final String packageName, final String versionName, final Context context, final NativeApiCallback callback, boolean sync) {
        try {
            // VERSION_CHECK_PATH must already start the query string, since the parameters begin
            // with &; both values are appended without encoding.
            String url = GamePlatformSetting.GAME_NATIVE_API_URL + GamePlatformSetting.VERSION_CHECK_PATH + "&packageName=" + packageName + "&version="
                    + versionName;
            BaseApi.BaseApiCallbackString baseApiCallbackString = new BaseApi.BaseApiCallbackString() {

                @Override
                public void onFinish(int responseCode, String responseString) {
                    // A malformed body or a key that can't be read as a boolean throws
                    // JSONException, which is reported as onFail(-1), unlike the HTTP code passed
                    // for a non-200 reply.
                    try {
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            if (StringUtils.isEmpty(responseString)) {
                                callback.onSuccess(null);
                            } else {
                                // The update URL is built locally from the package name and the
                                // saved referrer id, never taken from the server reply.
                                String marketUrl = Util.getMarketUrl(packageName, FrmIdReceiver.getFrmId(context));
                                JSONObject json = new JSONObject(responseString);
                                CheckUpdateResult checkUpdateResult = parseCheckUpdateResult(json, marketUrl);
                                callback.onSuccess(checkUpdateResult);
                            }

                        } else {
                            // versionCheckAPIの共通エラー
                            callback.onFail(responseCode);
                        }
                    } catch (JSONException e) {
                        // Json変換に失敗した場合のエラーのみ個別で通知する
                        callback.onFail(-1);
                        e.printStackTrace();
                    }

                }
            };

            // Both request paths receive the same callback, so parsing and reporting do not depend
            // on the mode.
            if (sync) {
                getHttpGETResponseSync(Util.getUserAgent(),
                        url,
                        null,
                        null,
                        baseApiCallbackString);
            } else {
                getHttpGETResponse(Util.getUserAgent(),
                        url,
                        null,
                        null,
                        baseApiCallbackString);
            }

        } catch (Exception e) {
            // Any exception escaping URL building or the request call is reported as -1.
            callback.onFail(-1);
        }
    }

    /**
     * Missing showUpdateAlert or forceUpdate keys leave them false. Missing measurement, liveCheck
     * or function keys stay null, so callers can tell absent from false.
     */
    private static CheckUpdateResult parseCheckUpdateResult(JSONObject jsonObject, String marketUrl) throws JSONException {
        CheckUpdateResult checkUpdateResult = null;
        if (jsonObject != null) {
            checkUpdateResult = new CheckUpdateResult();
            checkUpdateResult.setUpdateUrl(marketUrl);
            if (jsonObject.has("showUpdateAlert")) {
                checkUpdateResult.setShowUpdateAlert(jsonObject.getBoolean("showUpdateAlert"));
            }
            if (jsonObject.has("forceUpdate")) {
                checkUpdateResult.setForceUpdate(jsonObject.getBoolean("forceUpdate"));
            }
            checkUpdateResult.setIsMeasurementDisable(jsonObject.has("measurement") ? Boolean.valueOf(jsonObject.getBoolean("measurement")) : null);
            checkUpdateResult.setIsLiveCheck(jsonObject.has("liveCheck") ? Boolean.valueOf(jsonObject.getBoolean("liveCheck")) : null);
            checkUpdateResult.setIsEnableFunctionRestriction(jsonObject.has("function") ? Boolean.valueOf(jsonObject.getBoolean("function")) : null);
            // functionがtrueの時のみ、機能制限一覧を取得
            if (Boolean.TRUE.equals(checkUpdateResult.isEnableFunctionRestriction()) && jsonObject.has("functions")) {
                JSONArray jArray = jsonObject.getJSONArray("functions");
                if (jArray.length() > 0) {
                    List<String> restrictedFunc = new ArrayList<>();
                    for (int idx = 0; idx < jArray.length(); idx++) {
                        restrictedFunc.add(jArray.getString(idx));
                    }
                    checkUpdateResult.setRestrictedFunction(restrictedFunc);
                }
            }
        }
        return checkUpdateResult;
    }

    /**
     * ブラックリストのjsonStringをパースする。 jsonString例: {"url":["abc.example", "123.example"]}
     * 
     * @param jsonString ブラックリストのjsonString
     * @return ブラックリストの文字列リスト (または、エラー時にはnull)
     */
    private static List<String> getBlackListFromJsonString(String jsonString) {
        // Malformed JSON, a missing url key or a NullPointerException gives null.
        List<String> blackList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray urlJsonArray = jsonObject.getJSONArray("url");
            for (int i = 0; i < urlJsonArray.length(); i++) {
                blackList.add(urlJsonArray.getString(i));
            }
        } catch (JSONException e) {
            blackList = null;
            e.printStackTrace();
        } catch (NullPointerException e) {
            blackList = null;
            e.printStackTrace();
        }

        // An empty array is also turned into null, so callers see either null or a non-empty list.
        if (blackList == null || blackList.size() <= 0) {
            blackList = null;
        }

        return blackList;
    }

}
