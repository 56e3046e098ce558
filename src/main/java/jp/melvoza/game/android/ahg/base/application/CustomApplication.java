/*
 * Application subclass that publishes itself through a static field as soon as it is constructed,
 * starts crash reporting in onCreate, and lazily builds Google Analytics trackers. It keeps one
 * tracker per tracker name in a map, so repeated getTracker calls for the same name return the
 * same instance.
 */
package jp.melvoza.game.android.ahg.base.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * カスタムApplicationクラス
 *
 */
public class CustomApplication extends Application {

	/**
	 * Set in the constructor, so it is non-null from the moment the platform builds the
	 * application object, before onCreate runs; initCrashReport relies on this.
	 */
	public static CustomApplication application;
	private static final String TAG = CustomApplication.class.getSimpleName();

	/**
	 * Cache keyed by tracker name; it is read and written only inside the synchronized getTracker.
	 */
	HashMap<GoogleAnalyticsManager.TrackerName, Tracker> mTrackers = new HashMap<>();

	/**
	 * コンストラクタ
	 */
	public CustomApplication() {
		application = this;
	}

	/**
	 * onCreate時の処理
	 */
	@Override
	public void onCreate() {
		super.onCreate();

        initCrashReport();
	}

	/**
	 * onTerminate時の処理
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		LogUtil.d(TAG, "onLowMemory() CALLED!!!!!");
		super.onLowMemory();
	}

	/**
	 * GoogleAnalytics Trackerの生成・取得.
	 * 
	 * @param trackerName
	 * @return
	 */
	synchronized public Tracker getTracker(GoogleAnalyticsManager.TrackerName trackerName) {
		LogUtil.d(TAG, "getTracker() START");
		// The first request for a name creates a tracker from trackerName.value() and stores it.
		// Later requests skip this block and get the cached tracker.
		if (!mTrackers.containsKey(trackerName)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = analytics.newTracker(trackerName.value());
			mTrackers.put(trackerName, tracker);

			LogUtil.d(TAG, "getTracker() : OptOut : "+analytics.getAppOptOut());
			LogUtil.d(TAG, "getTracker() : DryRun : "+analytics.isDryRunEnabled());
		}

		return mTrackers.get(trackerName);
	}

	/**
	 * クラッシュレポート機能の初期化.
	 */
	private void initCrashReport() {
        // Passes the static field, which the constructor has already set to this instance.
        CrashReportManager.init(application);
	}
}
