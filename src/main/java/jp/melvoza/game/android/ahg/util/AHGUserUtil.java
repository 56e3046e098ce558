/*
 * Groups user helpers: checkLogin takes a Context and a LoginCheckCallBack, and logout also takes
 * a FragmentManager and a LogoutCallback; as declared here, neither callback interface has any
 * method for the helpers to call.
 */
package jp.melvoza.game.android.ahg.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * ユーザーユーティリティ
 */
public final class AHGUserUtil {

    /** tag */
    private static final String TAG = AHGUserUtil.class.getSimpleName();

    public interface LoginCheckCallBack {
    }

    public static void checkLogin(final Context context, final LoginCheckCallBack callback) {
    }

    public interface LogoutCallback {
    }

    public static void logout(final Context context, final FragmentManager fm,
            final LogoutCallback callback) {
    }
}
