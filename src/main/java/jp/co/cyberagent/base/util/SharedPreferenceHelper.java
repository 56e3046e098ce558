package jp.co.cyberagent.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * One preference file; objects are kept as JSON.
 */
public class SharedPreferenceHelper {
    private final SharedPreferences mPreferences;

    protected SharedPreferenceHelper(Context context, String name, int mode) {
        mPreferences = context.getSharedPreferences(name, mode);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putObject(String key, Object value) {
        putString(key, JsonUtil.toJson(value));
    }

    /**
     * Null when nothing is stored under the key or the stored text does not parse.
     */
    public <T> T getObject(String key, Class<T> type) {
        try {
            return JsonUtil.toObject(getString(key, null), type);
        } catch (IOException e) {
            return null;
        }
    }
}
