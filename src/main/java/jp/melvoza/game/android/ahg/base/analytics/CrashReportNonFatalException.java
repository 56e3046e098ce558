/*
 * Marks messages sent through CrashReportManager as a non-fatal exception.
 */
package jp.melvoza.game.android.ahg.base.analytics;

/**
 * 不具合情報のルート例外のための独自クラス.
 */
class CrashReportNonFatalException extends Exception {
    CrashReportNonFatalException(String detailName) {
        super(detailName);
    }
}
