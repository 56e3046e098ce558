/*
 * Saves the four user values from setUserTag in a private SharedPreferences file and reads them
 * back by key, returning an empty string when the store has not been opened or the key is missing.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class GpNotiUserPreference {
	private static final String PREF_NAME = "jp.melvoza.game.android.ahg.gpnoti.GpNotiApi.user-preferences";
	private static final int PREF_MODE = Context.MODE_PRIVATE;

	public static final String PREF_KEY_ASUSERID = "asUserId";
	public static final String PREF_KEY_BIRTHDAY = "birthday";
	public static final String PREF_KEY_GENDER = "gender";
	public static final String PREF_KEY_LOCALE = "locale";
	
	/**
	 * Static, so each instance's initSharedPreferences replaces the one store that all instances
	 * share.
	 */
	private static SharedPreferences prefUserData;
	
	protected void initSharedPreferences(Context context){
		prefUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
	}

	protected void saveUserPreference(String asUserId, String birthday, String gender, String locale){
		if(prefUserData != null){
	        SharedPreferences.Editor editor = prefUserData.edit();
	        editor.putString(PREF_KEY_ASUSERID, asUserId);
	        editor.putString(PREF_KEY_BIRTHDAY, birthday);
	        editor.putString(PREF_KEY_GENDER, gender);
	        editor.putString(PREF_KEY_LOCALE, locale);
	        editor.apply();
		}
	}

    protected String getUserPreference(String prefKey){
    	return (prefUserData == null) ? "" : prefUserData.getString(prefKey, "");
    }
}
