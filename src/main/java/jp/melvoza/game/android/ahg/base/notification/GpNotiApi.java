/*
 * Wraps the GpNoti singleton for push tagging and registration. initialize opens two preference
 * stores, configures GpNoti with the game credentials and an environment picked by the debug flag,
 * and marks itself initialized only when a game code is set. User ID, tags and events pass through
 * to GpNoti, and setUserTag also saves the four user values locally. delaySetFirstTag polls on a
 * Handler until GpNoti reports the user ID set, then records last boot and login and sends the
 * first tags. GCM registration runs on an AsyncTask and stores the ID together with the app
 * version code.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.model.Environment;

public class GpNotiApi {
	private static final String TAG = GpNotiApi.class.getSimpleName();
	/**
	 * Created when the class loads; the constructor is protected, so code outside the package and
	 * its subclasses reaches the object only through getInstance.
	 */
	private static final GpNotiApi instance = new GpNotiApi();
	private static final boolean isDebug = BaseConfig.isDebug();

	private boolean initialized = false;
	private GpNotiUserPreference userPreference;
	private GpNotiGCMPreference gcmPreference;
	private Context mContext;
	
	/**
	 * Arguments kept for the delayed runnable; they are replaced only when no delay is already
	 * pending.
	 */
	private String delayedAsUserId;
	private String delayedBirthday;
	private String delayedGender;
	private String delayedLocale;
	
	Handler mHandler;
	/**
	 * counter counts failed checks, isHandlerStarted blocks a second concurrent delay, and
	 * isExecuted stops further checks once the tags are sent.
	 */
	int counter = 0;
	boolean isHandlerStarted = false;
	boolean isExecuted = false;
	
	protected GpNotiApi() {
	}
	
	public static GpNotiApi getInstance() {
		return instance;
	}
	
	public void initialize(Context context) {
		LogUtil.d(TAG, "initialize()");
		mContext = context;
		userPreference = new GpNotiUserPreference();
		userPreference.initSharedPreferences(context);
		
		gcmPreference = new GpNotiGCMPreference();
		gcmPreference.initSharedPreferences(context);
		
		// With an empty game code GpNoti is not set up and initialized stays false, but both
		// preference stores above are already open, so local reads and registration still work.
		if (!"".equals(GameSetting.GP_NOTI_GAME_CODE)) {
			GpNoti.getInstance().initialize(context,
											GamePlatformSetting.GP_NOTI_API_URL,
											GameSetting.GP_NOTI_GAME_CODE,
											GameSetting.GP_NOTI_GAME_KEY,
											GameSetting.GP_NOTI_GAME_SECRET,
											isDebug ? Environment.development : Environment.production,
											isDebug);
			setUserAgent(Util.getUserAgent());
			initialized = true;
		} else {
			LogUtil.e(TAG, "initialize(): GameCode is not set.");
		}
	}
	
	public void destroy() {
		LogUtil.d(TAG, "destroy() Executed!!!");
		// After this, getUserPreference and getRegistrationId return empty strings, and
		// registerInBackground and setRegisterClient return at once.
		initialized = false;
		userPreference = null;
		gcmPreference = null;
		mContext = null;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * アプリ起動時にUserAgent文字列を設定する
	 * @param userAgent
	 */
	public void setUserAgent(String userAgent) {
		GpNoti.getInstance().setUserAgent(userAgent);
	}
	
	/**
	 * PUSH送信する場合、対象ユーザのユーザIDを指定します。
	 * @param userId
	 */
	public void setUserId(String userId) {
		LogUtil.d(TAG, "setUserId() : userId = " + userId);
		GpNoti.getInstance().setUserId(userId);
	}
	
	/**
	 * 初回起動時に呼ばれます。
	 */
	public void firstBootProcess() {
		LogUtil.d(TAG, "firstBootProcess()");
		GpNoti.getInstance().trackEvent("Launch Android");
	}
	
	/**
	 * ユーザ情報をセットします。
	 * 
	 * @param asUserId
	 * @param birthday
	 * @param gender
	 * @param locale
	 */
	public void setUserTag(String asUserId, String birthday, String gender, String locale) {
		LogUtil.d(TAG, "setUserTag()");
		System.gc();
		// Only OutOfMemoryError from the tag calls is caught and reported as non-fatal; the local
		// save below still runs.
		try {
			GpNoti.getInstance().setTag("ASUSERID", asUserId);
			GpNoti.getInstance().setTag("BIRTHDAY", birthday);
			GpNoti.getInstance().setTag("GENDER", gender);
			GpNoti.getInstance().setTag("LOCALE", locale);
		} catch (OutOfMemoryError e) {
			CrashReportManager.sendLogNonFatalException(e);
		}
		// Null before initialize and after destroy.
		if(userPreference != null) {
			userPreference.saveUserPreference(asUserId, birthday, gender, locale);
		}
	}
	
	/*
	 * ユーザIDがセットされているかを1秒後から500ms間隔で最大3回確認し、
	 * セット済みであれば初回のタグとイベントを送信する。
	 */
	public void delaySetFirstTag(String asUserId, String birthday, String gender, String locale) {
		// A call made while a delay is pending is ignored, along with its arguments.
		if(isHandlerStarted == false) {
			isHandlerStarted = true;
			isExecuted = false;
			counter = 0;
			
			LogUtil.d(TAG, "delaySetFirstTag()");
			delayedAsUserId = asUserId;
			delayedBirthday = birthday;
			delayedGender = gender;
			delayedLocale = locale;
			
			// new Handler() binds to the calling thread's Looper, so the caller needs a Looper and
			// the runnable runs on that thread.
			mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					LogUtil.d(TAG, "mHandler.postDelayed() run()");
					// Checks run at 1000, 1500 and 2000 ms. The run at 2500 ms finds counter at 3
					// and only clears the handler and isHandlerStarted.
					if(isExecuted == false && counter < 3) {
						// After a successful send no further run is posted, so isHandlerStarted
						// stays true and later calls are ignored.
						if(GpNoti.getInstance().isSetUserId(delayedAsUserId)) {
							GpNotiSendEvent.lastBoot(mContext); // 最終起動日時を設定する
							GpNotiSendEvent.lastLogin(mContext); // 最終ログイン日時を設定する
							firstBootProcess();
							setUserTag(delayedAsUserId, delayedBirthday, delayedGender, delayedLocale);
							isExecuted = true;
						} else {
							mHandler.postDelayed(this, 500);
							counter++;
						}
					} else {
						// removeCallbacks drops any queued copy, and resetting isHandlerStarted
						// lets a later call start a new cycle with new arguments.
						if(mHandler != null) {
							mHandler.removeCallbacks(this);
							mHandler = null;
							isHandlerStarted = false;
						}
					}
				}
			}, 1000L);
		}
	}
	
	/**
	 * SharedPreferencesをゲット
	 * 
	 * @param prefKey
	 * @return
	 */
	public String getUserPreference(String prefKey) {
		// An empty string means either no store or an unset key.
		return (userPreference == null) ? "" : userPreference.getUserPreference(prefKey);
	}
	
	/**
	 * GCMへの登録IDを返す
	 * 
	 * @return
	 */
	public String getRegistrationId() {
		if (gcmPreference == null) {
			LogUtil.e(TAG, "AHG@ debug GpNotiApi getRegistrationId gcmPreference is null");
			return "";
		}
		// Empty when no ID is stored or it was stored under a different version code, which tells
		// the caller to register again.
		return gcmPreference.getRegistrationId(BaseConfig.getVersionCode(mContext));
	}
	
	public void registerInBackground() {
		if (gcmPreference == null) {
			LogUtil.e(TAG, "AHG@ debug GpNotiApi registerInBackground gcmPreference is null");
			return;
		}
		// register blocks on the network, so it runs off the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
					String regID = gcm.register(GameSetting.GOOGLE_SENDER_ID);

					// The ID is sent to GpNoti only when a game code is configured, but it is
					// stored locally in either case.
					if(TextUtils.isEmpty(GameSetting.GP_NOTI_GAME_CODE) == false) {
						GpNoti.getInstance().registerClient(regID);
					}
					
					// Persist the regID - no need to register again.
					GpNotiGCMPreference.storeRegistrationId(regID, BaseConfig.getVersionCode(mContext));

					} catch (IOException ex) {
						ex.printStackTrace();
						// storeRegistrationId returns early for a version of 0, so this call
						// leaves any ID stored earlier unchanged.
						GpNotiGCMPreference.storeRegistrationId("", 0);
					}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute(null, null, null);
	}

	/**
	 * 取得したregistrationIdを設定する
	 * 
	 * @param regID
	 */
	public void setRegisterClient(String regID){
		// gcmPreference serves only as a sign that initialize has run and destroy has not.
		if (gcmPreference == null) {
			return;
		}
		
		GpNoti.getInstance().registerClient(regID);
	}

}
