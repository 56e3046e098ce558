/*
 * Sends tracking events and tags through GpNoti and keeps daily counters in a private
 * SharedPreferences file. lastBoot and lastLogin work the same way: a helper compares today's
 * yyyy-MM-dd string with the stored date, and on the first call of a day it saves the new date and
 * sends a LAST_BOOT or LAST_LOGIN timestamp tag. The caller then raises a stored count and sends
 * it as a tag. The boot and login pairs use separate keys, so each counts once per day on its own.
 * The other methods forward a single event or tag.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.common.gpnoti.GpNoti;

public class GpNotiSendEvent {
	private static final String TAG = GpNotiSendEvent.class.getSimpleName();
	
    /**
     * All four keys share this file; the date keys hold yyyy-MM-dd strings and the count keys hold
     * ints.
     */
    private static final String PREF_NAME = "growth_send_date";
    private static final String BOOT_DATE_KEY = "date";
    private static final String LOGIN_DATE_KEY = "date_2";
    private static final String TOTAL_BOOT_KEY = "total_login";
    private static final String LOGIN_COUNT_KEY = "total_login_2";

	/**
	 * The trailing space separates the id that notiOpen(String) appends.
	 */
	private static final String EVENT_NAME_PUSH_NOTIFICATION = "Launch via push notification ";

	/**
	 * プッシュ通知の開封をトラッキング
	 */
	public static void notiOpen() {
		GpNoti.getInstance().trackEvent(EVENT_NAME_PUSH_NOTIFICATION);
	}
	
	/**
	 * プッシュ通知の開封をトラッキング
	 */
	public static void notiOpen(String notificationId) {
		LogUtil.d(TAG, "notiOpen() notificationId = " + notificationId);
		// A null id gives the same event name as notiOpen(), trailing space included.
		GpNoti.getInstance().trackEvent(EVENT_NAME_PUSH_NOTIFICATION + ((notificationId == null) ? "" : notificationId));
	}

	/**
	 * 新規登録イベントをトラッキング
	 */
	public static void newRegist() {
		GpNoti.getInstance().trackEvent("Register");
	}
	
	/**
	 * 最終起動日をプロパティする
	 * 
	 * @param cont
	 */
	public static void lastBoot(Context cont) {

		// Counts only the first call of a calendar day; for example, a stored count of 4 on a new
		// day tags TOTAL_BOOT as 5 and stores 5.
		if (getTodayFirstBoot(cont) == true) {

			SharedPreferences pref = cont.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			int bootDay = pref.getInt(TOTAL_BOOT_KEY, 0);
			bootDay += 1;

			GpNoti.getInstance().setTag("TOTAL_BOOT", String.valueOf(bootDay));

			SharedPreferences.Editor edit = pref.edit();
			edit.putInt(TOTAL_BOOT_KEY, bootDay);
			edit.commit();
		}
	}

	/**
	 * アプリが本日初めて起動されたかを判定する。
	 * Shared preferenceに日付を文字列で保存する
	 * 
	 * @param cont
	 * @return 1日の一番最初のアプリ起動ならtrue
	 */
	private static boolean getTodayFirstBoot(Context cont) {

		boolean result = false;

		// 既に保存されている日付を取り出す
		SharedPreferences pref = cont.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// An empty value means no boot has been recorded, which counts as the first boot of the
		// day.
		String saveDateStr = pref.getString(BOOT_DATE_KEY, "");

		// 日付の取り出し
		java.util.Date nowDate;
		nowDate = new java.util.Date();
		// The date is formatted in the device's default time zone, so a new day starts at local
		// midnight.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);

		// 保存したデータを開く
		android.content.SharedPreferences.Editor editor = pref.edit();

		// When the saved date equals today's string the method returns false without writing or
		// tagging anything.
		if (!saveDateStr.equals("")) {
			// 値があれば最後に保存したものと比較する
			String nowDateStr = dateFormat.format(nowDate);

			// 保存データと本日が同じ場合は送信時間外
			if (nowDateStr.equals(saveDateStr)) {
				// 本日の初回起動じゃない
				return result;

			} else {
				// 保存したデータの更新
				editor.putString(BOOT_DATE_KEY, dateFormat.format(nowDate));
				editor.apply();
			}
		} else {
			// 保存データが無いので起動日を保存する
			editor.putString(BOOT_DATE_KEY, dateFormat.format(nowDate));
			editor.apply();
		}

		// The LAST_BOOT tag is precise to the second and is sent only on the day's first boot.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
		GpNoti.getInstance().setTag("LAST_BOOT", sdf.format(nowDate));

		// 本日の初回アプリ起動
		result = true;

		return result;
	}
	
	/**
	 * 最終ログイン日をプロパティする
	 * 
	 * @param cont
	 */
	public static void lastLogin(Context cont) {

		// Same rule as lastBoot, using LOGIN_DATE_KEY and LOGIN_COUNT_KEY, and reported as
		// LOGIN_COUNT.
		if (getTodayFirstLogin(cont) == true) {

			SharedPreferences pref = cont.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			int loginDay = pref.getInt(LOGIN_COUNT_KEY, 0);
			loginDay += 1;

			GpNoti.getInstance().setTag("LOGIN_COUNT", String.valueOf(loginDay));

			SharedPreferences.Editor edit = pref.edit();
			edit.putInt(LOGIN_COUNT_KEY, loginDay);
			edit.commit();
		}
	}

	/**
	 * 本日初めてのログインかを判定する。
	 * Shared preferenceに日付を文字列で保存する
	 * 
	 * @param cont
	 * @return 1日の一番最初のログインならtrue
	 */
	private static boolean getTodayFirstLogin(Context cont) {

		// Same as getTodayFirstBoot, but it uses LOGIN_DATE_KEY and sends a LAST_LOGIN tag.
		boolean result = false;

		// 既に保存されている日付を取り出す
		SharedPreferences pref = cont.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String saveDateStr = pref.getString(LOGIN_DATE_KEY, "");

		// 日付の取り出し
		java.util.Date nowDate;
		nowDate = new java.util.Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);

		// 保存したデータを開く
		android.content.SharedPreferences.Editor editor = pref.edit();

		if (!saveDateStr.equals("")) {
			// 値があれば最後に保存したものと比較する
			String nowDateStr = dateFormat.format(nowDate);

			// 保存データと本日が同じ場合は送信時間外
			if (nowDateStr.equals(saveDateStr)) {
				// 本日の初回ログインじゃない
				return result;

			} else {
				// 保存したデータの更新
				editor.putString(LOGIN_DATE_KEY, dateFormat.format(nowDate));
				editor.apply();
			}
		} else {
			// 保存データが無いので日付を保存する
			editor.putString(LOGIN_DATE_KEY, dateFormat.format(nowDate));
			editor.apply();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
		GpNoti.getInstance().setTag("LAST_LOGIN", sdf.format(nowDate));

		// 本日の初回ログイン
		result = true;

		return result;
	}

	/**
	 * 
	 * @param event イベント
	 */
	public static void sendEvent(String event){
		// Passes the event name to GpNoti unchanged.
		LogUtil.d(TAG, "sendEvent() event = " + event);
		GpNoti.getInstance().trackEvent(event);
	}
	
	/**
	 * 
	 * @param tag タグ
	 * @param value タグの値
	 */
	public static void sendTag(String tag, String value){
		// Passes the tag and value to GpNoti unchanged.
		LogUtil.d(TAG, "sendTag() tag = " + tag + ", " + value);
		GpNoti.getInstance().setTag(tag, value);
		}
}
