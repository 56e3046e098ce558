/*
 * Reads and writes small pieces of app state in three private SharedPreferences files. One file
 * holds the first-boot flag and an optional-dialog count, one holds OAuth data (ID, access token,
 * expiry, AS ID), and one holds a local blacklist stored as a single space-joined string. Each
 * file handle is opened on first use from the Context passed in and then kept in a static field
 * for the life of the process. Getters fall back to fixed defaults when a key was never written,
 * and setters save with commit before returning.
 */
package jp.melvoza.game.android.ahg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SharedPreferences共通ユーティリティ。
 * 
 * プリファレンスの格納用項目はここに定義すること。
 */
public class PreferenceUtil {
	
	/** 初回起動確認用プリファレンス */
	private static final String PREF_NAME_FIRST_BOOT = "Firest Boot";
	/** 初回起動フラグ */
	private static final String PREF_KEY_FIRST_BOOT = "isFirstBoot";
	/** オプションダイアログ表示数 */
	private static final String PREF_KEY_OPTIONAL_DIALOG_COUNT = "prefKeyOptionalDialogCount";
	/** ユーザーデータ用プリファレンス */
	private static final String PREF_NAME_USER_DATA = "userData";
	/** ユーザーデータ用キー：OAuth ID */
	private static final String PREF_KEY_OAUTHID = "oAuthId";
	/** ユーザーデータ用キー：アクセストークン */
	private static final String PREF_KEY_ACCESS_TOKEN = "accessToken";
	/** ユーザーデータ用キー：アクセストークン有効期限 */
	private static final String PREF_KEY_ACCESS_TOKEN_EXPIRE = "accessTokenExpire";
	/** ユーザーデータ用キー：AS ID */
	private static final String PREF_KEY_AS_ID = "asId";
	/** アプリ情報用プリファレンス */
	private static final String PREF_NAME_APP_INFO = "ahg.preference.app.info";
	/** ローカルブラックリストのキー */
	private static final String PREF_KEY_BLACKLIST = "localBlackList";

	/** 初回起動 */
	private static SharedPreferences sharedFirstBoot = null;
	/** ユーザーデータ */
	private static SharedPreferences sharedUserPref = null;
	/** その他アプリ内情報 */
	private static SharedPreferences sharedAppInfo = null;

	/**
	 * 初回起動判定処理。
	 * Activityで初回起動時の処理を行うかを判定する場合に利用。
	 * 
	 * この初回起動フラグはActivity単位ではなく、プリファレンスを削除しない限り
	 * 永続的に保持されます。
	 * 
	 * @param context コンテキスト
	 * @return true:初回起動 false:初回以外
	 */
	public static boolean getIsFirstBoot(Context context) {
		// Defaults to true, so an install that has never called setIsFirstBoot reads as a first
		// boot until false is stored.
		return getPrefFirstBoot(context).getBoolean(PREF_KEY_FIRST_BOOT, true);
	}

	/**
	 * 初回起動フラグセッター。
	 * 
	 * 初回起動フラグを変更する。
	 * 
	 * @param isFirstBoot true:初回起動 false:初回以外
	 * @param context コンテキスト
	 */
	public static void setIsFirstBoot(boolean isFirstBoot, Context context) {
		SharedPreferences.Editor editor = getPrefFirstBoot(context).edit();
		editor.putBoolean(PREF_KEY_FIRST_BOOT, isFirstBoot);
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here.
		editor.commit();
	}
	
	/**
	 * オプションダイアログ表示数ゲッター。
	 */
	public static int getOptionalDialogCount(Context context){
		// Returns Integer.MAX_VALUE until setOptionalDialogCount has stored a value.
		return getPrefFirstBoot(context).getInt(PREF_KEY_OPTIONAL_DIALOG_COUNT, Integer.MAX_VALUE);
	}
	
	/**
	 * オプションダイアログ表示数セッター。
	 */
	public static void setOptionalDialogCount(int count, Context context) {
		SharedPreferences.Editor editor = getPrefFirstBoot(context).edit();
		editor.putInt(PREF_KEY_OPTIONAL_DIALOG_COUNT, count);
		editor.commit();
	}
	
	/**
	 * OAuthに必要な認証データを保存する。
	 * @param oAuthId OAuth ID
	 * @param accessToken アクセストークン
	 * @param expireDate アクセストークン有効期限
	 * @param asId AS ID
	 * @param context コンテキスト
	 */
	public static void setOAuthInfo(String oAuthId, String accessToken, long expireDate, String asId, Context context) {
		SharedPreferences prefs = getPrefUserData(context);
		SharedPreferences.Editor editor = prefs.edit();
		// NULLでないものだけ、更新する。
		if (oAuthId != null) {
			editor.putString(PREF_KEY_OAUTHID, oAuthId);
		}
		if (accessToken != null) {
			editor.putString(PREF_KEY_ACCESS_TOKEN, accessToken);
		}
		// Unlike the three strings, the expiry is written on every call, so passing 0 stores 0,
		// the same value getExpireDate returns when nothing was saved.
		editor.putLong(PREF_KEY_ACCESS_TOKEN_EXPIRE, expireDate);
		if (asId != null) {
			editor.putString(PREF_KEY_AS_ID, asId);
		}
		editor.commit();
	}
	
	/**
	 * OAuthID ゲッター。
	 */
	public static String getOAuthId(Context context) {
		// An empty string means no OAuth ID has been saved; the token and AS ID getters below use
		// the same default.
		return getPrefUserData(context).getString(PREF_KEY_OAUTHID, "");
	}
	
	
	
	/**
	 * アクセストークン ゲッター。
	 */
	public static String getAccessToken(Context context) {
		return getPrefUserData(context).getString(PREF_KEY_ACCESS_TOKEN, "");
	}
	
	/**
	 * アクセストークン有効期限 ゲッター。
	 */
	public static long getExpireDate(Context context) {
		return getPrefUserData(context).getLong(PREF_KEY_ACCESS_TOKEN_EXPIRE, 0);
	}
	
	/**
	 * AS ID ゲッター。
	 */
	public static String getAsId(Context context) {
		return getPrefUserData(context).getString(PREF_KEY_AS_ID, "");
	}
	
	/**
	 * ローカルブラックリスト ゲッター。
	 */
	public static List<String> getLocalBlackList(Context context){
		List<String> result = new ArrayList<String>();
		// A missing or blank stored value gives an empty, modifiable list rather than null.
		String value = getPrefAppInfo(context).getString(PREF_KEY_BLACKLIST, "");
		if (StringUtil.isNotBlank(value)) {
			result = convertStringToList(value);
		}
		return result;
	}
	
	/**
	 * ローカルブラックリスト セッター。
	 */
	public static void setLocalBlackList(List<String> blackList, Context context) {
		// A null list is stored as an empty string, which the getter reads back as an empty list.
		String blackListString = convertListToString(blackList);
		SharedPreferences.Editor editor = getPrefAppInfo(context).edit();
		editor.putString(PREF_KEY_BLACKLIST, blackListString);
		editor.commit();
	}
	
	/**
	 * 初回起動確認用プリファレンスを取得
	 *  
	 * @param context コンテキスト
	 * @return プリファレンス(SharedPreferences)
	 */
	protected static SharedPreferences getPrefFirstBoot(Context context) {
		// The handle is cached after the first call, so only the first Context passed is used to
		// open it; the two getters below follow the same pattern.
		if ( sharedFirstBoot == null )
			sharedFirstBoot = context.getSharedPreferences(PREF_NAME_FIRST_BOOT, Context.MODE_PRIVATE);
		return sharedFirstBoot;
	}
	
	protected static SharedPreferences getPrefUserData(Context context) {
		if ( sharedUserPref == null ) {
			sharedUserPref = context.getSharedPreferences(PREF_NAME_USER_DATA, Context.MODE_PRIVATE);
		}
		return sharedUserPref;
	}
	
	protected static SharedPreferences getPrefAppInfo(Context context) {
		if (sharedAppInfo == null) {
			sharedAppInfo = context.getSharedPreferences(PREF_NAME_APP_INFO, Context.MODE_PRIVATE);
		}
		return sharedAppInfo;
	}
	
	/**
	 * Stringに変換(今のところブラックリストのみ)
	 */
	private static String convertListToString(List<String> list) {
		String result = "";
		if (list == null) {
			return result;
		}
		// Entries are joined with single spaces and no trailing separator, e.g. ["a","b","c"]
		// becomes "a b c"; because the reader splits on spaces, an entry that itself contains a
		// space comes back as several entries.
		for (int i = 0; i < list.size(); i++) {
			result += list.get(i);
			if (i < list.size() - 1) {
				result += " ";
			}
		}
		return result;
	}
	
	/**
	 * ListStringに変換(今のところブラックリストのみ)
	 */
	private static List<String> convertStringToList(String text) {
		List<String> list;
		if (StringUtil.isBlank(text)) {
			list = new ArrayList<String>();
		} else {
			// split drops trailing empty strings, so a stored "a b " reads back as ["a","b"].
			String[] splitStr = text.split(" ");
			// Copied into an ArrayList, so callers may add or remove entries.
			list = new ArrayList<String>(Arrays.asList(splitStr));
			if (list == null) {
				list = new ArrayList<String>();
			}
		}
		return list;
	}
}
