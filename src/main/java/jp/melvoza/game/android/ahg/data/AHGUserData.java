/*
 * Persists the Parrot login state and the Melvoza credentials as keys in one private
 * SharedPreferences file, and rebuilds AHGParrotUser and AHGMelvozaUser from it. Each setter
 * writes only its own group of keys, so the two groups can be saved in either order without
 * overwriting each other. setLogout logs out UserData first and then removes both groups. Reads
 * fall back to false or to empty strings for keys that were never written.
 */
package jp.melvoza.game.android.ahg.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import jp.melvoza.game.android.ahg.base.data.UserData;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * AHGで使うユーザ情報
 */
public class AHGUserData {
	private static final String TAG = AHGUserData.class.getSimpleName();
	/**
	 * Parrot and Melvoza data share this one file. Renaming it orphans data that is already stored.
	 */
	private static final String PREF_NAME = "jp.melvoza.game.android.ahg.data.AHGUserData.parrot-userinfo";
	/**
	 * These are the key names as stored in the file; renaming one leaves any value already saved
	 * under the old name unread.
	 */
	private static final String PREF_KEY_PARROT_ISLOGIN = "isLogin";
	private static final String PREF_KEY_PARROT_ID = "parrotUserId";
	private static final String PREF_KEY_GAME_ID = "gameUserId";
	private static final String PREF_KEY_AS_USER_ID = "asUserId";
	private static final String PREF_KEY_ACCESS_TOKEN = "accessToken";
	private static final String PREF_KEY_AS_ID = "asId";
	private static final String PREF_KEY_ENCRYPTED_AS_ID = "encryptedAsId";

	private AHGUserData() {

	}

	/**
	 * The file is looked up by name on every call, and MODE_PRIVATE limits it to this app.
	 */
	private static SharedPreferences getPreferences(@NonNull Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * ログアウトに戻す。UserData と AHGUserData のセッティングをリセット
	 * @param context
	 */
	public static void setLogout(@NonNull Context context) {
		LogUtil.d(TAG, "setLogout() CALL!!!");
		// UserData のログアウト
		UserData.getInstance(context).setLogout();

		SharedPreferences prefParrotUserData = getPreferences(context);
		if (null != prefParrotUserData) {
			// Keys are removed one by one rather than with clear(), so any other key in the same
			// file would be kept.
			SharedPreferences.Editor editor = prefParrotUserData.edit();
			editor.remove(PREF_KEY_PARROT_ISLOGIN);
			editor.remove(PREF_KEY_PARROT_ID);
			editor.remove(PREF_KEY_GAME_ID);
			editor.remove(PREF_KEY_AS_USER_ID);
			editor.remove(PREF_KEY_ACCESS_TOKEN);
			editor.remove(PREF_KEY_AS_ID);
			editor.remove(PREF_KEY_ENCRYPTED_AS_ID);
			// apply() updates the in-memory copy at once and writes to disk later, so an
			// isAlreadyLogin call right after logout already returns false.
			editor.apply();
		}

	}

	/**
	 * アプリ側設定情報としてのログイン判定
	 * @param context
	 * @return
	 */
	public static boolean isAlreadyLogin(@NonNull Context context) {
		// A missing key, as after setLogout, reads as not logged in.
		return getPreferences(context).getBoolean(PREF_KEY_PARROT_ISLOGIN, false);
	}

	/**
	 * ユーザー情報を取得
	 * @param context
	 */
	public static AHGParrotUser getAHGParrotUser(@NonNull Context context) {
		SharedPreferences prefs = getPreferences(context);
		// The "" defaults here, together with the constructor's null handling, mean the returned
		// ids are never null.
		return new AHGParrotUser(
				prefs.getBoolean(PREF_KEY_PARROT_ISLOGIN, false)
				, prefs.getString(PREF_KEY_PARROT_ID, "")
				, prefs.getString(PREF_KEY_GAME_ID, "")
		);
	}

	/**
	 * Melvoza ユーザー情報を取得
	 * @param context
	 * @return
	 */
	public static AHGMelvozaUser getAHGMelvozaUser(@NonNull Context context) {
		SharedPreferences prefs = getPreferences(context);
		// The arguments follow the constructor's order, with the access token second and not last.
		return new AHGMelvozaUser(
				prefs.getString(PREF_KEY_AS_USER_ID, "")
				, prefs.getString(PREF_KEY_ACCESS_TOKEN, "")
				, prefs.getString(PREF_KEY_AS_ID, "")
				, prefs.getString(PREF_KEY_ENCRYPTED_AS_ID, "")
		);
	}

	/**
	 * ユーザー情報を設定
	 *
	 * @param context
	 * @param parrotUser
	 */
	public static void setLoginUserData(@NonNull Context context, @NonNull AHGParrotUser parrotUser) {
		// Only the three Parrot keys are written; the Melvoza keys are left untouched.
		LogUtil.d(TAG, "setLoginUserData() CALL!!! : " + parrotUser);
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(PREF_KEY_PARROT_ISLOGIN, parrotUser.isLogin);
		editor.putString(PREF_KEY_PARROT_ID, parrotUser.parrotUserId);
		editor.putString(PREF_KEY_GAME_ID, parrotUser.gameUserId);
		editor.apply();
	}

	public static void setMelvozaUserData(@NonNull Context context, @NonNull AHGMelvozaUser melvozaUser) {
		// The log uses AHGMelvozaUser.toString, which masks the token.
		LogUtil.d(TAG, "setMelvozaUserData() CALL!!! : " + melvozaUser);
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(PREF_KEY_AS_USER_ID, melvozaUser.asUserId);
		editor.putString(PREF_KEY_ACCESS_TOKEN, melvozaUser.accessToken);
		editor.putString(PREF_KEY_AS_ID, melvozaUser.asId);
		editor.putString(PREF_KEY_ENCRYPTED_AS_ID, melvozaUser.encryptedAsId);
		editor.apply();
	}
}
