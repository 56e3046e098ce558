/*
 * Formats a Date as an ISO 8601 style timestamp with milliseconds and a colon-separated UTC
 * offset, using the default time zone.
 */
package jp.co.cyberagent.base.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日付{@link Date} を {@link String} に変換する
 *
 */
public final class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String TIMEZONE_PATTERN = "Z";
    private static final String TIMEZONE_SEPARATE_COLON = ":";
    private static final int COLON_INDEX = 3;

    
    @NonNull
    public static String format(@NonNull Date date) {
        // A Z pattern gives an RFC 822 offset such as +0900, which has no colon, so the split
        // branch below handles that form.
        String timeZone = new SimpleDateFormat(TIMEZONE_PATTERN).format(date);
        String value;
        if (timeZone.indexOf(TIMEZONE_SEPARATE_COLON) != -1) {
            value = TextUtils.concat(new SimpleDateFormat(PATTERN).format(date), timeZone).toString();
        } else {
            // Splits the sign and hours from the minutes: +0900 becomes +09 and 00, joined as
            // +09:00; -0530 becomes -05:30.
            String offsetHours = timeZone.substring(0, COLON_INDEX);
            String offsetMinutes = timeZone.substring(COLON_INDEX);
            value = TextUtils.concat(new SimpleDateFormat(PATTERN).format(date), offsetHours, TIMEZONE_SEPARATE_COLON, offsetMinutes).toString();
        }
        return value;
    }

}
