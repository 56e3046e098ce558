// Stand-in for the GpNoti push SDK's handler of a received push: by default it only logs; the
// app overrides showAlert and addNotification.
package jp.melvoza.game.common.gpnoti.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DefaultReceiveHandler {
    public void showAlert(Context context, Intent intent) {
        Log.i("GpNoti", "alert " + intent.getExtras());
    }

    public void addNotification(Context context, Intent intent) {
        Log.i("GpNoti", "notification " + intent.getExtras());
    }
}
