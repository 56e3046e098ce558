/*
 * Reports caught problems as non-fatal exceptions, separately from Google Analytics. init() stores
 * the application context and turns on Crashlytics through Fabric only when the manifest metadata
 * value for the Crashlytics API key is non-empty. Each report then goes to Crashlytics if it was
 * enabled. Once a context is stored, each report is also handed to CustomUncaughtExceptionHandler
 * for the local log file. The String overloads wrap their text in CrashReportNonFatalException,
 * and the deprecated Context overloads ignore their context and delegate.
 */
package jp.melvoza.game.android.ahg.base.analytics;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * 不具合情報を送信します.
 * Google Analyticsとは別に、例外のみを送信するためのクラスです.
 */
public class CrashReportManager {

    private static final String TAG = CrashReportManager.class.getSimpleName();
    /**
     * Set only by setCrashlytics(); while it is false, reports skip Crashlytics and reach only the
     * local log.
     */
    private static boolean isCrashlytics = false;

    /**
     * Application context taken in init(); while it is still null before init(),
     * sendLogNonFatalException(Throwable) skips the local-file write.
     */
    private static Context mContext;

    private CrashReportManager() {
        // private constructor
    }

    /**
     * クラッシュレポートの初期化をします.
     * @param application アプリケーションクラスのインスタンス
     */
    public static void init(@NonNull CustomApplication application) {
        LogUtil.d(TAG, "init() START!!!");
        mContext = application.getApplicationContext();
        if ( !TextUtils.isEmpty( BaseConfig.getApplicationInfo(
                "com.crashlytics.ApiKey", application.getApplicationContext() ) ) ) {
            setCrashlytics(application);
        }
    }

    private static void setCrashlytics(Application application) {
        LogUtil.d(TAG, "CrashReportManager setCrashlytics()");
        Fabric.with(application, new Crashlytics());
        isCrashlytics = true;
    }

    /**
     * 不具合情報をログ送信します（Non-Fatal Exceptions扱い）.
     * @param context コンテキスト
     * @param exceptionName ログ内容
     * @deprecated contextの指定は不要になったので、sendLogNonFatalException(String exceptionName)を利用して下さい
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static void sendLogNonFatalException(Context context, String exceptionName) {
        sendLogNonFatalException(exceptionName);
    }

    /**
     * 不具合情報をログ送信します（Non-Fatal Exceptions扱い）.
     * @param context コンテキスト
     * @param throwable 例外
     * @deprecated contextの指定は不要になったので、sendLogNonFatalException(Throwable throwable)を利用して下さい
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static void sendLogNonFatalException(Context context, Throwable throwable) {
        sendLogNonFatalException(throwable);
    }

    /**
     * 不具合情報をログ送信します（Non-Fatal Exceptions扱い）.
     * @param exceptionName ログ内容
     */
    public static void sendLogNonFatalException(String exceptionName) {
        String detail = exceptionName;
        // The tag is added only to non-empty text, so "foo" becomes "[AHG NON-FATAL]foo", while
        // null or "" passes through unchanged as the exception message.
        if (!TextUtils.isEmpty(detail)) {
            detail = "[AHG NON-FATAL]" + exceptionName;
        }
        final Throwable throwable = new CrashReportNonFatalException(detail);
        sendLogNonFatalException(throwable);
    }

    /**
     * 不具合情報をログ送信します（Non-Fatal Exceptions扱い）.
     * @param throwable 例外
     */
    public static void sendLogNonFatalException(Throwable throwable) {
        if (isCrashlytics) {
            Crashlytics.getInstance().core.logException(throwable);
        }
        if (mContext != null) {
            // saveException() writes nothing unless CustomUncaughtExceptionHandler.start() or
            // setSaveException(true) has turned saving on.
            CustomUncaughtExceptionHandler.saveException(mContext, throwable);
        }
    }

}
