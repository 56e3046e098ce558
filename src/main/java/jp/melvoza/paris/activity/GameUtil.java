/*
 * Builds and opens a support-inquiry email. sendSupportMail reads the message template from a
 * string resource. It fills the placeholders with the app version, device name, OS version and the
 * stored game user ID. It then passes the address, subject and filled body to Util.startMailer. An
 * empty template starts no mail.
 */
package jp.melvoza.paris.activity;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.data.AHGParrotUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.paris.R;

public class GameUtil {
    private static final String TAG = GameUtil.class.getSimpleName();

    /**
     * <pre>
     * メールを立ち上げ、宛先に問い合わせ専用アドレス、件名に問い合わせ件名、本文に問い合わせ専用本文を設定する
     * 本文中{@code appVersion}をアプリバージョンで置換
     * 本文中{@code device}を機種名で置換
     * 本文中{@code androidVersion}をOSのバージョンで置換
     * 本文中{@code gameUserId}を保持しているゲームユーザID（vid）で置換
     * </pre>
     */
    static void sendSupportMail(@NonNull Activity activity) {
        LogUtil.d(TAG, "PARIS@ sendSupportMail() START!!!");
        String message = activity.getString(R.string.inquiryMailMessage);
        // If the template resource is empty, nothing is substituted and no mail client is opened.
        if (!TextUtils.isEmpty(message)) {
            AHGParrotUser parrotUser = AHGUserData.getAHGParrotUser(activity.getApplicationContext());
            message = message.replace("{{$appVersion}}", AHGConfig.getVersionName(activity.getApplicationContext()));
            message = message.replace("{{$device}}", Util.getDevice());
            message = message.replace("{{$androidVersion}}", Util.getOs());
            // String.replace swaps every occurrence, so a placeholder repeated in the template is
            // filled each time, and a placeholder missing from the template causes no change.
            message = message.replace("{{$gameUserId}}", parrotUser.gameUserId);

            Util.startMailer(activity,
                    activity.getString(R.string.inquiryMailAddress),
                    activity.getString(R.string.inquiryMailSubject),
                    message,
                    null, "");
        }
    }
}
