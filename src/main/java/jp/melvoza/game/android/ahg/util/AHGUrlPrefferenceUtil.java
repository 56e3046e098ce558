/*
 * Keeps one URL, the one for the logged-in state, in a private SharedPreferences file and reads it
 * back. The setter and getter meet only through that file name and the single key, and a value
 * that was never set reads the same as a cleared one: an empty string.
 */
package jp.melvoza.game.android.ahg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * AHGURLユーティリティ
 *
 * @note
 * URLを保持するためのPreferenceを管理するためだけのUtility
 */
public class AHGUrlPrefferenceUtil {
    /** TAG */
    private static final String TAG = AHGUrlPrefferenceUtil.class.getSimpleName();

    /**
     * コンストラクタ
     */
    private AHGUrlPrefferenceUtil() {
        // do nothing
    }

    /** データの保存に使用する Preferences のキー の定義*/
    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.data.AHGUrlPrefferenceUtil.url-data";
    /** ログイン状態でのURLを保持するためのキー*/
    private static final String PREF_KEY_URL_WITH_LOGIN = "urlWithLogin";

    /**
     * GetPreferenceCache
     *
     * @param context
     *            Context
     */
    private static SharedPreferences getPreferences(@NonNull final Context context) {
        // Context.getSharedPreferences returns the same cached instance for the same name, so
        // calling this on every access does not reread the file.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * ログイン状態でのURLをを設定する。
     *
     * @param url URL
     * @param context Context
     */
    public static void setUrlWithLogin(@NonNull final Context context,
                                     @NonNull final String url) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // TextUtils.isEmpty is true for null as well as "", so a null URL is stored as an empty
        // string, and the getter's "" default then covers the never-set case too.
        editor.putString(PREF_KEY_URL_WITH_LOGIN, TextUtils.isEmpty(url) ? "" : url);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getUrlWithLogin call right after this already sees the new value.
        editor.apply();
    }

    /**
     * ログイン状態でのURLを取得する
     *
     * @return
     * 保存されているログイン状態でのURLを返す
     * 保存されていない場合ブランク(空文字)を返す。Nullや例外は返さない
     * @param context Context
     */
    public static String getUrlWithLogin(@NonNull final Context context) {
        return getPreferences(context).getString(PREF_KEY_URL_WITH_LOGIN, "");
    }

}
