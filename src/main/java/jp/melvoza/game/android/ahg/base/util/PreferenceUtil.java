package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * SharedPreferences基本クラス
 */
public class PreferenceUtil {
	
	// ------------------------------------------------------
	// フィールド
	// ------------------------------------------------------
	
	//preference名
	private static final String PREF_NAME_FIRST_BOOT = "Firest Boot";	//初回起動管理用
	/**
	 * These file names and keys are stored on the device. Renaming one loses the values already
	 * saved under the old name.
	 */
	private static final String PREF_NAME_USER_DATA = "userData";	//ユーザー情報
	private static final String PREF_NAME_APP_INFO = "ahg.preference.app.info";	//その他設定情報

	//初回起動設定
	private static final String PREF_KEY_FIRST_BOOT = "isFirstBoot";
	/**
	 * This count is stored in the first-boot file, not in the app-info file.
	 */
	private static final String PREF_KEY_OPTIONAL_DIALOG_COUNT = "prefKeyOptionalDialogCount";
	//ユーザー情報
	private static final String PREF_KEY_OAUTHID = "oAuthId";
	private static final String PREF_KEY_ACCESS_TOKEN = "accessToken";
	private static final String PREF_KEY_ACCESS_TOKEN_EXPIRE = "accessTokenExpire";
	private static final String PREF_KEY_AS_ID = "asId";
	//その他設定情報
	private static final String PREF_KEY_BLACKLIST = "localBlackList";
	//各preference
	private static SharedPreferences sharedFirstBoot = null;
	private static SharedPreferences sharedUserPref = null;
	private static SharedPreferences sharedAppInfo = null;
	
	
	// ------------------------------------------------------
	// public
	// ------------------------------------------------------

	/**
	 * 初回起動かどうか取得する
	 * @param context	Application
	 * @return			true：初回起動<br>
	 * 					false：起動済み
	 */
	public static boolean getIsFirstBoot(final Context context) {
		// Defaults to true, so a fresh install reports a first boot until false is saved.
		return getPrefFirstBoot(context).getBoolean(
				PreferenceUtil.PREF_KEY_FIRST_BOOT,
				true);
	}
	
	/**
	 * 起動状態を設定する
	 * @param isFirstBoot	true：初回起動<br>
	 * 						false：起動済み
	 * @param context		Application
	 */
	public static void setIsFirstBoot(final boolean isFirstBoot, final Context context) {
		SharedPreferences.Editor editor = getPrefFirstBoot(context).edit();
		editor.putBoolean(PreferenceUtil.PREF_KEY_FIRST_BOOT, isFirstBoot);
		editor.apply();
	}
	
	/**
	 * 開いたオプションダイアログの回数を取得する<br>
	 * @param context	Application
	 * @return			オプションダイアログの回数
	 */
	public static int getOptionalDialogCount(final Context context) {
		// Defaults to Integer.MAX_VALUE when never set. Adding 1 to that default wraps to
		// Integer.MIN_VALUE.
		return getPrefFirstBoot(context).getInt(
				PREF_KEY_OPTIONAL_DIALOG_COUNT, Integer.MAX_VALUE);
	}

	/**
	 * オプションダイアログの回数を設定する
	 * @param count			オプションダイアログの回数
	 * @param context		Application
	 */
	public static void setOptionalDialogCount(final int count, final Context context) {
		SharedPreferences.Editor editor = getPrefFirstBoot(context).edit();
		editor.putInt(PreferenceUtil.PREF_KEY_OPTIONAL_DIALOG_COUNT, count);
		editor.apply();
	}

	/**
	 * 取得したユーザー情報を保存する
	 * @param oAuthId		ユーザーID
	 * @param accessToken	AccessToken
	 * @param expireDate	AccessToken有効期限
	 * @param asId			ASID
	 * @param context		Application
	 */
	public static void setOAuthInfo(final String oAuthId,
									final String accessToken,
									final long expireDate,
									final String asId,
									final Context context) {

		// A null string leaves the earlier stored value in place. expireDate is always
		// overwritten.
		SharedPreferences.Editor editor = getPrefUserData(context).edit();
		//各値が有効な場合のみ変更する
		if (oAuthId != null) {
			editor.putString(PreferenceUtil.PREF_KEY_OAUTHID, oAuthId);
		}
		if (accessToken != null) {
			editor.putString(PreferenceUtil.PREF_KEY_ACCESS_TOKEN, accessToken);
		}
		editor.putLong(PreferenceUtil.PREF_KEY_ACCESS_TOKEN_EXPIRE, expireDate);
		if (asId != null) {
			editor.putString(PreferenceUtil.PREF_KEY_AS_ID, asId);
		}
		// apply() writes to disk asynchronously. Reads through the same cached SharedPreferences
		// see the new values at once.
		editor.apply();
	}
	
	/**
	 * OAuthIdを取得する
	 * @param context	Application
	 * @return			OAuthId
	 */
	public static String getOAuthId(final Context context) {
		// Returns "" when nothing has been saved.
		return getPrefUserData(context).getString(
				PreferenceUtil.PREF_KEY_OAUTHID, "");
	}
	
	/**
	 * AccessTokenを取得する
	 * @param context	Application
	 * @return			AccessToken
	 */
	public static String getAccessToken(final Context context) {
		return getPrefUserData(context).getString(
				PreferenceUtil.PREF_KEY_ACCESS_TOKEN, "");
	}
	
	/**
	 * AccessToken期限を取得する
	 * @param context	Application
	 * @return			AccessToken期限
	 */
	public static long getExpireDate(final Context context) {
		// Returns 0 when no expiry has been saved.
		return getPrefUserData(context).getLong(
				PreferenceUtil.PREF_KEY_ACCESS_TOKEN_EXPIRE, 0);
	}
	
	/**
	 * ASIDを取得する
	 * @param context	Application
	 * @return			ASID
	 */
	public static String getAsId(final Context context) {
		return getPrefUserData(context).getString(
				PreferenceUtil.PREF_KEY_AS_ID, "");
	}
	
	/**
	 * アプリ内で設定された簡易ブラックリストを取得する
	 * @param context	Application
	 * @return			簡易ブラックリスト
	 */
	public static List<String> getLocalBlackList(final Context context) {
		List<String> result = new ArrayList<String>();
		String blackListStr = getPrefAppInfo(context).getString(
				PreferenceUtil.PREF_KEY_BLACKLIST,
				"");
		// An empty or missing entry gives a new, modifiable empty list.
		if (StringUtils.isNotEmpty(blackListStr)) {
			// A modifiable list, like the empty one.
			result = convertStringToList(blackListStr);
		}
		return result;
	}
	
	/**
	 * アプリ内で設定された簡易ブラックリストを設定する
	 * @param blackList		簡易ブラックリスト
	 * @param context	Application
	 */
	public static void setLocalBlackList(final List<String> blackList, final Context context) {
		// Items containing spaces are split apart on read. For example, ["a b","c"] is saved as "a
		// b c" and comes back as three items.
		String blackListStr = convertListToString(blackList);
		SharedPreferences.Editor editor = getPrefAppInfo(context).edit();
		editor.putString(PreferenceUtil.PREF_KEY_BLACKLIST, blackListStr);
		editor.apply();
	}
	
	// ------------------------------------------------------
	// protected
	// ------------------------------------------------------

	/**
	 * 初回起動フラグ用preferenceの取得
	 * @param context	Application
	 * @return			preference
	 */
	protected static SharedPreferences getPrefFirstBoot(final Context context) {
		// The first call caches the preference file, and later calls ignore their context. A null
		// context on the first call throws.
		if (sharedFirstBoot == null) {
			sharedFirstBoot = context.getSharedPreferences(PREF_NAME_FIRST_BOOT,
					Context.MODE_PRIVATE);
		}
		return sharedFirstBoot;
	}

	/**
	 * ユーザー情報用preferenceの取得
	 * @param context	Application
	 * @return			preference
	 */
	protected static SharedPreferences getPrefUserData(final Context context) {
		if (sharedUserPref == null) {
			sharedUserPref = context.getSharedPreferences(PREF_NAME_USER_DATA,
					Context.MODE_PRIVATE);
		}
		return sharedUserPref;
	}

	/**
	 * その他設定情報用preferenceの取得
	 * @param context	Application
	 * @return			preference
	 */
	protected static SharedPreferences getPrefAppInfo(final Context context) {
		if (sharedAppInfo == null) {
			sharedAppInfo = context.getSharedPreferences(PREF_NAME_APP_INFO,
					Context.MODE_PRIVATE);
		}
		return sharedAppInfo;
	}

	// ------------------------------------------------------
	// private
	// ------------------------------------------------------
	
	/**
	 * StringリストをString(半角スペース区切り)に変換
	 * @param list	Stringリスト
	 * @return		StringListをString(半角スペース区切り)に変換した値
	 */
	private static String convertListToString(final List<String> list) {
		// A null list becomes "", which reads back as an empty list.
		String result = "";
		if (list != null) {
			//リストの最後には区切り文字を入れない
			for (int i = 0; i < list.size(); i++) {
				result += list.get(i);
				// No trailing space is added. For example, ["a","b","c"] becomes "a b c".
				if (i < list.size()-1) {
					result += " ";
				}
			}
		}
		return result;
	}

	/**
	 * String(半角スペース区切り)をStringリストに変換
	 * @param str	String(半角スペース区切り)
	 * @return		String(半角スペース区切り)をStringリストに変換したリスト
	 */
	private static List<String> convertStringToList(final String str) {
		List<String> result;
		if (StringUtils.isEmpty(str)) {
			result = new ArrayList<String>();
		} else {
			// split keeps empty items between spaces but drops trailing ones. For example, "a  b"
			// gives ["a","","b"].
			String[] splitStr = str.split(" ");
			List<String> tmpList = Arrays.asList(splitStr);
			if (tmpList != null) {
				//変換したリストを入れる
				result = new ArrayList<String>(tmpList);
			} else {
				result = new ArrayList<String>();
			}
		}
		return result;
	}

}
