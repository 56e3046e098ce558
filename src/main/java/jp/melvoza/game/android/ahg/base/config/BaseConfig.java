/*
 * Static helpers for app-wide settings: a debug flag that only subclasses or same-package code can
 * set, the package name, version name and version code read through the PackageManager, and string
 * meta-data entries from the manifest. Lookup failures are printed, reported to CrashReportManager
 * as non-fatal, and replaced by fallback values instead of being thrown.
 */
package jp.melvoza.game.android.ahg.base.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;

/**
 * アプリ共通設定クラス
 *
 */
public class BaseConfig {


    /**
     * デバッグフラグ.
     */
    private static boolean IS_DEBUG = false;

    /**
     * デバッグフラグのセッタ.
     *
     * @param isDebug
     */
    protected static void setDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    /**
     * デバッグフラグのゲッタ.
     *
     * @return
     */
    public static boolean isDebug() {
        return IS_DEBUG;
    }

    /**
     * パッケージ情報を取得する
     * @param context
     * @return
     */
    public static PackageInfo getPackageInfo(Context context) {

        PackageInfo pi = null;
        try {
            // A null context ends up in the NullPointerException branch, just like an unknown
            // package name.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);

            // On failure a placeholder is returned instead of null. Callers then get an empty
            // package name, version name "0.0.0" and version code 0.
            pi = new PackageInfo();
            pi.packageName = "";
            pi.versionName = "0.0.0";
            pi.versionCode = 0;
        }
        return pi;
    }

    /**
     * PackageNameを取得する
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {

        PackageInfo pi = getPackageInfo(context);
        return pi == null ? "" : pi.packageName;
    }

    /**
     * versionNameを取得する
     * @return
     */
    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi == null ? "" : pi.versionName;
    }

    /**
     * versionCodeを取得する
     * @return
     */
    public static int getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi == null ? 0 : pi.versionCode;
    }

    /**
     * 埋め込みメタデータを取得する(String型)
     * @return 存在しなかった場合は""
     */
    public static String getApplicationInfo(String key, Context context) {

        String resultString = "";

        // An empty key or a null context skips the lookup, and "" is returned.
        if(!TextUtils.isEmpty(key) && context != null) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
                CrashReportManager.sendLogNonFatalException(e);
            }

            // Only a non-null string value is used. A missing key, a missing meta-data bundle, a
            // failed lookup, or a value stored as a non-string type (Bundle.getString returns
            // null) all leave the "" default.
            if(applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.getString(key) != null) {
                resultString = applicationInfo.metaData.getString(key);
            }
        }

        return resultString;
    }
}
