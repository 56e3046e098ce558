/*
 * Handles the alarm broadcast by posting a notification that shows the scheduled message under the
 * app label and opens the app's launch activity. Sound depends on settings read through
 * GCMIntentService. If the package manager or the launch intent is missing, the problem is
 * reported as non-fatal and nothing is shown.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;

/**
 * ローカル通知用レシーバクラス
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String TAG = LocalNotificationReceiver.class.getSimpleName();
	public static final String EXTRA_NOTI_MESSAGE_ID = "local.noti.messageId";
	public static final String EXTRA_NOTI_MESSAGE = "local.noti.message";
	public static final String EXTRA_NOTI_SOUND_ID = "local.noti.soundId";

	@Override
	public void onReceive(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			LogUtil.e(TAG, "onReceive() packageManager is null");
			CrashReportManager.sendLogNonFatalException(context, new NullPointerException("LocalNotificationReceiver packageManager is null"));
			return;
		}
		Intent newIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		if (newIntent == null) {
			LogUtil.e(TAG, "onReceive() newIntent is null");
			CrashReportManager.sendLogNonFatalException(context, new NullPointerException("LocalNotificationReceiver newIntent is null"));
			return;
		}
		newIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with no flags, so every local notification shares this one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent,  0);
		
		// messageId is only logged; it does not choose the notification slot.
		int messageId = intent.getIntExtra(EXTRA_NOTI_MESSAGE_ID, 0);
		LogUtil.d(TAG, "AHG@ notification received: " + messageId);
		String message = intent.getStringExtra(EXTRA_NOTI_MESSAGE);
		String soundId = intent.getStringExtra(EXTRA_NOTI_SOUND_ID);
		
		int icon = 0;
		try {
			// If the lookup fails the icon stays 0.
			icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, System.currentTimeMillis());
		notification.setLatestEventInfo(context.getApplicationContext(),
										appName,
										message,
										contentIntent);
		
		// 通知SE設定が有効で、かつ通知SEがオフの場合は音を鳴らさない
		if(GCMIntentService.isNotiSeEnable(context) && (GCMIntentService.isNotiSeEnable(context) && !SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_NOTI_SE))) {
		} else {
			Uri soundUri = GCMIntentService.getNotiSoundUriFromSoundName(context, soundId);
			// A null URI falls back to the system default sound.
			if(soundUri != null) {
				notification.sound = soundUri;
			} else {
	            notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}
		
		// The id is always 0, so a new local notification replaces the one already shown.
		nm.notify(0, notification);
	}
}
