/*
 * Sets a cookie whose value ends in equals signs and checks that CookieUtil.getCookie returns the
 * whole value, not just the part before the first equals sign.
 */
package jp.melvoza.game.android.ahg.base.util;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieUtilTest {

    @Test
    public void valueKeepsItsEqualsSigns() {
        String url = "http://127.0.0.1:18080/";
        CookieManager.getInstance().setCookie(url, "gameAuthId=YWJjZA==");
        assertEquals("YWJjZA==", CookieUtil.getCookie("gameAuthId", url));
    }
}
