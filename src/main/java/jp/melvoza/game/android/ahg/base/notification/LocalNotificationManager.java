/*
 * Schedules and cancels one-shot local notifications with AlarmManager. setLocalNotification
 * URL-decodes the message, puts the id, message and optional sound into an intent for
 * LocalNotificationReceiver, and wraps it in a broadcast PendingIntent whose request code is the
 * message id. cancelLocalNotification builds a matching PendingIntent from the same id and cancels
 * its alarm.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

public class LocalNotificationManager {
	private static final String TAG = LocalNotificationManager.class.getSimpleName();
	
	/**
	 * ローカル通知をセットします。
	 * 
	 * @param messageId
	 * @param message
	 * @param notificationTime
	 * @param soundId
	 * @param context
	 */
	public static void setLocalNotification(int messageId, String message, long notificationTime,
											String soundId, Context context) {
		String decodedMessage = "";
		try {
			// If decoding fails the message stays empty and the alarm is still scheduled.
			decodedMessage = URLDecoder.decode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(LocalNotificationReceiver.EXTRA_NOTI_MESSAGE_ID, messageId);
		intent.putExtra(LocalNotificationReceiver.EXTRA_NOTI_MESSAGE, decodedMessage);

		if (soundId != null) {
			intent.putExtra(LocalNotificationReceiver.EXTRA_NOTI_SOUND_ID, soundId);
		}
		
		// Using messageId as the request code gives each id a single alarm: FLAG_UPDATE_CURRENT
		// replaces the extras, and setting the same id again replaces the pending alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// notificationTime is an absolute wall-clock time in milliseconds since the epoch, and
		// RTC_WAKEUP wakes the device when it fires.
		alarm.set(AlarmManager.RTC_WAKEUP, notificationTime, pIntent);

		LogUtil.d(TAG, "setLocalNotification() : " + messageId + " notificationTime[ms]: " + notificationTime +
				" message: " + decodedMessage + " soundId: " + soundId);
	}
	
	/**
	 * ローカル通知をキャンセルします。
	 * 
	 * @param messageId
	 * @param context
	 */
	public static void cancelLocalNotification(int messageId, Context context) {
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(LocalNotificationReceiver.EXTRA_NOTI_MESSAGE_ID, messageId);
		// PendingIntent matching ignores extras, so this matches the alarm set with the same
		// messageId whatever its message or sound.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pIntent);
		LogUtil.d(TAG, "cancelLocalNotification() local notification canceled: " + messageId);
	}
}
