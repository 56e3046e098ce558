// Stand-in for F.O.X's LtvManager (LTV conversion measurement): params are kept in memory and
// each conversion is logged with them.
package jp.peldeVan.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class LtvManager {
    private final AdManager adManager;
    private final Map<String, String> params = new LinkedHashMap<>();

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void clearParam() {
        params.clear();
    }

    public void sendLtvConversion(int conversionId) {
        sendLtvConversion(conversionId, null);
    }

    public void sendLtvConversion(int conversionId, String tag) {
        Log.i(AdManager.TAG, "sendLtvConversion " + conversionId + " tag=" + tag + " params=" + params
                + " from " + adManager.activity.getClass().getName());
    }
}
