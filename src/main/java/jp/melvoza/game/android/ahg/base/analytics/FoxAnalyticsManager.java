/*
 * Wraps FOX SDK calls for install, re-engagement, LTV, session and payment measurement, plus GCM
 * registration for its push notices. Every call checks the shared _disableFoxAnalytics flag first
 * and does nothing while it is set, so disabling affects all later calls from any caller. Most
 * methods build a fresh AdManager from the given Activity on each call rather than keeping one.
 * The Javadoc fixes the order of calls: an install conversion goes in the very first onCreate(),
 * and URL-scheme and re-engagement calls go in later launches.
 */
package jp.melvoza.game.android.ahg.base.analytics;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.NotifyManager;

/**
 * FoxAnalytics関連の処理をまとめたクラスです.
 */
public class FoxAnalyticsManager {
    private static final String TAG = FoxAnalyticsManager.class.getSimpleName();
    /**
     * Read once when the class loads; an empty value makes both conversion methods throw.
     */
    private static final String _startUpURL = GameSetting.FOX_START_UP_CONVERSION_URL;

    /**
     * Defaults to false, so every FOX call runs until disableFoxAnalyticsFunction(true) is called;
     * the flag is not persisted here.
     */
    private static boolean _disableFoxAnalytics = false;

    /**
     * FoxAnalytics機能を無効化します.
     * @param disableFoxAnalytics - true:無効、false:有効
     */
    public static void disableFoxAnalyticsFunction(boolean disableFoxAnalytics) {
        _disableFoxAnalytics = disableFoxAnalytics;
    }

    /**
     * 無効化されているか否か返します.
     * @return true:無効化状態、false:有効化状態
     */
    public static boolean isDisabledFoxAnalytics() {
        return _disableFoxAnalytics;
    }

    /**
     * インストール計測をします.
     * 　・アプリ初回起動時の1回目のActivityのonCreate()でコールして下さい.
     * 　・その1回しかコールしない前提で、SharedPreferencesを参照した制御は入れていない為、注意してください.
     * @param activity - Activity
     */
    public static void foxSendConversion(Activity activity) {
        if (!_disableFoxAnalytics) {
            LogUtil.d(TAG, "foxSendConversion() : AdManager sendConversion() START");
            // The check runs only while FOX is enabled; when enabled, it fails fast with
            // IllegalStateException before any SDK call is made.
            if (TextUtils.isEmpty(_startUpURL)) {
                throw new IllegalStateException(
                        "GameSetting.FOX_START_UP_CONVERSION_URL is not setted.");
            }
            AdManager ad = new AdManager(activity);
            // No first-launch check is made here, so each call sends another conversion; callers
            // must limit it to the first launch.
            ad.sendConversion(_startUpURL);
        }
    }

    /**
     * インストール計測をします.
     * 　・ファーストインストール限定CA広告無限ループ対応版.
     * 　・リワードする場合に利用して下さい.
     * 　・有効にしたい場合は基本的にfoxSendConversion()が利用されないようにして下さい
     * @param activity - Activity
     */
    public static void foxSendConversionWithCAReward(Activity activity) {
        if (!_disableFoxAnalytics) {
            LogUtil.d(TAG,
                    "foxSendConversionWithCAReward() : AdManager sendConversionWithCAReward() START");
            if (TextUtils.isEmpty(_startUpURL)) {
                throw new IllegalStateException(
                        "GameSetting.FOX_START_UP_CONVERSION_URL is not setted.");
            }
            AdManager ad = new AdManager(activity);
            // Uses the same URL and checks as foxSendConversion() but calls the SDK's CA-reward
            // variant; the Javadoc treats the two as alternatives.
            ad.sendConversionWithCAReward(_startUpURL);
        }
    }

    /**
     * FOXServerからの情報を取得します.
     * 　・起動2回目以降のActivityのonCreate()でコールして下さい.
     * @param activity - Activity
     */
    public static void foxSetUrlScheme(Activity activity) {
        if (!_disableFoxAnalytics) {
            LogUtil.d(TAG, "foxSetUrlScheme() : AdManager setUrlScheme() START");
            AdManager ad = new AdManager(activity);
            // Uses the Activity's current Intent, which in onCreate() is the one that launched it.
            ad.setUrlScheme(activity.getIntent());
        }
    }

    /**
     * 再起動計測をします.
     * 　・起動2回目以降のActivityのonCreate()でコールして下さい.
     * @param activity - Activity
     */
    public static void foxSendReengagementConversion(Activity activity) {
        if (!_disableFoxAnalytics) {
            LogUtil.d(TAG,
                    "foxSendReengagementConversion() : AdManager sendReengagementConversion() START");
            AdManager ad = new AdManager(activity);
            ad.sendReengagementConversion(activity.getIntent());
        }
    }

    /**
     * LTV計測をします.
     * @param activity - Activity
     * @param resultPointId - resultPointId(管理画面に表示されるID)
     */
    public static void foxSendLtvConversion(Activity activity, int resultPointId, HashMap<String, String> param) {
        if (!_disableFoxAnalytics) {
            LogUtil.d(TAG,
                    "foxSendLtvConversion() : LtvManager sendLtvConversion() START. resultPointId=" + resultPointId);
            LtvManager ltv = new LtvManager(new AdManager(activity));
            // A null map sends the conversion with no extra parameters; HashMap iteration order
            // decides the order in which parameters are added.
            if (param != null ) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    ltv.addParam(entry.getKey(), entry.getValue());
                    LogUtil.d(TAG,
                            "foxSendLtvConversion() : LtvManager sendLtvConversion() param=(" + entry.getKey() + ", " + entry.getValue() + ")");
                }
            }
            ltv.sendLtvConversion(resultPointId);
        }
    }

    /**
     * セッション数、利用時間計測をします.
     * @param activity - Activity
     */
    public static void foxSendStartSession(Activity activity) {
        if (!_disableFoxAnalytics) {
            LogUtil.d(TAG, "foxSendStartSession() : AnalyticsManager sendStartSession() START");
            // Unlike most methods here, this one makes a static SDK call and builds no AdManager.
            AnalyticsManager.sendStartSession(activity);
        }
    }

    /**
     * 決済イベントを送信します.
     * @param activity - Activity
     * @param eventName - イベント名(在庫APIイベント名以外)
     * @param action - アクション
     * @param label - ラベル
     * @param orderId  - オーダーID
     * @param sku  - SKU
     * @param itemName  - アイテム名
     * @param price  - 決済金額
     * @param quantity  - 決済数量
     * @param currency  - 通貨
     */
    public static void foxSendPaymentEvent(Activity activity, String eventName, String action, String label, String orderId, String sku, String itemName, double price, int quantity, String currency) {
        if (!_disableFoxAnalytics) {
            LogUtil.d(TAG, "foxSendPaymentEvent() : AnalyticsManager sendEvent() START");
            AnalyticsManager.sendEvent(activity, eventName, action, label, orderId, sku, itemName, price, quantity, currency);
        }
    }

    /**
     * gcm_SenderIDを設定します.
     * 　・既にregistration_idが設定されている場合は、設定をスキップします.
     * @param activity Activity
     * @param senderId gcm_SenderID
     */
    public static void foxSetRegistrationId(final Activity activity, final String senderId) {
        if (!_disableFoxAnalytics) {
            LogUtil.d(TAG, "foxSetRegistrationId() START");
            NotifyManager notifyManager = new NotifyManager(activity, new AdManager(activity));
            // Registration runs only when no id is stored yet, so repeated calls after an id is
            // stored do no network work.
            if (TextUtils.isEmpty(notifyManager.getRegistrationId())) {

              // GCM register() blocks on the network, so it runs in doInBackground() off the main
              // thread.
              new AsyncTask<Void, Void, String>() {
                  @Override
                  protected String doInBackground(Void... params) {
                      String registrationId = "";
                      try {
                          GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
                          registrationId = gcm.register(senderId);
                      } catch (IOException e) {
                          LogUtil.e(TAG, "foxSetRegistrationId() : AsyncTask doInBackground() : GoogleCloudMessaging register(senderId) is Error.", e);
                      }
                      return registrationId;
                  }
                  @Override
                  protected void onPostExecute(String registrationId) {
                      // The obtained id is only logged here.
                      LogUtil.d(TAG, "foxSetRegistrationId() : AsyncTask onPostExecute() : registrationId=" + registrationId);
                  }
              }.execute(null, null, null);

            }
        }
    }

    /**
     * registration_idの有無を取得します.
     * @param activity Activity
     * @return true:あり、false:なし
     */
    public static boolean hasRegistrationId(Activity activity) {
        // Starts true, so while FOX is disabled this reports an id as present without querying the
        // SDK.
        boolean result = true;
        if (!_disableFoxAnalytics) {
            NotifyManager notifyManager = new NotifyManager(activity, new AdManager(activity));
            if (TextUtils.isEmpty(notifyManager.getRegistrationId())) {
                result = false;
            }
        }
        return result;
    }
}
