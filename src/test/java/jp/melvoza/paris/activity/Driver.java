package jp.melvoza.paris.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.base.Base;
import jp.co.cyberagent.base.ParrotBase;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.analytics.FoxAnalyticsManager;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.paris.R;
import jp.melvoza.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app's screens in tests: waits, finds the WebView, plays the browser's login POST. */
final class Driver {
    static final String SITE = "http://" + GameSetting.GAME_DOMAIN;

    private Driver() {
    }

    /** A test class against the stand-in server; each test starts and ends as a new process. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = PostingWebView.class)
    public abstract static class StandInTest {
        static StandInServer server;

        @BeforeClass
        public static void startServer() throws Exception {
            server = StandInServer.start();
        }

        @AfterClass
        public static void stopServer() {
            server.stop();
        }

        @Before
        public void startProcess() throws Exception {
            newProcess();
        }

        @After
        public void stopProcess() throws Exception {
            endProcess();
        }
    }

    /**
     * The WebView's POST, which Robolectric's WebView does not record, and its page URL, which a
     * javascript: URL runs in and leaves as it was.
     */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String postedUrl;
        static byte[] postedBody;

        @Implementation
        protected void loadUrl(String url) {
            String page = getUrl();
            super.loadUrl(url);
            if (url.startsWith("javascript:")) {
                ReflectionHelpers.setField(ShadowWebView.class, this, "originalUrl", page);
            }
        }

        @Implementation
        protected void postUrl(String url, byte[] body) {
            postedUrl = url;
            postedBody = body;
        }
    }

    /** Runs the main looper (its clock too) until the condition holds, letting threads work. */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Ends the test's process: Base stops and forgets the device and token it held in statics, and
     * F.O.X measurement is on again, as in a new process.
     */
    static void endProcess() throws ReflectiveOperationException {
        Base.destroy();
        FoxAnalyticsManager.disableFoxAnalyticsFunction(false);
        for (String name : new String[] {"mDevice", "mUserToken"}) {
            Field field = ParrotBase.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Starts the application again in a new process's state, as a test of another area may have
     * left Base running (then the application's own start does nothing).
     */
    static void newProcess() throws ReflectiveOperationException {
        endProcess();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The game screen of an install past its first launch, its Base start finished. */
    static GameActivity gameScreen() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setIsFirstBoot(false, app);
        await("the device registration", CaBaseApi::hasDeviceId);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await("the first page", () -> lastUrl(game) != null);
        return game;
    }

    /** A new player: the game screen, Start from the beginning, the login; logged in at the end. */
    static GameActivity newPlayer() throws Exception {
        GameActivity game = gameScreen();
        bridge(game, "{\"method\":\"startNew\"}");
        login(game);
        await("the start page", () -> lastUrl(game).startsWith(SITE + GameSetting.URL_HOME));
        return game;
    }

    /** The activity the given one started next, of the given type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        final Intent[] intent = {null};
        await(type.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && type.getName().equals(intent[0].getComponent().getClassName()));
        return intent[0];
    }

    /** The activity the given one started next, of the given type, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static WebView webView(GameActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webView1)).getChildAt(0);
    }

    static String lastUrl(GameActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** A navigation the page asks for, as the WebView hands it to the app. */
    static boolean navigate(GameActivity activity, String url) {
        return shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    static boolean bridge(GameActivity activity, String json) {
        try {
            return navigate(activity, "native-bridge://" + java.net.URLEncoder.encode(json, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    static void pageFinished(GameActivity activity, String url) {
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), url);
    }

    /**
     * Plays the browser's part of the login: sends the POST the app made to the stand-in, tells the
     * app the page finished, and hands the page text to the script interface with the code the app
     * put into its script, on a thread of its own as a WebView does.
     */
    static void login(GameActivity activity) throws Exception {
        await("the login POST", () -> PostingWebView.postedUrl != null);
        String url = PostingWebView.postedUrl;
        PostingWebView.postedUrl = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(PostingWebView.postedBody);
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        pageFinished(activity, url);
        String script = lastUrl(activity);
        String code = script.substring(script.lastIndexOf(",'") + 2, script.lastIndexOf("');"));
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("nativeBridgeInterface");
        Method method = bridge.getClass().getMethod("getLoginResponse", String.class, String.class);
        method.setAccessible(true);
        Throwable[] failure = {null};
        Thread javaBridge = new Thread(() -> {
            try {
                method.invoke(bridge, page, code);
            } catch (ReflectiveOperationException e) {
                failure[0] = e.getCause() != null ? e.getCause() : e;
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        if (failure[0] != null) {
            throw new AssertionError("the script interface failed", failure[0]);
        }
    }

    /** The opening movie's end, as its VideoView reports it. */
    static void endMovie(Activity movie) {
        VideoView video = (VideoView) ((ViewGroup) movie.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /** Writes what the activity's window shows to target/screens/<name>.png. */
    static void screen(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " (" + activity.getClass().getSimpleName() + ") -> " + file);
    }
}
