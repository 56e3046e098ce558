/*
 * Static logging methods for the purchase code: each of d, w and both forms of e passes its tag,
 * message and any throwable straight to LogUtil, and isDebug reports BaseConfig.isDebug.
 */
package jp.melvoza.game.android.purchase.log;

import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * AHGPurchaseのログ出力.<br>
 * アプリのデバッグ設定(BaseConfig.isDebug())が有効なときだけ出力する。
 */
public class Logger {

	/**
	 * Only reads the app-wide debug flag; the logging methods in this class do not consult it.
	 */
	public static boolean isDebug() {
		return BaseConfig.isDebug();
	}

	public static void d(final String tag, final String msg) {
		LogUtil.d(tag, msg);
	}

	public static void w(final String tag, final String msg) {
		LogUtil.w(tag, msg);
	}

	public static void e(final String tag, final String msg) {
		LogUtil.e(tag, msg);
	}

	public static void e(final String tag, final String msg, final Throwable e) {
		LogUtil.e(tag, msg, e);
	}
}
