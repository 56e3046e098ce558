/*
 * Typed readers over a ResourceBundle, all funnelled through the three-argument getString, so a
 * missing key never throws and instead yields the caller's default or an empty string. getBoolean
 * and getInt parse that string with fallbacks, getList and getListSplitComma cut it on spaces or
 * commas, and getMap builds ordered pairs from getList's output. The methods are static and keep
 * no state.
 */
package jp.melvoza.game.android.ahg.base.setting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

abstract class BaseSetting {
    protected static final String getString(String key, ResourceBundle bundle,
            String defaultValue) {
        // A null or empty default becomes "", so this method does not return null.
        if (StringUtils.isEmpty(defaultValue)) {
            defaultValue = "";
        }
        String val;
        try {
            // Surrounding whitespace is trimmed, and a key that is present with a blank value
            // yields "" here, not the default.
            val = bundle.getString(key).trim();
        }
        catch (MissingResourceException e) {
            val = defaultValue;
        }
        if (val == null) {
            val = defaultValue;
        }

        return val;
    }

    protected static final String getString(String key, ResourceBundle bundle) {
        return getString(key, bundle, "");
    }

    protected static final boolean getBoolean(String key, ResourceBundle bundle,
            Boolean defaultValue) {
        // A missing key and a blank value both arrive as "", so either one falls back to the
        // default.
        String val = getString(key, bundle);
        if (StringUtils.isEmpty(val)) {
            val = String.valueOf(defaultValue);
        }
        // parseBoolean ignores letter case and treats anything but "true" as false: "TRUE" gives
        // true, "yes" gives false, and a null default becomes the text "null" and so false.
        return Boolean.parseBoolean(val);
    }

    protected static final boolean getBoolean(String key, ResourceBundle bundle) {
        return getBoolean(key, bundle, false);
    }

    protected static final int getInt(String key, ResourceBundle bundle, int defaultValue) {
        String val = getString(key, bundle);
        int result = defaultValue;
        try {
            // Any parse failure leaves the default in place, including "" from a missing key or
            // "1.5"; a value of " 12 " still parses because getString trimmed it.
            result = Integer.parseInt(val);
        }
        catch (Exception e) {
            // do nothing.
        }
        return result;
    }

    protected static final int getInt(String key, ResourceBundle bundle) {
        return getInt(key, bundle, 0);
    }

    protected static final List<String> getList(String key, ResourceBundle bundle) {
        String list = getString(key, bundle);
        List<String> result = new ArrayList<String>();
        // Splitting on a single space leaves empty pieces where spaces repeat, so "a  b" gives
        // "a", "", "b"; the empty check drops the middle one.
        for( String value : list.split(" ") ) {
            value = value.trim();
            if( !TextUtils.isEmpty(value) ) {
                result.add(value);
            }
        }

        return result;
    }

    /**
     * カンマで区切られたリストを取得します。
     */
    protected static final List<String> getListSplitComma(String key, ResourceBundle bundle) {
        String list = getString(key, bundle);
        List<String> result = new ArrayList<String>();
        // Pieces are trimmed before the check, so " a, b ,," gives just "a" and "b".
        for( String value : list.split(",") ) {
            value = value.trim();
            if( !TextUtils.isEmpty(value) ) {
                result.add(value);
            }
        }

        return result;
    }

    protected static final LinkedHashMap<String, String> getMap(String key, ResourceBundle bundle) {
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();

        List<String> list = getList(key, bundle);
        for (String entry : list) {
            // Each entry needs a colon: "x:y:z" maps x to y and loses z, and a repeated key keeps
            // its first position but takes the last value.
            String[] pair = entry.split(":");
            result.put(pair[0], pair[1]);
        }

        return result;
    }
}
