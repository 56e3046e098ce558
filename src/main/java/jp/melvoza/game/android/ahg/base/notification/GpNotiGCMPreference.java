package jp.melvoza.game.android.ahg.base.notification;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * GamePlatform GCM Preference
 * 
 */
class GpNotiGCMPreference {
	private static final String TAG = GpNotiGCMPreference.class.getSimpleName();
	private static final String PREF_NAME = "gp_noti_gcm";
	private static final String PREF_APP_VERSION = "gp_appVersion";
	private static final String PREF_REG_ID = "gp_registration_id";

	/**
	 * Static, so every instance shares the file opened by the last initSharedPreferences. The
	 * static storeRegistrationId works only after that.
	 */
	private static SharedPreferences mPref;

	void initSharedPreferences(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param regID
	 *            registration ID
	 */
	static void storeRegistrationId(String regID, int appVersion) {
		if (mPref == null) {
			LogUtil.e(TAG, "storeRegistrationId() mPref is null");
			return;
		}
		// A version code of 0 or below writes nothing.
		if (appVersion <= 0) {
			LogUtil.e(TAG, "storeRegistrationId() appVersion <= 0");
			return;
		}
		LogUtil.d(TAG, "storeRegistrationId() Saving regId=" + regID
				+ ", app version=" + appVersion);
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(PREF_REG_ID, regID);
		editor.putInt(PREF_APP_VERSION, appVersion);
		// apply writes to disk asynchronously. Reads through mPref see the new values at once.
		editor.apply();
	}

	/**
	 * 端末に保持しているGCMのregistration IDを取得します。
	 * 
	 * @param currentVersion
	 *            現在動いているアプリのバージョンコード
	 * @return Registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(int currentVersion) {
		if (mPref == null) {
			LogUtil.e(TAG, "getRegistrationId() mPref is null.");
			return "";
		}
		String registrationId = mPref.getString(PREF_REG_ID, "");
		if (registrationId.isEmpty()) {
			LogUtil.d(TAG, "getRegistrationId() Registration not found.");
			return "";
		}
		// Check if app was updated; if so, the stored registration ID is not used.
		int registeredVersion = mPref.getInt(PREF_APP_VERSION,
				Integer.MIN_VALUE);
		// The MIN_VALUE default never matches a real version code, so an ID saved without a
		// version counts as missing. Returning "" after an app update makes the caller register
		// again.
		if (registeredVersion != currentVersion) {
			LogUtil.d(TAG, "getRegistrationId() App version changed");
			return "";
		}
		return registrationId;
	}

}
