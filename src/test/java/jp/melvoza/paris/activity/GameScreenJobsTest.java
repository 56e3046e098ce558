/*
 * Covers the game screen's jobs beyond coins: moving an old account over, transfer codes, backup
 * pages, push registration and push URLs, the install referrer and invite code, local notification
 * alarms, the review dialog counted over starts, and the BGM and sound effects. Each test begins
 * in a new process state from StandInTest. reinstall adds a second install by ending the process,
 * clearing the stored Parrot user preferences and the files directory, and running the CaBaseApi
 * setup again. Results are checked through the WebView's last URL, the server's records and
 * Robolectric's shadows. The static posted URL is reset after each read, so the next wait sees
 * only a new POST. tearDown stops the BGM and turns both sound switches back on, as the sound test
 * leaves them off.
 */
package jp.melvoza.paris.activity;

import static jp.melvoza.paris.activity.Driver.SITE;
import static jp.melvoza.paris.activity.Driver.await;
import static jp.melvoza.paris.activity.Driver.bridge;
import static jp.melvoza.paris.activity.Driver.gameScreen;
import static jp.melvoza.paris.activity.Driver.lastUrl;
import static jp.melvoza.paris.activity.Driver.newPlayer;
import static jp.melvoza.paris.activity.Driver.next;
import static jp.melvoza.paris.activity.Driver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.application.AHGCustomApplication;
import jp.melvoza.game.android.ahg.base.activity.AbstractMainActivity;
import jp.melvoza.game.android.ahg.base.manager.SoundEffectManager;
import jp.melvoza.game.android.ahg.base.notification.GCMIntentService;
import jp.melvoza.game.android.ahg.base.notification.GpNotiApi;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.widget.BgmController;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.paris.R;
import jp.melvoza.paris.receiver.InstallReferrerReceiver;
import jp.melvoza.standin.GameStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The game screen's other jobs against the stand-in: migrations, notifications, sound, review. */
public class GameScreenJobsTest extends Driver.StandInTest {
    /**
     * Base of the bundled HTML pages that the bridge loads for the migration and backup screens.
     */
    private static final String PAGES = "file:///android_asset/html/";
    /**
     * The review dialog's start count lives under this preference file and key, which the review
     * test writes directly.
     */
    private static final String PREF = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_PREF";
    private static final String COUNT = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_COUNT";
    @After
    public void tearDown() {
        Application app = RuntimeEnvironment.getApplication();
        BgmController.getInstance(app).stop();
        SoundEnableUtil.setSoundEnable(app, true, SoundEnableUtil.KEY_BGM);
        SoundEnableUtil.setSoundEnable(app, true, SoundEnableUtil.KEY_SE);
    }

    /** A second install's game screen: no Parrot device or token, no login. */
    private static GameActivity reinstall() throws Exception {
        // Ends Base and clears its device and token statics before the stored user data is
        // cleared.
        Driver.endProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Only the Parrot user info file is cleared; other preferences stay as they were.
        app.getSharedPreferences("jp.melvoza.game.android.ahg.data.AHGUserData.parrot-userinfo", 0).edit().clear().commit();
        for (File file : app.getFilesDir().listFiles()) {
            file.delete();
        }
        // Runs the CaBaseApi setup again, as the application's start would; gameScreen then waits
        // for the new device registration.
        AHGCustomApplication.initCaBaseApi();
        GameActivity game = gameScreen();
        // The new install is expected to start with no user token.
        assertFalse(CaBaseApi.hasUserToken());
        return game;
    }

    @Test
    public void oldAccountSignsInAndMigratesToTheCompletionPage() throws Exception {
        GameActivity game = gameScreen();
        bridge(game, "{\"method\":\"startCoinMigration\"}");
        // Checked right after the call, with no wait, so this page must load within the bridge
        // call itself.
        assertEquals(PAGES + "migration_trade_information.html", lastUrl(game));

        bridge(game, "{\"method\":\"startWithOldUser\"}");
        // This step goes through the server, so the test waits for its completion page.
        await("the completion page", () -> lastUrl(game).equals(PAGES + "migration_complete_android.html"));
        assertEquals(1, server.parrot.accountMigrations.get("melvoza").size());
        // Only membership is checked, not the order of the requests.
        assertTrue(server.game.requests.containsAll(Arrays.asList("/api/continue", "/api/user",
                "/api/entry", "/native/register", "/native/migrated")));
        GameStandIn.User user = server.game.users.get(CaBaseApi.getUserToken());
        // Not migrated yet: the flag is expected to change only with the coin exchange below.
        assertFalse(user.migrated);

        // The old coins exchanged, the same old account on a second install takes over the game
        // user, whom /native/migrated now answers migrated.
        server.purchase.deka(AHGUserData.getAHGMelvozaUser(game).accessToken).purchasedBalance = 50;
        bridge(game, "{\"method\":\"exchangeMelvozaCoin\",\"params\":{\"amount\":\"50\"}}");
        await("the game login after the exchange", () -> Driver.PostingWebView.postedUrl != null);
        Driver.PostingWebView.postedUrl = null;
        assertTrue(user.migrated);
        GameActivity next = reinstall();
        bridge(next, "{\"method\":\"startWithOldUser\"}");
        await("the completion page", () -> lastUrl(next).equals(PAGES + "migration_complete_android.html"));
        // The same User object, so the second install's token reaches the first install's game
        // user.
        assertEquals(user, server.game.users.get(CaBaseApi.getUserToken()));
    }

    @Test
    public void transferCodeFromOneInstallLogsInOnTheNext() throws Exception {
        GameActivity old = newPlayer();
        // Kept before the reinstall, to compare with the user that the transfer logs in.
        String gameId = AHGUserData.getAHGParrotUser(old).gameUserId;
        bridge(old, "{\"method\":\"publishUserMigration\",\"params\":{\"callbackId\":3}}");
        await("the transfer code", () -> lastUrl(old).endsWith(",3);"));
        // The callback carries two single-quoted values; split on the quote, elements 1 and 3 are
        // their contents, used below as the Parrot user id and the passcode.
        String[] code = lastUrl(old).split("'");

        GameActivity next = reinstall();
        bridge(next, "{\"method\":\"loginUserMigration\",\"params\":{\"parrotUserId\":\"" + code[1]
                + "\",\"migrationPasscode\":\"" + code[3] + "\"}}");
        // The transfer login ends in the same browser POST as a new player's, played here by
        // Driver.login.
        Driver.login(next);
        await("the start page", () -> lastUrl(next).startsWith(SITE + GameSetting.URL_HOME));
        assertEquals(gameId, AHGUserData.getAHGParrotUser(next).gameUserId);
    }

    @Test
    public void backupShowsSuccessThenFailureOnceBackedUp() throws Exception {
        GameActivity game = newPlayer();
        // The order matters: for each path, the first backup is expected to show the completion
        // page and the second, once backed up, the failure page.
        for (String params : new String[] {"{}", "{\"asUserId\":\"old-7\"}"}) { // signed in, or by the old id
            for (String page : new String[] {"migration_setting_complete.html", "migration_setting_failed.html"}) {
                bridge(game, "{\"method\":\"backupMelvozaNative\",\"params\":" + params + "}");
                if (params.equals("{}")) {
                    Driver.login(game); // the signed-in path shows its page after a game login
                }
                await(page, () -> lastUrl(game).equals(PAGES + page));
            }
        }
    }

    @Test
    public void pushRegistersAtStartAndItsTapOpensTheGameAtItsUrl() throws Exception {
        // The GpNoti instance's tag map is cleared by reflection, so the GAMEUSERID checked below
        // must have been set in this test.
        Field field = GpNoti.class.getDeclaredField("tags");
        field.setAccessible(true);
        Map<?, ?> tags = (Map<?, ?>) field.get(GpNoti.getInstance());
        tags.clear();
        GameActivity game = newPlayer();
        await("the GCM registration", () -> !GpNotiApi.getInstance().getRegistrationId().isEmpty());
        assertTrue(GpNoti.getInstance().isSetUserId(AHGUserData.getAHGParrotUser(game).parrotUserId));
        assertEquals(AHGUserData.getAHGParrotUser(game).gameUserId, tags.get("GAMEUSERID"));

        Intent launch = new Intent(game, GameSplashActivity.class);
        // The push URL rides on the splash intent and is expected to pass through the title screen
        // and Start to the game screen, which loads it after login.
        GCMIntentService.putUrlExtra(SITE + "/quest", launch);
        StartPageActivity title = next(Robolectric.buildActivity(GameSplashActivity.class, launch).setup().get(), StartPageActivity.class);
        title.findViewById(R.id.startButton).performClick();
        GameActivity opened = next(title, GameActivity.class);
        Driver.login(opened);
        await("the push URL", () -> (SITE + "/quest").equals(lastUrl(opened)));

        // A push to another site that carries the game's address later in its path stays out.
        Intent other = new Intent();
        // The game's address appears here only inside the path of another host's URL.
        GCMIntentService.putUrlExtra("http://other.example/to/" + SITE + "/mypage", other);
        // onNewIntent is reached by reflection to hand this push to the running game screen; its
        // page must stay at /quest.
        Method onNewIntent = AbstractMainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(opened, other);
        assertEquals(SITE + "/quest", lastUrl(opened));
    }

    @Test
    public void referrerAndInviteLinkReachTheStartUrlAndTheRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The referrer and the invite link arrive before the player starts; the start URL is
        // expected to carry frm_id=7, and the new game user to hold the invite code.
        new InstallReferrerReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "frm_id=7"));
        Robolectric.buildActivity(GameSplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("melvozaparis://invite?code=FRIEND2"))).setup();
        GameActivity game = newPlayer();
        assertEquals(SITE + GameSetting.URL_HOME + "?frm_id=7", lastUrl(game));
        assertEquals("FRIEND2", server.game.userByGameId(AHGUserData.getAHGParrotUser(game).gameUserId).invitedCode);
    }

    @Test
    public void pageSetsAlarmThatPostsNotificationAndCanCancelIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs the work the activity's start posted to the main looper before the bridge call.
        shadowOf(Looper.getMainLooper()).idle();
        // One hour ahead of now, in milliseconds.
        long at = System.currentTimeMillis() + 3600000L;
        // The message comes percent-encoded and is expected decoded in the notification, with
        // "Stamina%20full" becoming "Stamina full".
        bridge(activity, "{\"method\":\"setLocalNotification\",\"params\":{\"messageId\":3,"
                + "\"message\":\"Stamina%20full\",\"notificationTime\":" + at + ",\"soundId\":\"\"}}");

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        // Fires the alarm's PendingIntent by hand, then idles the looper so what it starts can
        // run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("Stamina full", shadowOf(notification).getContentText());

        bridge(activity, "{\"method\":\"cancelLocalNotification\",\"params\":{\"messageId\":3}}");
        // Cancelling by the same messageId leaves no scheduled alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /**
     * Starts a new game screen and returns the alert dialog that start showed, or null when the
     * latest dialog is still the one from before.
     */
    private static AlertDialog start() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(GameActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    @Test
    public void triggerCountthStartAsksLaterStartsOverRateOpensMarketForGood() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences pref = app.getSharedPreferences(PREF, 0);
        // From BOOT_TRIGGER_COUNT - 2, the first start is expected to show no dialog and the
        // second to show it.
        pref.edit().putInt(COUNT, GameSetting.BOOT_TRIGGER_COUNT - 2).commit();
        assertNull(start());

        start().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The later button sets the count back to 0; the default of -2 makes a missing key fail
        // the check.
        assertEquals(0, pref.getInt(COUNT, -2));

        pref.edit().putInt(COUNT, GameSetting.BOOT_TRIGGER_COUNT - 1).commit();
        // From BOOT_TRIGGER_COUNT - 1 the next start shows the dialog; rating opens the app's
        // store page, and the start after that shows none.
        start().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=jp.melvoza.paris", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(start());
    }

    private static void idle() {
        // Runs two seconds of the main looper's clock, with the posts delayed within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pageUrlPicksBgmAndBridgeDrivesBgmAndSoundEffects() throws Exception {
        // Every media source is reported as 500 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, GameActivity.class);
        // The shadow reports GameActivity as the top task's activity for the BGM steps that
        // follow.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        WebView webView = webView(activity);
        BgmController bgm = BgmController.getInstance(activity);

        // The quest page's URL is expected to pick the BGM with JSON id 1.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:18080/quest", null);
        idle();
        assertTrue(bgm.isPlaying());
        assertEquals(1, bgm.getCurrentBgmJsonId());

        bridge(activity, "{\"method\":\"fadeBackgroundMusic\",\"params\":{\"toVolume\":\"0.2\",\"fadeTime\":\"0.5\",\"callbackId\":4}}");
        idle();
        // The fade answers its callback with null.
        assertEquals("javascript:nativeBridge.executeCallback(null,4);", lastUrl(activity));
        // Pausing the screen is expected to stop the BGM; it is resumed before the next step.
        controller.pause();
        assertFalse(bgm.isPlaying());
        controller.resume();

        bridge(activity, "{\"method\":\"playBackgroundMusic\",\"params\":{\"bgmId\":\"bgm_home\"}}");
        idle();
        assertTrue(bgm.isPlaying());
        assertEquals("bgm_home", bgm.getCurrentSoundFileName());
        bridge(activity, "{\"method\":\"stopBackgroundMusic\"}");
        assertFalse(bgm.isPlaying());

        // The home BGM after that stop, its main part ready 3 s after its intro: nothing plays
        // until both are ready, then the intro leads into the main part.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("android.resource://"
                + activity.getPackageName() + "/" + R.raw.bgm_home)), new ShadowMediaPlayer.MediaInfo(500, 3000));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SITE + GameSetting.URL_HOME, null);
        // 1100 ms is short of the 3000 ms preparation delay, so nothing plays yet; the two idles
        // after it bring the clock to 5100 ms, past that delay, and the home page's BGM with JSON
        // id 0 plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(bgm.isPlaying());
        idle();
        idle();
        assertTrue(bgm.isPlaying());
        assertEquals(0, bgm.getCurrentBgmJsonId());

        // getSeManager and its soundPool field are reached by reflection to watch the pool that
        // the bridge plays into.
        Method seManager = AbstractMainActivity.class.getDeclaredMethod("getSeManager");
        seManager.setAccessible(true);
        Field poolField = SoundEffectManager.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        SoundPool pool = (SoundPool) poolField.get(seManager.invoke(activity));
        bridge(activity, "{\"method\":\"playSoundEffect\",\"params\":{\"seId\":\"fio_title\"}}");
        // The load of fio_title is reported to the shadow pool by hand before its play is checked.
        shadowOf(pool).notifyResourceLoaded(R.raw.fio_title, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.fio_title));

        // Turning the unit sound state off switches off both the sound effects and the BGM;
        // tearDown turns them back on.
        bridge(activity, "{\"method\":\"switchUnitSoundState\",\"params\":{\"state\":false,\"callbackId\":5}}");
        assertEquals("javascript:nativeBridge.executeCallback({status:'success'},5);", lastUrl(activity));
        assertFalse(SoundEnableUtil.getSoundEnable(activity, SoundEnableUtil.KEY_SE));
        assertFalse(SoundEnableUtil.getSoundEnable(activity, SoundEnableUtil.KEY_BGM));
    }
}
