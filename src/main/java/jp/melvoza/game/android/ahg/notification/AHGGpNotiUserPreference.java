/*
 * Keeps the last Parrot and game user ids tagged to GpNoti in a private SharedPreferences file
 * separate from AHGUserData's. Until initSharedPreferences has run, saving does nothing and
 * reading returns "".
 */
package jp.melvoza.game.android.ahg.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * GpNotiのユーザー情報をPreferenceに保持する
 *
 */
public class AHGGpNotiUserPreference {
    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.gpnoti.AHGGpNotiApi.user-preferences";
    private static final int PREF_MODE = Context.MODE_PRIVATE;
    public static final String PREF_KEY_GAMEUSERID = "gameUserId";
    public static final String PREF_KEY_PARROTUSERID = "parrotUserId";

    /**
     * The handle is static, so all instances share it, and initialising any instance replaces it
     * for every one.
     */
    private static SharedPreferences prefUserData;

    protected void initSharedPreferences(Context context) {
        prefUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
    }

    /**
     * ParrotUserIdとGameUserIdをユーザー情報として保存
     * @param parrotUserId
     * @param gameUserId
     */
    protected void saveUserPreference(String parrotUserId, String gameUserId) {
        if (null != prefUserData) {
            SharedPreferences.Editor editor = prefUserData.edit();
            editor.putString(PREF_KEY_PARROTUSERID, parrotUserId);
            editor.putString(PREF_KEY_GAMEUSERID, gameUserId);
            editor.apply();
        }
    }

    /**
     * 指定したKeyで保存されているユーザー情報を取得
     * @return
     */
    protected String getUserPreference(String prefKey) {
        // A key that was never saved also reads as "".
        return (null == prefUserData ? "" : prefUserData.getString(prefKey, ""));
    }

}
