package jp.melvoza.paris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLEncoder;

import jp.melvoza.paris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    static WebView webView(GameActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webView1)).getChildAt(0);
    }

    static void bridge(WebView webView, String json) throws Exception {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "native-bridge://" + URLEncoder.encode(json, "UTF-8"));
    }

    @Test
    public void pageSetsAlarmThatPostsNotificationAndCanCancelIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        long at = System.currentTimeMillis() + 3600000L;
        bridge(webView(activity), "{\"method\":\"setLocalNotification\",\"params\":{\"messageId\":3,"
                + "\"message\":\"Stamina%20full\",\"notificationTime\":" + at + ",\"soundId\":\"\"}}");

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("Stamina full", shadowOf(notification).getContentText());

        bridge(webView(activity), "{\"method\":\"cancelLocalNotification\",\"params\":{\"messageId\":3}}");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
