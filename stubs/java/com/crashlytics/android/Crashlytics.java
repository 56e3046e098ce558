// Stand-in for the Crashlytics crash-reporting kit: non-fatal exceptions are written to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics implements Fabric.Kit {
    private static Crashlytics instance = new Crashlytics();

    public final Core core = new Core();

    public Crashlytics() {
    }

    /** The kit handed to Fabric.with, or a default one, never null. */
    public static Crashlytics getInstance() {
        return instance;
    }

    @Override
    public void onStart() {
        instance = this;
    }

    public static class Core {
        public void logException(Throwable throwable) {
            Log.e("Crashlytics", "non-fatal", throwable);
        }
    }
}
