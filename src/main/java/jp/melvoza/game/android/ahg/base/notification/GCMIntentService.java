/*
 * Turns incoming GCM push messages into a status-bar notification that opens
 * OpenNotificationActivity. onMessage passes the intent to a local DefaultReceiveHandler, whose
 * addNotification builds and posts the notification. The title and icon come from the app's label
 * and icon, and the text from the message extra, optionally with the player's name filled in. The
 * sound comes from a raw resource named in the aps JSON, with push_sound as a fallback. A
 * GrowthPush notification id and a url from the payload are copied onto the activity intent, and
 * getUrlExtra later reads and removes that url. Whether a sound is set depends on the notiSe flag
 * in sidebar.json and the user's notification SE setting.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.data.UserData;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.handler.DefaultReceiveHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class GCMIntentService.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = GCMIntentService.class.getSimpleName();

	/**
	 * Extra key shared by putUrlExtra and getUrlExtra, so the url written here can be read by the
	 * activity that opens.
	 */
	private static final String INTENT_KEY_URL_EXTRA = "jp.melvoza.game.android.ahg.gcm.intentKeyUrl";

	@Override
	protected void onDeleted(Context context, String registrationId) {
		GpNoti.getInstance().getLogger().warning("GCM Registration unregistered. onUnregistered registrationId : " + registrationId);
	}

	@Override
	public void onSendError(Context context) {
		LogUtil.e(TAG, "GCM Registration failed.");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		LogUtil.d(TAG, "GCM Message received.");

		showNotification(context, intent);
	}

	/**
	 * Show notification. <br>
	 * プッシュ通知を表示する。
	 * 
	 * @param context
	 *            the context
	 * @param intent
	 *            the intent
	 */
	private void showNotification(Context context, Intent intent) {

		// A new handler is made per message. showAlert is a no-op, so only the notification path
		// is used.
		DefaultReceiveHandler handler = new DefaultReceiveHandler() {
			@Override
			public void showAlert(Context context, Intent intent) {
				// nop.
			}

			@Override
			public void addNotification(Context context, Intent intent) {
				do {
					if (context == null) {
						break;
					}
					// With no extras there is no message to show, so the method returns without
					// posting anything.
					if (intent == null || intent.getExtras() == null) {
						break;
					}
					NotificationManager noteMng = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Bundle data = intent.getExtras();
					Notification noti = generateNotification(context, data);
					// The tag and id are fixed, so each new push replaces the previous
					// notification from this app instead of stacking.
					noteMng.notify("GpNoti" + context.getPackageName(), 1, noti);
				} while (false);
			}

			private Notification generateNotification(
                    final Context context, final Bundle data) {
				LogUtil.d(TAG, "generateNotification() START.");

				// If the package lookup fails, these defaults remain: icon 0 and an empty title
				// and ticker.
				int icon = 0;
				String ticker = "";
				try {
					// アプリケーションの名前を通知のタイトルに
					PackageManager pm = context.getPackageManager();
					ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),0);
					ticker = pm.getApplicationLabel(appInfo).toString();
					// アプリケーションのアイコン
					icon = appInfo.icon;
				} catch (PackageManager.NameNotFoundException | NullPointerException e) {
					CrashReportManager.sendLogNonFatalException(context, e);
				}
				// プッシュ通知メッセージ文言
				String msg = data.getString("message");
				// プッシュ通知サウンドファイル名
				String sound = getSoundFileName(data);

				Intent notificationIntent = new Intent(context, OpenNotificationActivity.class);

				//置換後メッセージが設定されていた場合は、メッセージを置換して新しいタイトルを作成
				if (data.containsKey("replaceMessage")) {
					// Example: with replaceMessage "Hi ame_nick_name" and a stored name "Player1",
					// msg becomes "Hi Player1". If the placeholder is absent or the name is empty,
					// msg keeps the plain message extra.
					String message = data.getString("replaceMessage");
					if (!TextUtils.isEmpty(message)
							&& message.contains("ame_nick_name")) {
						LogUtil.d(TAG, "generateNotification() replaceMessage : " + message);
						String name = UserData.getInstance(context).getName();
						//本人にName が存在すれば、名前を差し込む
						if ( !TextUtils.isEmpty(name) ) {
							msg = message.replace("ame_nick_name", name);
						}
					}
				}

				LogUtil.d(TAG, "generateNotification() message : " + msg);
				// The growthpush extra is a JSON string such as {"notificationId":"42"}. A missing
				// key or bad JSON is reported, and the activity intent then carries no
				// notificationId.
				String growthPushStr = data.getString("growthpush");
				if (growthPushStr != null) {
					try {
						LogUtil.d(TAG, "generateNotification() GrowthPush Json : " + growthPushStr);
						JSONObject jsonObj = new JSONObject(growthPushStr);
						String notificationId = jsonObj.getString("notificationId");

						notificationIntent.putExtra("notificationId", notificationId);
					} catch (JSONException e) {
						CrashReportManager.sendLogNonFatalException(context, e);
						LogUtil.e(TAG, "generateNotification() JSONException", e);
					}
				}

				String url = getUrl(data);
				if (!TextUtils.isEmpty(url)) {
					putUrlExtra(url, notificationIntent);
				}

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras with this message's, which matches the single notification id.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// 通知を作る
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
						.setTicker(ticker)
						.setSmallIcon(icon)
						.setContentTitle(ticker)
						.setContentText(msg)
						.setContentIntent(contentIntent)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true);

				// The condition reduces to "notiSe is off, or the user's notification SE is on".
				// Sound is skipped only when sidebar.json turns notiSe on and the user has
				// switched notification SE off.
				if (!isNotiSeEnable(context)
						|| (isNotiSeEnable(context) && SoundEnableUtil.getSoundEnable(context,
								SoundEnableUtil.KEY_NOTI_SE))) {
					//通知音設定が無効になっているか、
					//通知音設定が有効の時はPreferenceで通知音がオンになっている場合のみ鳴らす
					LogUtil.d(TAG, "generateNotification() Sound File Name : " + sound);
					// サウンドを設定する
					Uri notiSoundUri = getNotiSoundUriFromSoundName(context, sound);
					if (notiSoundUri != null) {
						builder.setSound(notiSoundUri);
					} else {
						// サウンドが無かったらとりあえずデフォルトサウンド
						builder.setDefaults(Notification.DEFAULT_SOUND);
					}

					// setDefaults replaces the earlier defaults. DEFAULT_SOUND is kept only when
					// no sound URI was found, so an explicit sound is not masked by the default
					// one.
					try {
						// その他デフォルト設定 (デフォルトサウンドは残す)
						builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS
								| (notiSoundUri == null ? Notification.DEFAULT_SOUND : 0));
					} catch (SecurityException e) {
						CrashReportManager.sendLogNonFatalException(context, e);
						//nop.
					}
				}

				// getNotification returns the built Notification, the same as build().
				return builder.getNotification();
			}
		};
		// ここがGpNotiのライブラリを使う
		handler.addNotification(context, intent);
	}

	/**
	 * プッシュイベントから、リンク先を取得する.
	 * 
	 * @param bundle
	 *            プッシュイベントのBundle
	 * @return 取得したurl (取得できない場合はnull)
	 */
	private String getUrl(final Bundle bundle) {
		// Returns null when the url key is absent, and also when it is present but not a string.
		String result = null;
		if (bundle.containsKey("url")) {
			result = bundle.getString("url");
		}
		return result;
	}

	/**
	 * 通知音を鳴らすかどうかのチェック.
	 * 
	 * @param context
	 *            context
	 * @return true:鳴らす、false:鳴らさない
	 */
	public static boolean isNotiSeEnable(final Context context) {
		boolean result = false;
		// Reads sidebar.json through Util. A missing notiSe key or a parse error leaves the result
		// false.
		String jsonStr = Util.getJsonString(context, "sidebar.json");
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json.has("notiSe")) {
				result = json.getBoolean("notiSe");
			}
		} catch (JSONException e) {
			CrashReportManager.sendLogNonFatalException(context, e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * プッシュイベントから、サウンドファイル名を取得する.
	 * 
	 * @param bundle
	 *            プッシュイベントのBundle
	 * @return 取得したサウンドファイル名 (取得できない場合はnull)
	 */
	private String getSoundFileName(final Bundle bundle) {
		String result = null;
		// The aps extra is itself a JSON string; for example {"sound":"bell.caf"} yields
		// "bell.caf".
		if (bundle.containsKey("aps")) {
			// 通知音オーディオがオンになっているかどうかは通知する時にはじく
			String apsJsonStr = bundle.getString("aps");
			JSONObject apsJson;
			try {
				apsJson = new JSONObject(apsJsonStr);
				if (apsJson.has("sound")) {
					result = apsJson.getString("sound");
				}
			} catch (JSONException e) {
				result = null;
				e.printStackTrace();
			}
		}
		LogUtil.d(TAG, "getSoundFileName() : " + bundle + " -> " + result);
		return result;
	}

	/**
	 * サウンドファイル名から通知サウンドのURIを取得する.
	 * 
	 * @param context
	 *            context
	 * @param soundFileName
	 *            取得したかったサウンドファイル名
	 * @return 通知サウンドのURI
	 */
	public static Uri getNotiSoundUriFromSoundName(final Context context, final String soundFileName) {
		Uri resultUri = null;
		int fileId = 0;
		if (!TextUtils.isEmpty(soundFileName)) {
			// サウンドファイル名から拡張子を取り除く
			String name = removeExtension(soundFileName);
			// Raw resource names carry no extension, so "bell.caf" is looked up as "bell";
			// getIdentifier gives 0 when there is no match.
			fileId = context
					.getResources().getIdentifier(name, "raw", context.getPackageName());
			LogUtil.d(TAG, "getNotiSoundUriFromSoundName() Sound File Name : " + name + "/" + fileId);
		}

		// Falls back to push_sound when notiSe is off or no resource matched, which means a named
		// sound is ignored while notiSe is off. If push_sound is missing too, null is returned and
		// the caller uses the default sound.
		if (!isNotiSeEnable(context) || fileId == 0) {
			//通知音設定がオフになっている/ファイル名が見つからない時にはデフォルトプッシュサウンドを鳴らす
			int defaultId = context
					.getResources().getIdentifier("push_sound", "raw", context.getPackageName());
			if (defaultId != 0) {
				resultUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + context.getPackageName() + "/" + defaultId);
			}
		} else {
			resultUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
					+ "://" + context.getPackageName() + "/" + fileId);
		}

		return resultUri;
	}

	/**
	 * 拡張子を取り除く.
	 * 
	 * @param fileName
	 *            拡張子をつけたファイル名
	 * @return 拡張子を取り除いたファイル名 (nullの場合はnullを返す)
	 */
	private static String removeExtension(final String fileName) {
		String name;
		if (fileName == null) {
			name = null;
		} else {
			// 拡張子を取り除く
			int point = fileName.lastIndexOf(".");
			// lastIndexOf strips only the final extension: "a.b.mp3" becomes "a.b", and a name
			// with no dot is returned unchanged.
			if (point == -1) {
				// 拡張子がない場合はそのまま
				name = fileName;
			} else {
				// 拡張子を取り除く
				name = fileName.substring(0, point);
			}
		}
		return name;
	}

	public static String getUrlExtra(final Intent intent) {
		String result = null;
		// The extra is removed after reading, so a second call on the same intent returns null.
		if (intent.hasExtra(INTENT_KEY_URL_EXTRA)) {
			result = intent.getStringExtra(INTENT_KEY_URL_EXTRA);
			intent.removeExtra(INTENT_KEY_URL_EXTRA);
		}
		return result;
	}

	/**
	 * URLの値を処理するように設定する。
	 * @param url 設定するURL
	 * @param intent 設定先のIntent
	 */
	public static void putUrlExtra(final String url, final Intent intent) {
		// A null intent or an empty url leaves the intent unchanged.
		if (null!=intent && !TextUtils.isEmpty(url)) {
			intent.putExtra(INTENT_KEY_URL_EXTRA, url);
		}
		return;
	}
}
