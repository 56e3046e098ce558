// Stand-in for F.O.X's InstallReceiver (install referrer measurement): the referrer is logged;
// it never throws, so the receivers after it still run.
package jp.peldeVan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(AdManager.TAG, "install referrer " + intent.getStringExtra("referrer"));
        } catch (RuntimeException e) {
            Log.w(AdManager.TAG, "install referrer", e);
        }
    }
}
