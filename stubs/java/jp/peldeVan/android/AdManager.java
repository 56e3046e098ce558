// Stand-in for F.O.X's AdManager (ad conversion measurement SDK). No measurement server here:
// calls are logged, and the install conversion opens its URL in the browser once per install.
package jp.peldeVan.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class AdManager {
    static final String TAG = "FOX";
    private static final String PREF_NAME = "fox-stand-in";
    private static final String KEY_CONVERSION_SENT = "conversionSent";

    final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /** On the install's first launch the conversion URL opens in the browser; later, nothing. */
    public void sendConversion(String url) {
        SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        if (pref.getBoolean(KEY_CONVERSION_SENT, false)) {
            Log.d(TAG, "sendConversion: already sent");
            return;
        }
        pref.edit().putBoolean(KEY_CONVERSION_SENT, true).apply();
        Log.i(TAG, "sendConversion " + url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void sendConversionWithCAReward(String url) {
        sendConversion(url);
    }

    public void setUrlScheme(Intent intent) {
        Log.i(TAG, "setUrlScheme " + intent.getData());
    }

    public void sendReengagementConversion(Intent intent) {
        Log.i(TAG, "sendReengagementConversion " + intent.getData());
    }
}
