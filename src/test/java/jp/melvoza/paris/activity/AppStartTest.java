package jp.melvoza.paris.activity;

import static jp.melvoza.paris.activity.Driver.await;
import static jp.melvoza.paris.activity.Driver.lastUrl;
import static jp.melvoza.paris.activity.Driver.next;
import static jp.melvoza.paris.activity.Driver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.time.Duration;

import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.paris.R;
import jp.melvoza.paris.application.GameCustomApplication;
import jp.melvoza.paris.receiver.InvitedReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app from its launcher, as Android starts it: the application, the splash (the first launch
 * opens F.O.X's browser and comes back through the deep link), the title screen, a tap on Start,
 * the game screen. It prints each screen and writes it to target/screens/ (README: start).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends Driver.StandInTest {
    @Test
    public void launcherReachesTheGameScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameCustomApplication);
        await("the device registration", () -> !server.parrot.devices.isEmpty());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<GameSplashActivity> first = Robolectric.buildActivity(GameSplashActivity.class, launch).setup();
        screen(first.get(), "1-splash");
        Intent browser = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(server.url() + "/fox/conversion", browser.getDataString());
        await("the splash's tasks", () -> !PreferenceUtil.getIsFirstBoot(app));
        first.pause().stop();
        assertTrue(first.get().isFinishing());

        GameSplashActivity splash = Robolectric.buildActivity(GameSplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("melvozaparis://invite?code=FRIEND1"))).setup().get();
        // The title's frames come every 16 ms of the clock, as a device draws them, so its pulse shows.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        StartPageActivity title = next(splash, StartPageActivity.class);
        assertEquals("FRIEND1", InvitedReceiver.getCode(app));
        // the first title screen ever plays the opening movie to its end
        GameOpeningMovieActivity movie = next(title, GameOpeningMovieActivity.class);
        Driver.endMovie(movie);
        assertTrue(movie.isFinishing());
        View start = title.findViewById(R.id.startButton);
        await("the Start button at its brightest", () -> start.getAlpha() > 0.9f);
        screen(title, "2-title");
        ShadowChoreographer.setPaused(false);

        start.performClick();
        GameActivity game = next(title, GameActivity.class);
        await("the terms page", () -> lastUrl(game) != null && lastUrl(game).endsWith("/migration_term_confirmation.html"));
        screen(game, "3-game");
    }
}
