// Stand-in for Fabric, which starts the Crashlytics kit.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public interface Kit {
        void onStart();
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart();
            Log.i("Fabric", "started " + kit.getClass().getName() + " for " + context.getPackageName());
        }
    }
}
