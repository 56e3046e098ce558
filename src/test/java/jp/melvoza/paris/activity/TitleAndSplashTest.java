/*
 * Checks the splash screen's version and restriction handling and the title screen's start, button
 * pulse, inquiry mail and opening movie against the test server. The server's newestVersion,
 * lowestVersion and restrictedFunctions decide which dialog or next screen the splash shows, and
 * tearDown puts back the defaults the other tests expect. Dialogs and activity starts follow
 * asynchronous server answers, so tests wait with Driver.await instead of checking at once.
 */
package jp.melvoza.paris.activity;

import static jp.melvoza.paris.activity.Driver.await;
import static jp.melvoza.paris.activity.Driver.newPlayer;
import static jp.melvoza.paris.activity.Driver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.paris.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The splash's version gates, the title screen's Start, pulse, inquiry and opening movie. */
public class TitleAndSplashTest extends Driver.StandInTest {
    @After
    public void tearDown() {
        // 2.0.3 is the app version that the inquiry mail reports, so by default neither update
        // dialog appears.
        server.game.newestVersion = "2.0.3";
        server.game.lowestVersion = "1.0.0";
        server.game.restrictedFunctions = new ArrayList<>();
    }

    private static StartPageActivity title() {
        return Robolectric.buildActivity(StartPageActivity.class).setup().get();
    }

    /**
     * Waits because the dialog appears only after a server answer; it returns the latest one
     * shown, so an earlier dialog must be cleared with ShadowAlertDialog.reset first.
     */
    private static AlertDialog dialog() {
        await("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startWithAnUnknownTokenShowsItsErrorAndItsDismissalBringsTheBgmBack() throws Exception {
        newPlayer();
        // Removing the token from the parrot server makes Start fail with the user-not-found
        // error.
        server.parrot.userTokens.remove(CaBaseApi.getUserToken());
        // a BGM that does not reach its end (and loop) within the test
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the first resume plays the opening movie; the next one plays the BGM
        StartPageActivity title = Robolectric.buildActivity(StartPageActivity.class).setup().pause().resume().get();
        // The private _mediaPlayer field is read by reflection, so renaming it in
        // StartPageActivity breaks this test.
        Field player = StartPageActivity.class.getDeclaredField("_mediaPlayer");
        player.setAccessible(true);
        ShadowMediaPlayer bgm = shadowOf((MediaPlayer) player.get(title));
        title.findViewById(R.id.startButton).performClick();
        AlertDialog error = dialog();
        assertEquals(title.getString(R.string.authErrorMessageStartUserNotFound),
                shadowOf(error).getMessage().toString());
        // Drains every started intent; implicit intents have no component, and none may be the
        // game screen.
        for (Intent next; (next = shadowOf(title).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !GameActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // The BGM is muted while the error shows; pressing OK must bring it back to 0.7.
        assertEquals(0f, bgm.getLeftVolume(), 0f);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the BGM at its volume again", () -> bgm.getLeftVolume() == 0.7f);
    }

    @Test
    public void theStartButtonPulseEndsWithTheTitle() throws Exception {
        ActivityController<StartPageActivity> title = Robolectric.buildActivity(StartPageActivity.class).setup();
        View start = title.get().findViewById(R.id.startButton);
        Thread.sleep(100); // the first pulse, at once, has been posted
        // The title is destroyed and its pending posts are run, then the button is hidden, so only
        // a pulse that survived destroy could make it visible again.
        title.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        start.setVisibility(View.INVISIBLE);
        Thread.sleep(2000); // a pulse comes every 1.9 s and makes the button visible
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, start.getVisibility());
    }

    @Test
    public void inquiryOpensTheSupportMail() {
        StartPageActivity title = title();
        title.findViewById(R.id.inquiryButton).performClick();
        Intent mail = shadowOf(title).getNextStartedActivity();
        // Other activities may be started first, so intents are skipped until the SENDTO mail.
        while (!Intent.ACTION_SENDTO.equals(mail.getAction())) {
            mail = shadowOf(title).getNextStartedActivity();
        }
        assertEquals("mailto:" + title.getString(R.string.inquiryMailAddress), mail.getDataString());
        assertEquals(title.getString(R.string.inquiryMailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must carry the app version line, 2.0.3 here.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("アプリバージョン: 2.0.3\n"));
    }

    @Test
    public void openingMovieFinishesWhenItEnds() {
        // The movie is given as an android.resource URI built from the raw resource id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameOpeningMovieActivity.class)
                .putExtra(GameOpeningMovieActivity.MOVIE, "android.resource://jp.melvoza.paris/" + R.raw.opening_mv_1500);
        GameOpeningMovieActivity movie = Robolectric.buildActivity(GameOpeningMovieActivity.class, intent).setup().get();
        assertTrue(!movie.isFinishing());
        Driver.endMovie(movie);
        assertTrue(movie.isFinishing());
    }

    @Test
    public void restrictedMeasurementSkipsTheBrowserOnTheFirstLaunch() {
        // With measurement restricted, a first launch must start exactly one activity, the title,
        // and no browser; await collects intents until at least one has started.
        server.game.restrictedFunctions = Arrays.asList("measurement");
        GameSplashActivity splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
        List<Intent> intents = new ArrayList<>();
        await("the title", () -> {
            for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
                intents.add(i);
            }
            return !intents.isEmpty();
        });
        assertEquals(1, intents.size());
        assertEquals(StartPageActivity.class.getName(), intents.get(0).getComponent().getClassName());
    }

    @Test
    public void olderVersionsAreAskedOrMadeToUpdate() {
        PreferenceUtil.setIsFirstBoot(false, RuntimeEnvironment.getApplication());
        // First boot is off and the device id is registered first, so the splash reaches the
        // version check.
        await("the device registration", CaBaseApi::hasDeviceId);
        // A newest version of 2.1.0 above the app's 2.0.3, while the lowest stays 1.0.0, asks
        // optionally; declining goes on to the title.
        server.game.newestVersion = "2.1.0";
        GameSplashActivity splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
        AlertDialog optional = dialog();
        assertEquals(splash.getString(R.string.alertDialogOptionUpdateMessage), shadowOf(optional).getMessage().toString());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        started(splash, StartPageActivity.class);

        // Clears the previous dialog so dialog() waits for the new one.
        ShadowAlertDialog.reset();
        // A lowest version of 2.0.4 above 2.0.3 forces the update: the positive button opens the
        // market for jp.melvoza.paris, the splash finishes, and the title is never started.
        server.game.lowestVersion = "2.0.4";
        splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
        AlertDialog forced = dialog();
        assertEquals(splash.getString(R.string.alertDialogFourceUpdateMessage), shadowOf(forced).getMessage().toString());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] market = {null};
        // The market intent is read from the application, not from the splash.
        await("the market", () -> (market[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && market[0].getDataString().startsWith("market:")
                && "jp.melvoza.paris".equals(market[0].getData().getQueryParameter("id")));
        await("the splash to close", splash::isFinishing);
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(StartPageActivity.class.getName()));
        }
    }
}
