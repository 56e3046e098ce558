/*
 * Process-wide singleton that holds the logged-in user's profile and mirrors it in a private
 * SharedPreferences file. The constructor loads the stored values into fields, and the getters
 * read only those fields. setUser overwrites the fields and writes them with a synchronous commit.
 * setLogout removes the keys and reloads, so the fields fall back to their defaults. Every value,
 * including the login flag, is stored as a string.
 */
package jp.melvoza.game.android.ahg.base.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * ユーザー情報の保持
 *
 */
public class UserData {

	private final static String TAG = UserData.class.getSimpleName();

	private static final String PREF_NAME = "jp.melvoza.game.android.ahg.data.MelvozaUserData.userinfo-preferences";
	private static final int PREF_MODE = Context.MODE_PRIVATE;
	private static final String PREF_KEY_ISLOGIN = "isLogin";
	private static final String PREF_KEY_ID = "id";
	private static final String PREF_KEY_NAME   = "name";
	private static final String PREF_KEY_BIRTHDAY   = "birthday";
	private static final String PREF_KEY_GENDER   = "gender";
	private static final String PREF_KEY_LOCALE   = "locale";

	/**
	 * Static, so every instance shares it; it is assigned in the constructor from the context
	 * passed to the first getInstance call.
	 */
	private static SharedPreferences prefUserData = null;

	private static UserData instance = null;

	// ユーザー情報
	private boolean isLogin = false;
	private String id = "";
	private String name = "";
	private String birthday = "";
	private String gender = "";
	private String locale = "";

	/**
	 * コンストラクタ
	 * @param context
	 *
	 */
	protected UserData (Context context) {
		// SharedPreferences のインスタンスを生成
		prefUserData = context.getSharedPreferences(
				PREF_NAME, PREF_MODE);

		// 保存されているデータを読み込み
		readUserData();
	}

	/**
	 * インスタンスの取得 (存在しなければ、インスタンス生成を行う).
	 * @return
	 */
	public static UserData getInstance(final Context context) {
		// Only the first call's context is used; later calls return the existing instance whatever
		// context they pass.
		if (instance == null) {
			instance = new UserData(context);
		}
		return instance;
	}

	/*
	 * 保存されているデータを読み込み
	 */
	private void readUserData() {
		// The flag is stored as the text of a boolean. Boolean.valueOf is true only for "true"
		// (ignoring case), so a missing key reads as false.
		isLogin = Boolean.valueOf(prefUserData.getString(PREF_KEY_ISLOGIN, "false"));
		id = prefUserData.getString(PREF_KEY_ID, "");
		name = prefUserData.getString(PREF_KEY_NAME, "");
		birthday = prefUserData.getString(PREF_KEY_BIRTHDAY, "");
		gender = prefUserData.getString(PREF_KEY_GENDER, "");
		locale = prefUserData.getString(PREF_KEY_LOCALE, "");

	}

	/**
	 * ログアウト.(ユーザー情報のクリア)
	 */
	public void setLogout() {
		if(prefUserData!=null){
			SharedPreferences.Editor editor = prefUserData.edit();

			editor.remove(PREF_KEY_ISLOGIN);
			editor.remove(PREF_KEY_ID);
			editor.remove(PREF_KEY_NAME);
			editor.remove(PREF_KEY_BIRTHDAY);
			editor.remove(PREF_KEY_GENDER);
			editor.remove(PREF_KEY_LOCALE);

			// apply updates the in-memory preferences at once, so the readUserData call right
			// after already sees the keys gone and resets every field to its default.
			editor.apply();

			//ユーザー情報保持変数のリセット
			readUserData();
		}
	}

	/**
	 * ログインフラグ取得
	 * @return ログイン済みの場合：true
	 */
	public boolean getIsLogin() {
		return isLogin;
	}

	/**
	 * ユーザーID取得
	 * @return ユーザーID
	 */
	public String getId() {
		return id;
	}

	/**
	 * 表示名取得
	 * @return 表示名
	 */
	public String getName() {
		return name;
	}

	/**
	 * 生年月日取得
	 * @return 生年月日
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * 性別取得
	 * @return 性別
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * ロケール取得
	 * @return ロケール
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * ユーザー情報設定
	 * @param user User情報
	 * @return true: OK, false: Errorの場合 保存時にエラーが発生した場合はfalseを返す
	 */
	public boolean setUser(User user) {
		boolean rtn = false;
		if (user == null) {
			return rtn;
		}

		// IDがあればログイン済みとする
		isLogin = StringUtils.isNotEmpty(user.id);

		// The fields change before the write, so the getters return the new values even when the
		// save below fails or is skipped and false is returned.
		id	= user.id;
		name = user.name;
		birthday = user.birthday;
		gender = user.gender;
		locale = user.locale;

		LogUtil.d(TAG, "setUser() USER: "+id + ": " + name + ": " + birthday);

		if(prefUserData != null ){
			SharedPreferences.Editor editor = prefUserData.edit();

			editor.putString(PREF_KEY_ISLOGIN, String.valueOf(isLogin));
			editor.putString(PREF_KEY_ID, id);
			editor.putString(PREF_KEY_NAME, name);
			editor.putString(PREF_KEY_BIRTHDAY, birthday);
			editor.putString(PREF_KEY_GENDER, gender);
			editor.putString(PREF_KEY_LOCALE, locale);

			// commit writes synchronously and reports whether the save succeeded; that result
			// becomes the return value.
			rtn = editor.commit();
		}
		return rtn;
	}

	/**
	 * ユーザーアイコンを取得
	 * 現在は常に nullを返す
	 */
	public void getUserIcon(final String ameUserId, final UserIconCallback callback) {
		// The callback is invoked at once on the calling thread with a null bitmap, so it must not
		// be null.
		callback.userIcon(null);
	}

	/**
	 * Receives the user icon, which may be null.
	 */
	public static interface UserIconCallback {
		public void userIcon(Bitmap icon);
	}
}
