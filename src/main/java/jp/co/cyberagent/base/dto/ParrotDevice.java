package jp.co.cyberagent.base.dto;

import android.text.TextUtils;

/**
 * The device id and token Parrot issued to this install.
 */
public class ParrotDevice {
    public String id;
    public String token;

    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token);
    }
}
