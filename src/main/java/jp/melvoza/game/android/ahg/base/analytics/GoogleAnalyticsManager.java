/*
 * Sends Google Analytics screen lifecycle and event hits behind one shared disable flag. The flag
 * starts from GameSetting.USE_GOOGLE_ANALYTICS and is overwritten by setGaOptOut(). Every
 * reporting method returns without sending while the flag is true. Event hits go through
 * gaTracking(), which fetches a tracker from CustomApplication.application and tags it with the
 * last screen name passed to setScreenName().
 */
package jp.melvoza.game.android.ahg.base.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

public class GoogleAnalyticsManager {
    private static final String TAG = GoogleAnalyticsManager.class.getSimpleName();

    /**
     * ScreenName 格納用 
     */
    private static String _screenName = null;

    /**
     * Created only by getInstance(); every other member is static, so the instance carries no
     * state.
     */
    private static GoogleAnalyticsManager _instance;

    /**
     * Google Analytics機能無効化フラグ.
     */
    private static boolean _disableGoogleAnalytics = (!GameSetting.USE_GOOGLE_ANALYTICS);

    /**
     * Tracker 種別列挙
     */
    public enum TrackerName {
        /**
         * Each constant holds the XML resource id of its tracker configuration, which value()
         * returns.
         */
        APP_TRACKER(R.xml.app_tracker), // アプリケーション ( 通常 ) のトラッキング。
        GLOBAL_TRACKER(R.xml.global_tracker), // マルチアプリケーション共通のトラッキングコード。
        ECOMMERCE_TRACKER(R.xml.ecommerce_tracker), // E-Commerce を用いたトラッキング。
        ;

        private int value;

        TrackerName(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * {@code GoogleAnalyticsManager} のインスタンスを取得します。
     */
    public static GoogleAnalyticsManager getInstance() {
        if (_instance == null) {
            _instance = new GoogleAnalyticsManager();
        }
        return _instance;
    }

    private GoogleAnalyticsManager() {
        // SINGLETON
    }

    /**
     * オプトアウトをします（Google Analytics計測停止）.
     * @param activity パラメータのオプトアウトを設定するActivity
     * @param isOptOut true:オプトアウトする false=オプトアウトしない
     */
    public static void setGaOptOut(Activity activity, boolean isOptOut) {
        GoogleAnalytics.getInstance(activity).setAppOptOut(isOptOut);
        // The SDK opt-out and the local flag change together, so the report methods also stop
        // calling the SDK.
        _disableGoogleAnalytics = isOptOut;
    }

    /**
     * トラッカーを取得します.
     * @param trackerName トラッカーの種別
     * @return 作成されたトラッカー
     */
    private static Tracker getTracker(TrackerName trackerName) {
        // Depends on the static CustomApplication.application having been set before any event is
        // sent.
        return CustomApplication.application.getTracker(trackerName);
    }

    /**
     * Activity開始時に呼んでください.
     * @param activity パラメータの送信を開始するActivity
     */
    public static void reportActivityStart(Activity activity) {
        if (!_disableGoogleAnalytics) {
            LogUtil.d(TAG, "reportActivityStart() : GoogleAnalytics reportActivityStart()");
            // Pairs with reportActivityStop() for the same Activity; if the flag changes between
            // the two calls, only one of them reaches the SDK.
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        }
    }

    /**
     * Activity停止時に呼んでください.
     * @param activity パラメータの送信を停止するActivity
     */
    public static void reportActivityStop(Activity activity) {
        if (!_disableGoogleAnalytics) {
            LogUtil.d(TAG, "reportActivityStop() : GoogleAnalytics reportActivityStop()");
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        }
    }

    /**
     * 初回起動時のGoogleAnalytics計測処理.
     */
    public static void gaTrackingFirstBoot() {
        if (!_disableGoogleAnalytics) {
            LogUtil.d(TAG, "gaTrackingFirstBoot() START");
            // Sends category "launch" and action "first_launch" on the app tracker; nothing here
            // limits it to one call per install.
            gaTracking(
                    TrackerName.APP_TRACKER,
                    "launch",
                    "first_launch",
                    "初回起動");
        }
    }

    /**
     * 新規登録時のGoogleAnalytics計測処理.
     */
    public static void gaTrackingNewRegist() {
        if (!_disableGoogleAnalytics) {
            LogUtil.d(TAG, "gaTrackingNewRegist() START");
            // Follows the same path as gaTrackingFirstBoot(), with category and action both set to
            // "regist".
            gaTracking(
                    TrackerName.APP_TRACKER,
                    "regist",
                    "regist",
                    "新規会員登録(インストール)");
        }
    }

    /**
     * Googleアナリティクス計測処理.
     * @param trackerName トラッカーの種別
     * @param category カテゴリ
     * @param action アクション
     * @param label ラベル
     */
    private static void gaTracking(TrackerName trackerName, String category, String action, String label) {
        if (!_disableGoogleAnalytics) {
            LogUtil.d(TAG, "gaTracking() START");
            Tracker tracker = getTracker(trackerName);
            // The screen name stays set on the tracker for later hits; it is null until
            // setScreenName() is called.
            tracker.setScreenName(_screenName);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * 計測時に送るScreenName文字列を格納します.
     * @param screenName 画面名
     */
    public static void setScreenName(String screenName) {
        // Affects only later gaTracking() calls; setting it sends nothing on its own.
        _screenName = screenName;
    }
}
