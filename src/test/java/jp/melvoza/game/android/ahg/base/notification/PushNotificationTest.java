/*
 * Two Robolectric tests of push handling. The first sends a push intent to GCMReceiver and checks
 * that it starts GCMIntentService under a held wake lock; running that service releases the lock
 * and posts a notification with the user's name in place of the nickname marker in replaceMessage,
 * plus the push sound. Tapping it then goes through OpenNotificationActivity to
 * GameSplashActivity, which carries the push URL. The second calls delaySetFirstTag once with no
 * user ID and again after the ID is set, and checks that the second call stores the ID in the
 * preferences.
 */
package jp.melvoza.game.android.ahg.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import jp.melvoza.game.android.ahg.base.data.User;
import jp.melvoza.game.android.ahg.base.data.UserData;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.paris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushKeepsDeviceAwakeUntilPostedAndTapOpensAppAtItsUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        // The dollar sign must come through unchanged in the notification text.
        user.name = "$Taro";
        UserData.getInstance(app).setUser(user);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Event started")
                .putExtra("replaceMessage", "ame_nick_name: Event started").putExtra("url", "http://127.0.0.1:18080/event");

        new GCMReceiver().onReceive(app, push);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        Robolectric.buildIntentService(GCMIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(wakeLock.isHeld());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the tag "GpNoti" plus the package name, with ID 1.
        Notification notification = shadowOf(nm).getNotification("GpNoti" + app.getPackageName(), 1);
        assertEquals("$Taro: Event started", shadowOf(notification).getContentText());
        UserData.getInstance(app).setLogout();
        // The last segment of the sound URI is the resource ID of R.raw.push_sound.
        assertEquals(String.valueOf(R.raw.push_sound), notification.sound.getLastPathSegment());

        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        // Creating OpenNotificationActivity with the tapped intent is what starts the next
        // activity.
        Robolectric.buildActivity(OpenNotificationActivity.class, open).create();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.melvoza.paris.activity.GameSplashActivity", launch.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/event", GCMIntentService.getUrlExtra(launch));
    }

    @Test
    public void firstTagsWaitForTheUserIdAgainAfterAnEarlierWaitRanOut() {
        Application app = RuntimeEnvironment.getApplication();
        GpNotiApi api = GpNotiApi.getInstance();
        api.initialize(app);
        GpNoti.getInstance().setUserId(null);
        api.delaySetFirstTag("U1", "2000-01-01", "1", "ja");
        // Idling 3 s lets the first delayed attempt run out while the user ID is still null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        GpNoti.getInstance().setUserId("U1");
        api.delaySetFirstTag("U1", "2000-01-01", "1", "ja");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("U1", api.getUserPreference(GpNotiUserPreference.PREF_KEY_ASUSERID));
    }
}
