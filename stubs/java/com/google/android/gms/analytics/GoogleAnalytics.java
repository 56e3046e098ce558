// Stand-in for Google Analytics v4 (Google Play services): trackers log their hits.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;
    private final Context context;
    private boolean appOptOut;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(this, context.getResources().getResourceEntryName(configResId));
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    /**
     * Fixed false in this stub, unlike Google Analytics, which reports its dry-run setting.
     */
    public boolean isDryRunEnabled() {
        return false;
    }

    public void reportActivityStart(Activity activity) {
        if (!appOptOut) {
            Log.i(TAG, "activity start " + activity.getClass().getName());
        }
    }

    public void reportActivityStop(Activity activity) {
        if (!appOptOut) {
            Log.i(TAG, "activity stop " + activity.getClass().getName());
        }
    }
}
