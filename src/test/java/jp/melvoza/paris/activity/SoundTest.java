package jp.melvoza.paris.activity;

import static jp.melvoza.paris.activity.LocalNotificationTest.bridge;
import static jp.melvoza.paris.activity.LocalNotificationTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

import jp.melvoza.game.android.ahg.base.activity.AbstractMainActivity;
import jp.melvoza.game.android.ahg.base.manager.SoundEffectManager;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.widget.BgmController;
import jp.melvoza.paris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pageUrlPicksBgmAndBridgeDrivesBgmAndSoundEffects() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, GameActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        WebView webView = webView(activity);
        BgmController bgm = BgmController.getInstance(activity);

        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:18080/quest", null);
        idle();
        assertTrue(bgm.isPlaying());
        assertEquals(1, bgm.getCurrentBgmJsonId());

        bridge(webView, "{\"method\":\"fadeBackgroundMusic\",\"params\":{\"toVolume\":\"0.2\",\"fadeTime\":\"0.5\",\"callbackId\":4}}");
        idle();
        assertEquals("javascript:nativeBridge.executeCallback(null,4);", shadowOf(webView).getLastLoadedUrl());
        controller.pause();
        assertFalse(bgm.isPlaying());
        controller.resume();

        bridge(webView, "{\"method\":\"playBackgroundMusic\",\"params\":{\"bgmId\":\"bgm_home\"}}");
        idle();
        assertTrue(bgm.isPlaying());
        assertEquals("bgm_home", bgm.getCurrentSoundFileName());
        bridge(webView, "{\"method\":\"stopBackgroundMusic\"}");
        assertFalse(bgm.isPlaying());

        Method seManager = AbstractMainActivity.class.getDeclaredMethod("getSeManager");
        seManager.setAccessible(true);
        Field poolField = SoundEffectManager.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        SoundPool pool = (SoundPool) poolField.get(seManager.invoke(activity));
        bridge(webView, "{\"method\":\"playSoundEffect\",\"params\":{\"seId\":\"fio_title\"}}");
        shadowOf(pool).notifyResourceLoaded(R.raw.fio_title, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.fio_title));

        bridge(webView, "{\"method\":\"switchUnitSoundState\",\"params\":{\"state\":false,\"callbackId\":5}}");
        assertEquals("javascript:nativeBridge.executeCallback({status:'success'},5);", shadowOf(webView).getLastLoadedUrl());
        assertFalse(SoundEnableUtil.getSoundEnable(activity, SoundEnableUtil.KEY_SE));
        assertFalse(SoundEnableUtil.getSoundEnable(activity, SoundEnableUtil.KEY_BGM));
    }
}
