/*
 * Opened from a push notification, it reads the notification id and URL, initializes GpNotiApi,
 * tracks the open, then starts the app's launch activity with the URL passed on and finishes
 * itself.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

import org.apache.commons.lang3.StringUtils;

public class OpenNotificationActivity extends Activity {
	private static final String TAG = OpenNotificationActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String notificationId = "";
		String url = null;
		if (intent !=  null) {
			// A missing extra gives null, and notiOpen turns null into an empty suffix.
			notificationId = intent.getStringExtra("notificationId");
			LogUtil.d(TAG, "onCreate() getUrlExtra() START");
			url = GCMIntentService.getUrlExtra(intent);
		}
		
		// Runs before notiOpen so that GpNoti is configured when the open event is tracked.
		GpNotiApi.getInstance().initialize(this);
		GpNotiSendEvent.notiOpen(notificationId);
		
		Intent launchIntent = getPackageManager()
				.getLaunchIntentForPackage(getPackageName())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The URL is passed on only when it is neither null nor empty.
		if (StringUtils.isNotEmpty(url)) {
			LogUtil.d(TAG, "onCreate() putUrlExtra() START");
			GCMIntentService.putUrlExtra(url, launchIntent);
		}
		
		startActivity(launchIntent);
		finish();
	}
	
}
