/*
 * Static wrapper that links the saved Parrot login to the GpNoti push service. initialize starts
 * GpNotiApi and an AHGGpNotiUserPreference store only when a game code is configured.
 * setGpNotiUserId, isSetUserId and sendTagBirthday do nothing, or return false, until
 * isAHGInitialized holds, which needs both this class's flag and GpNotiApi's own state.
 * registerAndSetUserGpNoti reads the saved Parrot user; when it is logged in with both ids, it
 * first sets the user id and then sends the id tags and the last-boot and last-login events.
 * destroy clears the flag and the store and shuts down GpNotiApi.
 */
package jp.melvoza.game.android.ahg.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.notification.GpNotiApi;
import jp.melvoza.game.android.ahg.base.notification.GpNotiSendEvent;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.data.AHGParrotUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.common.gpnoti.GpNoti;

public class AHGGpNotiApi {
    public static final String TAG = AHGGpNotiApi.class.getSimpleName();
    /**
     * Set only when GameSetting.GP_NOTI_GAME_CODE is non-empty; without a game code it stays false
     * and the gated calls do nothing.
     */
    private static boolean initialized = false;

    private static AHGGpNotiUserPreference userPreference;

    private AHGGpNotiApi() {
    }

    public static boolean isAHGInitialized() {
        return (initialized && GpNotiApi.getInstance().isInitialized());
    }

    public static void initialize(@NonNull Context context) {
        LogUtil.d(TAG, "initialize() GameSetting.GP_NOTI_GAME_CODE = " + GameSetting.GP_NOTI_GAME_CODE);
        if (!TextUtils.isEmpty(GameSetting.GP_NOTI_GAME_CODE)) {
            // A repeated initialize skips setup when both flags already hold, so the existing
            // preference store is kept; the flag is still set either way.
            if (!isAHGInitialized()) {
                GpNotiApi.getInstance().initialize(context);
                userPreference = new AHGGpNotiUserPreference();
                userPreference.initSharedPreferences(context);
            }
            initialized = true;
        }
    }

    public static void destroy() {
        initialized = false;
        // After this, getUserPreference returns "" and setParrotUserTag skips saving until
        // initialize runs again.
        userPreference = null;
        GpNotiApi.getInstance().destroy();
    }

    /**
     * ログイン判定をしてGPNOTIにSETUSERIDする
     * @param context
     */
    public static void registerAndSetUserGpNoti(Context context){
        AHGParrotUser parrotUser = AHGUserData.getAHGParrotUser(context);
        LogUtil.d(TAG, "sendGpNotiOnPageFinished() START!!!");
        // The checks go in order: not logged in, then either id empty. Each failed check only
        // logs, and registration and sending happen only when both pass.
        if (!parrotUser.isLogin) {
            LogUtil.d(TAG, "sendGpNotiOnPageFinished() : Not Login!!");
        } else if (TextUtils.isEmpty(parrotUser.parrotUserId) || TextUtils.isEmpty(parrotUser.gameUserId)){
            LogUtil.d(TAG, "sendGpNotiOnPageFinished() : ParrotUserId or GameUserId is Empty.");
        } else {
            registerGpNotiUser(parrotUser.parrotUserId);
            sendGpNotiUser(context,parrotUser.parrotUserId,parrotUser.gameUserId);
        }
    }

    /**
     * ParrotUserIdをGpNotiにSETUSER。
     * @param parrotUserId
     */
    public static void registerGpNotiUser(String parrotUserId) {
        if (!TextUtils.isEmpty(parrotUserId)){
            // The id is set first; if GpNoti still does not report it as set, the client is
            // registered again with the current registration id.
            setGpNotiUserId(parrotUserId);
            if(!isSetUserId(parrotUserId)){
                LogUtil.d(TAG, "registerGpNotiUser()");
                // ユーザID未設定の場合はクライアント登録し直す
                GpNotiApi.getInstance().setRegisterClient(GpNotiApi.getInstance().getRegistrationId());
            }
        }
    }

    /**
     * ユーザID設定済の場合にタグとイベントを送信する
     */
    public static void sendGpNotiUser(Context context,String parrotUserId,String gameUserId) {
        LogUtil.d(TAG, "sendGpNotiUser() START!!!");
        if (TextUtils.isEmpty(parrotUserId) || TextUtils.isEmpty(gameUserId)) {
            LogUtil.d(TAG, "sendGpNotiUser() : ParrotUserId or GameUserId is Empty.");
        } else {
            setGpNotiUserId(parrotUserId);
            // Tags and events go out only once GpNoti reports this id as set; otherwise nothing
            // more happens.
            if(isSetUserId(parrotUserId)){
                LogUtil.d(TAG, "sendGpNotiUser() : Execute!!! 'setParrotUserTag()', 'GpNotiSendEvent.lastBoot()', 'GpNotiSendEvent.lastLogin()' ");
                setParrotUserTag(parrotUserId, gameUserId);
                GpNotiSendEvent.lastBoot(context);
                GpNotiSendEvent.lastLogin(context);
            }
        }
    }

    /**
     * setUserId()でParrotUserIDをセットする
     * @param parrotUserId
     */
    public static void setGpNotiUserId(String parrotUserId){
        if (!TextUtils.isEmpty(parrotUserId) && isAHGInitialized()) {
            GpNotiApi.getInstance().setUserId(parrotUserId);
        }
    }

    /**
     * ユーザID設定済か判定する
     * @param parrotUserId
     * @return true:ユーザID設定済、false:未設定
     */
    public static boolean isSetUserId(String parrotUserId){
        return (isAHGInitialized() && GpNoti.getInstance().isSetUserId(parrotUserId));
    }

    /**
     * 誕生日のタグを送信
     * @param birthday
     */
    public static void sendTagBirthday(String birthday) {
        if (isAHGInitialized()) {
            if (TextUtils.isEmpty(birthday)) {
                LogUtil.d(TAG, "sendTagBirthday() : birthday is empty!!!!");
            } else {
                // Expects year-month-day, so "1990-04-15" becomes "04/15/1990". Fewer than three
                // parts, such as "1990-04", is logged and dropped; extra parts after the day are
                // ignored, and the parts are not checked as numbers.
                String[] array = birthday.split("-");
                if(array.length < 3) {
                    LogUtil.d(TAG, "sendTagBirthday() : birthday is incorrect!!!!");
                } else {
                    String year = array[0];
                    String month = array[1];
                    String day = array[2];
                    String sendBirthday = month + "/" + day + "/" + year;
                    GpNoti.getInstance().setTag("BIRTHDAY", sendBirthday);
                }
            }
        }
    }

    public static void setParrotUserTag(String parrotUserId, String gameUserId) {
        LogUtil.d(TAG, "setUserTag()");
        // A garbage collection is requested before the tags are set, and an OutOfMemoryError from
        // setTag is reported as non-fatal instead of crashing. The ids are saved afterwards in
        // either case, and this method does not check isAHGInitialized.
        System.gc();
        try {
            GpNoti.getInstance().setTag("PARROTUSERID", parrotUserId);
            GpNoti.getInstance().setTag("GAMEUSERID", gameUserId);
        } catch (OutOfMemoryError e) {
            CrashReportManager.sendLogNonFatalException(e);
        }

        // ユーザー情報をPreferenceに保存
        if (null != userPreference) {
            userPreference.saveUserPreference(parrotUserId, gameUserId);
        }
    }

    public static String getUserPreference(String prefKey) {
        // Returns "" before initialize or after destroy. The keys that hold values are
        // AHGGpNotiUserPreference.PREF_KEY_PARROTUSERID and PREF_KEY_GAMEUSERID.
        return (null == userPreference ? "" : userPreference.getUserPreference(prefKey));
    }

    public static void firstBootProcess(){
        GpNotiApi.getInstance().firstBootProcess();
    }

}
