/*
 * Returns the value of one named cookie for a URL by reading the WebView CookieManager's cookie
 * string for that URL and scanning its name=value pairs, with an empty string as the fallback.
 */
package jp.melvoza.game.android.ahg.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * クッキー取得用ユーティリティクラス。
 */
public class CookieUtil {

    /**
     * クッキー取得。
     * @param cookieName 取得するクッキー名
     * @param url クッキーを取得するURL
     * @return クッキー値。見つからない場合は空文字
     */
    public static String getCookie(String cookieName, String url) {
        String ret = "";
        // cookieNameが空であれば無条件にリターン
        if (TextUtils.isEmpty(cookieName)) {
            return ret;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        // cookieが存在しない場合は無条件にリターン
        if (TextUtils.isEmpty(cookieStr)) {
            return ret;
        }
        // Pairs are separated by ';' and names are trimmed, so for "a=1; b=x=y" and name "b" the
        // loop matches the second pair and returns "x=y".
        String[] cookies = cookieStr.split(";");
        for (String cookie : cookies) {
            // 値に含まれる "=" は分割しない
            String[] pair = cookie.split("=", 2);
            String name = pair[0].trim();
            if (cookieName.equals(name)) {
                // Matching is case-sensitive and stops at the first hit; a bare name with no '='
                // gives an empty value.
                ret = pair.length > 1 ? pair[1].trim() : "";
                break;
            }
        }
        return ret;
    }

	private CookieUtil() {

	}

}
