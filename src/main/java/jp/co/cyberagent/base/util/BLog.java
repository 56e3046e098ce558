/*
 * Static logging wrapper that forwards to android.util.Log only after setLoggable(true); until
 * then every call does nothing and no format string is expanded.
 */
package jp.co.cyberagent.base.util;

import android.util.Log;

/**
 * The library's log, written only when the library runs in debug mode.
 */
public final class BLog {
    /**
     * volatile, so a change made on one thread is seen by loggers on other threads without
     * locking.
     */
    private static volatile boolean sLoggable;

    private BLog() {
    }

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static void v(String tag, String format, Object... args) {
        if (sLoggable) {
            // String.format runs only inside the check, so disabled logging costs no formatting,
            // and a bad format throws only when logging is on.
            Log.v(tag, String.format(format, args));
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (sLoggable) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void d(String tag, Throwable t) {
        if (sLoggable) {
            Log.d(tag, String.valueOf(t), t);
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (sLoggable) {
            Log.w(tag, String.format(format, args));
        }
    }

    public static void w(String tag, Throwable t) {
        if (sLoggable) {
            Log.w(tag, t);
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (sLoggable) {
            Log.e(tag, String.format(format, args));
        }
    }
}
