/*
 * Saves and reads on/off flags for sound categories in one private preference file, keyed by the
 * public key strings. Whichever method runs first opens that file with its context and caches it
 * in a static field.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SoundEnableUtil {

	private static SharedPreferences soundEnablePref;
	private static String PREF_NAME = "jp.melvoza.game.android.ahg.util.soundenable";

	public static String KEY_BGM = "jp.melvoza.game.android.ahg.util.bgm";
	public static String KEY_SE = "jp.melvoza.game.android.ahg.util.se";
	public static String KEY_NOTI_SE = "jp.melvoza.game.android.ahg.util.notification";

	public static void setSoundEnable(final Context context, final boolean enable, final String key) {
		if (soundEnablePref == null)
			soundEnablePref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = soundEnablePref.edit();
		edit.putBoolean(key, enable);
		// commit writes to disk before returning, unlike apply.
		edit.commit();
	}
	
	public static boolean getSoundEnable(final Context context, final String key) {
		if (soundEnablePref == null)
			soundEnablePref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A key never set reads as enabled.
		return soundEnablePref.getBoolean(key, true);
	}

}
