package jp.co.cyberagent.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Android and app versions.
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The app's versionName, or null when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
