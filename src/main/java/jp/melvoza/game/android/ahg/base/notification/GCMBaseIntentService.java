/*
 * Base IntentService that takes GCM intents, sorts them by GCM message type, and forwards them on
 * its worker thread to three abstract hooks: send error, deleted, and message. After the
 * null-intent check, each path calls GCMReceiver.completeWakefulIntent, including empty extras, a
 * null type, and unmatched types. This ends the receiver's wakeful hand-off once handling is done.
 * Subclasses only implement the hooks.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * The Class GCMBaseIntentService.
 */
abstract class GCMBaseIntentService extends IntentService {

	/** The Constant TAG. */
	private static final String TAG = GCMBaseIntentService.class.getSimpleName();

	/**
	 * Constructor.
	 */
	public GCMBaseIntentService() {
		// The class's simple name becomes the name of the IntentService worker thread.
		super(TAG);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// A null intent is reported as a non-fatal error. There is no intent to pass to
		// completeWakefulIntent, so the method just returns.
		if (intent == null) {
			CrashReportManager.sendLogNonFatalException(getApplicationContext(),
					"GCMBaseIntentService : onHandleIntent(Intent) : Intent instance is null.");
			return;
		}

		Bundle bundle = intent.getExtras();
		// Extras that are missing or empty carry no message to dispatch, but the wakeful hand-off
		// is still completed.
		if (bundle == null || bundle.isEmpty()) {
			GCMReceiver.completeWakefulIntent(intent);
			return;
		}

		Context context = getApplicationContext();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		LogUtil.d(TAG,
				"onHandleIntent() : ACTION= " + intent.getAction() + " : messageType: " + messageType + ", body: "
						+ bundle.toString());
		if (messageType == null) {
			GCMReceiver.completeWakefulIntent(intent);
			return;
		}

		// The switch compares strings; any other message type matches no case and goes straight to
		// completion without calling a hook.
		switch (messageType) {
			case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
				onSendError(context);
				break;

			case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
				// getString returns null if the payload has no registration_id extra, so onDeleted
				// must accept null.
				onDeleted(context, bundle.getString("registration_id"));
				break;

			case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE: // for GCM
				onMessage(context, intent);
				break;
		}

		GCMReceiver.completeWakefulIntent(intent);
	}

	/**
	 * GCMでエラーがあったときに呼ばれる。
	 * 
	 * @param context
	 *            作用するコンテキスト。
	 */
	protected abstract void onSendError(Context context);

	/**
	 * GCMサーバーを解除したときに呼ばれる。
	 * 
	 * @param context
	 *            作用するコンテキスト。
	 * @param registrationId
	 *            解除したregistrationId。
	 */
	protected abstract void onDeleted(Context context, String registrationId);

	/**
	 * GCMサーバーからメッセージが来たときに呼ばれる。
	 * 
	 * @param context
	 *            作用するコンテキスト。
	 * @param intent
	 *            GCMから渡されたIntent。
	 */
	protected abstract void onMessage(Context context, Intent intent);
}
