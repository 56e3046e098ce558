package jp.melvoza.game.android.ahg.base.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * Cookieのユーティリティ
 */
public class CookieUtil {


    // ------------------------------------------------------
    // コンストラクター
    // ------------------------------------------------------


    /**
     * Cookie利用不可
     * ※ユーティリティ用クラスのためコンストラクターの利用不可
     */
    private CookieUtil(){
        // nop
    }


    // ------------------------------------------------------
    // public
    // ------------------------------------------------------


    /**
     * URLに紐づくCookieから指定のCookieを取得する
     *
     * @param key       指定のキー値
     * @param url       Cookieが紐づいたURL
     * @return          キーに紐づくCookieの値
     */
    public static String getCookie(final String key, final String url) {

        // Returns "" when the key is empty, no cookie is stored for the URL, or no entry has that
        // name.
        String ret = "";

        // A null or empty key returns "" without reading CookieManager.
        if (!TextUtils.isEmpty(key)) {

            CookieManager cm = CookieManager.getInstance();
            String cookieStr = cm.getCookie(url);

            if (!TextUtils.isEmpty(cookieStr)) {
                String[] cookies = cookieStr.split(";");
                for (String cookie : cookies) {
                    // Split at the first "=" only, so a value may hold "=" (e.g. padded base64).
                    // An entry such as "a=" gives an empty value.
                    String[] pair = cookie.split("=", 2);
                    if (pair != null && pair.length >= 2) {
                        String name = pair[0].trim();
                        // The first entry whose trimmed name matches wins, and later duplicates
                        // are ignored.
                        if (key.equals(name)) {
                            ret= pair[1].trim();
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

}
