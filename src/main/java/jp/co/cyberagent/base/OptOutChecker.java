package jp.co.cyberagent.base;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The Google advertising id and the user's limit-ad-tracking choice, read through Play services
 * when the app ships them; without them there is no id and no opt-out. It blocks, so it runs off
 * the main thread.
 */
final class OptOutChecker {
    private OptOutChecker() {
    }

    static String getAdvertisingId(Context context) {
        Object info = advertisingIdInfo(context);
        return info == null ? null : (String) call(info, "getId");
    }

    static boolean isOptedOut(Context context) {
        Object info = advertisingIdInfo(context);
        return info != null && Boolean.TRUE.equals(call(info, "isLimitAdTrackingEnabled"));
    }

    private static Object advertisingIdInfo(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object call(Object target, String name) {
        try {
            Method method = target.getClass().getMethod(name);
            return method.invoke(target);
        } catch (Exception e) {
            return null;
        }
    }
}
