// Stand-in for F.O.X's AnalyticsManager (session and event measurement): calls are logged.
package jp.peldeVan.android;

import android.app.Activity;
import android.util.Log;

public class AnalyticsManager {
    public static void sendStartSession(Activity activity) {
        Log.i(AdManager.TAG, "sendStartSession " + activity.getClass().getName());
    }

    public static void sendEvent(Activity activity, String eventName, String action, String label,
            String orderId, String sku, String itemName, double price, int quantity, String currency) {
        Log.i(AdManager.TAG, "sendEvent " + eventName + " action=" + action + " label=" + label
                + " orderId=" + orderId + " sku=" + sku + " itemName=" + itemName + " price=" + price
                + " quantity=" + quantity + " currency=" + currency);
    }
}
