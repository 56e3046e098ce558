/*
 * Handles GCM callbacks. The registration id is passed to the GpNoti client, unregistration and
 * errors are only logged, and each message becomes a system notification. An anonymous
 * DefaultReceiveHandler builds that notification. It takes the title and icon from the app's
 * package info and the text from "message", or from a personalised "replaceMessage". Tapping it
 * opens OpenNotificationActivity with an optional GrowthPush notificationId and URL. The sound
 * comes from the "sound" field of the "aps" JSON together with a notiSe flag read from
 * sidebar.json. The static putUrlExtra and getUrlExtra helpers write and consume the URL under a
 * private extra key.
 */
package jp.melvoza.game.android.ahg.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.StringUtil;
import com.google.android.gcm.GCMBaseIntentService;

import jp.melvoza.game.android.ahg.data.MelvozaUserData;
import jp.melvoza.game.android.ahg.setting.GameSetting;
import jp.melvoza.game.android.ahg.util.LogUtil;
import jp.melvoza.game.android.ahg.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.util.Util;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.handler.DefaultReceiveHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Only putUrlExtra and getUrlExtra use this key, so the sender and the receiving activity must
     * both go through those helpers.
     */
    private static final String INTENT_KEY_URL_EXTRA = "jp.melvoza.game.android.ahg.gcm.intentKeyUrl";

    public GCMIntentService() {
        // The sender id is handed to GCMBaseIntentService for registration.
        super(GameSetting.GOOGLE_SENDER_ID);
    }

    @Override
    public void onRegistered(final Context context, final String registrationId) {
        LogUtil.d("GCM Registration success. onRegistered registrationId : " + registrationId);
        // GpNoti配信サーバーへ登録IDを送信
        GpNoti.getInstance().registerClient(registrationId);
    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        GpNoti.getInstance().getLogger().warning("GCM Registration unregistered. onUnregistered registrationId : " + registrationId);
    }

    @Override
    public void onError(final Context context, final String errorId) {
        LogUtil.e(String.format("GCM Registration failed. onError errorId : %s", errorId));
    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        // 通知を表示
        LogUtil.d("GCM Message received.");
        showNotification(context, intent);
    }

    protected void showNotification(Context context, Intent intent) {
        // showAlert is empty, and showNotification calls addNotification directly, so a message
        // only ever produces a status-bar notification.
        DefaultReceiveHandler handler = new DefaultReceiveHandler() {
            @Override
            public void showAlert(Context context, Intent intent) {
            }

            @Override
            public void addNotification(Context context, Intent intent) {
                if (context == null || intent == null || intent.getExtras() == null) {
                    return;
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification noti = generateNotification(context, intent.getExtras());
                // The tag and id are the same for every message, so each new notification replaces
                // the previous one instead of stacking.
                notificationManager.notify("GpNoti" + context.getPackageName(), 1, noti);
            }

            private Notification generateNotification(Context context, Bundle extras) {
		    	LogUtil.d("AHG@ debug GCMIntentService generateNotification() START.");
                // If the package lookup fails, the notification is built with icon 0 and an empty
                // title.
                int icon = 0;
                String title = "";
                PackageManager packageManager = context.getPackageManager();
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    icon = applicationInfo.icon;
                    title = packageManager.getApplicationLabel(applicationInfo).toString();
                } catch (PackageManager.NameNotFoundException e) {
                }
                // This is null when the push has no "message" extra.
                String message = extras.getString("message");

                // 通知サウンド
                String sound = GCMIntentService.this.getSoundFileName(extras);

                Intent intent = new Intent(context, OpenNotificationActivity.class);
                // replaceMessageがある場合はそれを優先
                if (extras.containsKey("replaceMessage")) {
                    String replaceMessage = extras.getString("replaceMessage");
                    // The name is substituted only when the placeholder is present and a user name
                    // is known. Otherwise the plain "message" extra is shown. The name is put in
                    // as it is, '$' and '\' too.
                    if (!TextUtils.isEmpty(replaceMessage) && replaceMessage.contains("ame_nick_name")) {
                        LogUtil.d("AHG@ debug GCMIntentService generateNotification() replaceMessage : " + replaceMessage);
                        // The name is read through the service's application context, not the
                        // context passed in.
                        String userName = MelvozaUserData.getInstance(GCMIntentService.this.getApplicationContext()).getName();
                        if (!TextUtils.isEmpty(userName)) {
                            message = replaceMessage.replace("ame_nick_name", userName);
                        }
                    }
                }
            	LogUtil.d("AHG@ debug GCMIntentService generateNotification() message : " + message);

                // GrowthPushの場合はnotificationIdが取れるので詰める
                String growthpushJson = extras.getString("growthpush");
                if (growthpushJson != null) {
                    try {
                    	LogUtil.d("AHG@ debug GCMIntentService generateNotification() GrowthPush Json : " + growthpushJson);
                        JSONObject jsonObj = new JSONObject(growthpushJson);
                        // getString throws when "notificationId" is absent. That is caught below,
                        // and the intent then carries no notificationId.
                        String notificationId = jsonObj.getString("notificationId");
                        intent.putExtra("notificationId", notificationId);
                    } catch (JSONException e) {
                    	LogUtil.e("AHG@ debug GCMIntentService generateNotification() JSONException", e);
                    }
                }

                String url = GCMIntentService.this.getUrl(extras);
                if (StringUtil.isNotBlank(url)) {
                    putUrlExtra(url, intent);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // notification and replaces its extras with this intent's. The visible
                // notification therefore always carries the latest URL and notificationId.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            		.setTicker(title)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

                // 通知音が設定されていたら鳴らす
                if ((!isNotiSeEnable(context))
                		|| (isNotiSeEnable(context)
                		&& SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_NOTI_SE))) {
                	// Reached when sidebar.json has no true notiSe flag, or when it does and the
                	// user's notification sound setting is on. When the flag is off, the user
                	// setting is not consulted.
                	LogUtil.d("AHG@ debug GCMIntentService generateNotification() Sound File Name : " + sound);
	                Uri soundUri = getNotiSoundUriFromSoundName(context, sound);
	                if (soundUri != null) {
	                    builder.setSound(soundUri);
	                } else {
	                    builder.setDefaults(Notification.DEFAULT_SOUND);
	                }
                    // This second setDefaults replaces the one above. It includes DEFAULT_SOUND
                    // only when there is no custom Uri, so a sound set through setSound is kept. A
                    // SecurityException here is ignored.
                    try {
                        // ライトとバイブのデフォルト設定を適用する
                        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE
                                | (soundUri == null ? Notification.DEFAULT_SOUND : 0));
                    } catch (SecurityException e) {
                    }
                }

                return builder.build();
            }
        };
        handler.addNotification(context, intent);
    }

    /**
     * Returns null when the bundle has no "url" key.
     */
    private String getUrl(Bundle bundle) {
        String result = null;
        if (bundle.containsKey("url")) {
            result = bundle.getString("url");
        }
        return result;
    }

    /**
     * Parses the string Util.getJsonString returns for "sidebar.json". It yields false when
     * "notiSe" is absent or the JSON is invalid. The file is read again on every call.
     */
    public static boolean isNotiSeEnable(Context context) {
    	boolean result = false;
		String jsonStr = Util.getJsonString(context, "sidebar.json");
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json.has("notiSe")) {
				result = json.getBoolean("notiSe");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
    }

    /**
     * Extracts "sound" from the JSON string stored under "aps". For example, {"sound":"bell.mp3"}
     * gives "bell.mp3". It returns null when the key is missing or the JSON does not parse.
     */
    private String getSoundFileName(Bundle bundle) {
    	String result = null;
		if (bundle.containsKey("aps")) {
			String apsJsonStr = bundle.getString("aps");
			try {
				JSONObject apsJson = new JSONObject(apsJsonStr);
				if (apsJson.has("sound")) {
					result = apsJson.getString("sound");
				}
			} catch (JSONException e) {
				result = null;
				e.printStackTrace();
			}
		}
		LogUtil.d("AHG@ debug GCMIntentService getSoundFileName() : " + bundle + " -> " + result);
		return result;
	}

    /**
     * 通知サウンド用Uriを取得する
     * @param context
     *          コンテキスト
     * @return Uri
     *          サウンドファイルへのUri,デフォルトが設定されていない場合はnull
     */
    public static Uri getNotiSoundUriFromSoundName(Context context, String soundName) {
    	// For "bell.mp3", this looks up raw resource "bell". That resource is used only if notiSe
    	// is true and it exists. Otherwise raw "push_sound" is used if present, and if neither
    	// applies it returns null, so the caller falls back to the system default sound.
    	Uri resultUri = null;
    	//リソース名から ~.mpなどの拡張子を抜いたりするためにファイル名を切る
		int fileId = 0;
		if (!StringUtil.isBlank(soundName)) {
			String resourceName = removeExtension(soundName);
			fileId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
			LogUtil.d("AHG@ debug GCMIntentService getNotiSoundUriFromSoundName() Sound File Name : " + resourceName + "/" + fileId);
		}
		if (isNotiSeEnable(context) && fileId != 0) {
			resultUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + fileId);
		} else {
			// 設定可能なサウンドがない場合はpush_soundを読み込む
	    	int defaultPushSoundId = context.getResources().getIdentifier("push_sound", "raw", context.getPackageName());
	    	if (defaultPushSoundId != 0) {
	    		resultUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + defaultPushSoundId);
	    	}
		}
		return resultUri;
    }

    /**
	 * 拡張子を除いたファイル名を返す
	 * @param fileName
	 */
	private static String removeExtension(String fileName) {
		if (fileName == null) {
			return null;
		}

		// Only the last dot is cut, so "a.b.mp3" becomes "a.b", a name without a dot is returned
		// unchanged, and ".mp3" becomes "".
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			return fileName.substring(0, point);
		}
		return fileName;
	}

    /**
     * Intent内のURLを取得し、Intent内から削除する
     * @param intent
     */
    public static String getUrlExtra(Intent intent) {
        String result = null;
        if (intent.hasExtra(INTENT_KEY_URL_EXTRA)) {
            result = intent.getStringExtra(INTENT_KEY_URL_EXTRA);
            // The extra is removed once read, so a second call on the same intent returns null and
            // the URL is handled only once.
            intent.removeExtra(INTENT_KEY_URL_EXTRA);
        }
        return result;
    }

    /**
     * Intent内に指定されたURLを設定する
     * @param url
     * @param intent
     */
    public static void putUrlExtra(String url, Intent intent) {
        // Does nothing for a null intent or a blank url.
        if (intent != null && StringUtil.isNotBlank(url)) {
            intent.putExtra(INTENT_KEY_URL_EXTRA, url);
        }
    }
}
