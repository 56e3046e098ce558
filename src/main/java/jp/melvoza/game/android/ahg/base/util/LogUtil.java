package jp.melvoza.game.android.ahg.base.util;

import android.util.Log;

import jp.melvoza.game.android.ahg.base.config.BaseConfig;

/**
 * Log出力用Utilクラス
 */
public class LogUtil {

	private static final String HEADER = "### AHG ###  ";
	private static final String SEPARATOR = "  ### LOG ###  ";
	
	private static final String TAG = "AHG";

	/**
	 * ログ出力(DEBUG)
	 * 
	 * @param tag
	 *            ログのタグ文字列
	 * @param msg
	 *            ログの本文文字列
	 */
	public static void d(final String tag, final String msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	/**
	 * ログ出力(ERROR)
	 * 
	 * @param tag
	 *            ログのタグ文字列
	 * @param msg
	 *            ログの本文文字列
	 */
	public static void e(final String tag, final String msg) {
		log(Log.ERROR, tag, msg, null);
	}

	/**
	 * ログ出力(ERROR)
	 * 
	 * @param tag
	 *            ログのタグ文字列
	 * @param msg
	 *            ログの本文文字列
	 * @param e
	 *            Exception
	 */
	public static void e(final String tag, final String msg, final Throwable e) {
		log(Log.ERROR, tag, msg, e);
	}

	/**
	 * ログ出力(WARNING)
	 * 
	 * @param tag
	 *            ログのタグ文字列
	 * @param msg
	 *            ログの本文文字列
	 */
	public static void w(final String tag, final String msg) {
		log(Log.WARN, tag, msg, null);
	}

	/**
	 * ログ出力(WARNING)
	 * 
	 * @param tag
	 *            ログのタグ文字列
	 * @param msg
	 *            ログの本文文字列
	 * @param e
	 *            Exception
	 */
	public static void w(final String tag, final String msg, final Throwable e) {
		log(Log.WARN, tag, msg, e);
	}

	/**
	 * ログ出力
	 * 
	 * @param level
	 *            ログレベル
	 * @param tag
	 *            ログのタグ文字列
	 * @param msg
	 *            ログの本文文字列
	 * @param e
	 *            Exception
	 * @see android.util.Log
	 */
	private static void log(final int level, final String tag, final String msg, final Throwable e) {

		// Nothing is written unless the debug config is on.
		if (BaseConfig.isDebug()) {
			
			// Every line uses the fixed tag "AHG" and puts the caller's tag inside the text.
			// Example: "### AHG ###  ImageUtil  ### LOG ###  x".
			String message = HEADER + tag + SEPARATOR + msg;

			switch (level) {
				// DEBUG and INFO drop the throwable. Any other level, such as VERBOSE, is ignored.
				case Log.DEBUG:
					Log.d(TAG, message);
					break;
				case Log.ERROR:
					// e may be null here when called from the two-argument overloads.
					Log.e(TAG, message, e);
					break;
				case Log.WARN:
					Log.w(TAG, message, e);
					break;
				case Log.INFO:
					Log.i(TAG, message);
					break;
				default:
					break;
			}
		}
	}
}
