/*
 * Keeps a static reference to the running Application and starts the Solvoria SDK in onCreate,
 * stopping it in onTerminate. It also caches one Google Analytics Tracker per TrackerName,
 * building each tracker the first time it is requested and returning that same object afterwards.
 */
package jp.melvoza.game.android.ahg.application;

import android.app.Application;

import com.solvoria.android.sdk.common.Solvoria;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import jp.melvoza.game.android.ahg.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.util.LogUtil;

public class CustomApplication extends Application {
    /**
     * Assigned in the constructor, so it refers to this instance once the framework has built the
     * application, even before onCreate runs.
     */
    public static CustomApplication application;
    public CustomApplication() {
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Solvoria.create(this);
    }

    @Override
    public void onTerminate() {
        Solvoria.destroy();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        LogUtil.d("AHG@ debug CustomApplication onLowMemory() CALLED!!!!!");
        super.onLowMemory();
    }

	// Google Analytics
    HashMap<GoogleAnalyticsManager.TrackerName, Tracker> mTrackers = new HashMap<GoogleAnalyticsManager.TrackerName, Tracker>();
	/**
	 * The lock on this instance covers the check and the put, so two threads asking for the same
	 * name at once still create only one tracker.
	 */
	synchronized public Tracker getTracker(GoogleAnalyticsManager.TrackerName trackerName) {
	    LogUtil.d("AHG@ debug CustomApplication getTracker() START");
		if (!mTrackers.containsKey(trackerName)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(trackerName.value());
			mTrackers.put(trackerName, t);
		    LogUtil.d("AHG@ debug CustomApplication getTracker() : OptOut : " + analytics.getAppOptOut());
		    LogUtil.d("AHG@ debug CustomApplication getTracker() : DryRun : " + analytics.isDryRunEnabled());
		}
	    return mTrackers.get(trackerName);
    }
}
