/*
 * Singleton that wraps the GpNoti push client for this game. initialize prepares local preference
 * storage, configures GpNoti when a game code is set, and passes the user agent. registDevice
 * restores a saved user id into GpNoti before registering with the GCM sender id. delaySetFirstTag
 * polls on a Handler until GpNoti reports the user id is set. It then sends the lastBoot and
 * lastLogin events with the context stored by setContextForSendEvent, followed by the launch event
 * and the user tags. setUserTag also saves those tags locally.
 */
package jp.melvoza.game.android.ahg.notification;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;

import jp.melvoza.game.android.ahg.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.setting.GameSetting;
import jp.melvoza.game.android.ahg.util.LogUtil;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.model.Environment;

public class GpNotiApi {

	public static final GpNotiApi getInstance() {
		return instance;
	}

	private static final GpNotiApi instance = new GpNotiApi();
	/**
	 * Chooses the development or production GpNoti environment and the client's debug flag.
	 */
	private static final boolean isDebug = Config.IS_DEBUG;
	private GpNotiUserPreference userPreference;
	/**
	 * Set only at the end of initialize, even when no game code is configured.
	 */
	private boolean initialized = false;
	//ログイン情報保存
	private String delayedAsUserId;
	private String delayedBirthday;
	private String delayedGender;
	private String delayedLocale;
	//ユーザーIDがセットされているかどうかチェックしてからUserTag周りの処理を行うため
	//遅延処理を挟むタイミングが必要

	Handler mHandler;
	/**
	 * Shared with the polling Runnable and not private, so other classes in the package can change
	 * the count.
	 */
	int counter = 0;
	boolean isExecuted = false;

	//sendEventContext:GpNotiSendEventでのイベント送信に使用
	private Context sendEventContext;

	private GpNotiApi() {

	}

	public void initialize(Context context) {
	    LogUtil.d("AHG@ debug GpNotiApi initialize()");
		// Every call replaces the preference object, so state held by a previous instance is not
		// carried over.
		userPreference = new GpNotiUserPreference();
		// ユーザ情報保存用のSharedPreferencesを初期化
		userPreference.initSharedPreferences(context);

		// ゲームコードがある場合
		if (!"".equals(GameSetting.GP_NOTI_GAME_CODE)) {
			// ゲームコード、ゲームキー、シークレットを設定
			GpNoti.getInstance().initialize(context, GamePlatformSetting.GP_NOTI_API_URL
					, GameSetting.GP_NOTI_GAME_CODE, GameSetting.GP_NOTI_GAME_KEY, GameSetting.GP_NOTI_GAME_SECRET
					, isDebug ? Environment.development : Environment.production, isDebug);
		}
		else {
			LogUtil.d("AHG@ debug GpNotiApi initialize(): GameCode is not set.");
		}

		// UA
		setUserAgent(Solvoria.getUserAgent());
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setUserAgent(String userAgent) {
		// UA情報をセット
		GpNoti.getInstance().setUserAgent(userAgent);
	}

	/**
	 * The user id saved by setUserTag is put back into GpNoti only when GpNoti has none. The
	 * device is registered either way.
	 */
	public void registDevice() {
	    LogUtil.d("AHG@ debug GpNotiApi registDevice()");
	    // GpNotiにUserIDがセットされていない場合
        if (TextUtils.isEmpty(GpNoti.getInstance().getUserId())) {
            // すでにUserIDが保存されている場合
            if (!"".equals(getUserPreference("asUserId")) ) {
                // UserIDをセット
                setUserId(getUserPreference("asUserId"));
                LogUtil.d("AHG@ debug GpNotiApi registDevice() : UserID is setted.");
            }
            // UserIDが保存されていない場合
            else {
                LogUtil.d("AHG@ debug GpNotiApi registDevice() : UserID is not set.");
            }
        }
		// GCM Sender ID を指定
		GpNoti.getInstance().register(GameSetting.GOOGLE_SENDER_ID);

	}

	public void setUserId(String userId) {
	    LogUtil.d("AHG@ debug GpNotiApi setUserId()");
		GpNoti.getInstance().setUserId(userId);

	}

	public void firstBootProcess() {
	    LogUtil.d("AHG@ debug GpNotiApi firstBootProcess()");
		//ゲームインストールイベント(firstBootタグ付けに必要)
		GpNoti.getInstance().trackEvent("Launch Android");
	}

	public void setUserTag(String asUserId, String birthday, String gender, String locale) {
	    LogUtil.d("AHG@ debug GpNotiApi setUserTag()");
		// Each tag is sent with its own setTag call. The local save below happens only after
		// initialize has created userPreference.
		GpNoti.getInstance().setTag("ASUSERID", asUserId);
		GpNoti.getInstance().setTag("BIRTHDAY", birthday);
		GpNoti.getInstance().setTag("GENDER", gender);
		GpNoti.getInstance().setTag("LOCALE", locale);
		//ユーザ情報保存
        if (userPreference != null) {
            userPreference.saveUserPreference(asUserId, birthday, gender, locale);
        }
	}

	/**
	 * This must be called on a thread with a Looper, because new Handler() binds to the current
	 * thread. isExecuted is never reset, so after a success later calls only store the values;
	 * each call starts its count again. Checks run at 500, 1000, 1500, 2000 and 2500 ms. The run
	 * at 3000 ms stops without checking.
	 */
	public void delaySetFirstTag(String asUserId, String birthday, String gender, String locale) {
	    LogUtil.d("AHG@ debug GpNotiApi delaySetFirstTag()");
		delayedAsUserId = asUserId;
		delayedBirthday = birthday;
		delayedGender = gender;
		delayedLocale = locale;
		counter = 0;
		// 遅延処理
		mHandler = new Handler();
		// 500ms毎に最大5回、ユーザIDがセットされたかチェックする
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// 5回チェックする前に処理が行われた場合は終了
				if (isExecuted == false) {
					if(counter < 5) {
						// UserIDがセットされた場合かつ一度も実行していない場合
						if (GpNoti.getInstance().isSetUserId(delayedAsUserId)) {
							//前回起動イベント(lastBootタグ付けに必要)
							GpNotiSendEvent.lastBoot(sendEventContext);
							//ログイン計測イベント(lastLoginタグ付けに必要)
							GpNotiSendEvent.lastLogin(sendEventContext);
							// 初回起動時のみ必要な処理を実行
							// (firstBootのタグ付け)
							firstBootProcess();
							// ユーザタグをサーバに格納
							setUserTag(delayedAsUserId, delayedBirthday, delayedGender, delayedLocale);
							isExecuted = true;
						}
						else {
							//再度呼び出し
							mHandler.postDelayed(this, 500L);
							counter++;
						}
					}

				}

			}
		}, 500L);
	}

	public String getUserPreference(String prefKey) {
        // Returns "" before initialize has run, which makes registDevice treat the user id as not
        // saved.
        return userPreference == null ? "" : userPreference.getUserPreference(prefKey);
    }

    public void setContextForSendEvent(Context context) {
        // The singleton keeps this reference for the life of the process. The polling Runnable
        // passes it to the lastBoot and lastLogin events, and it is null if this was never called.
        sendEventContext = context;
    }

}
