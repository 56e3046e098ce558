package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.deka.DekaGraph;
import jp.co.cyberagent.base.dto.AdCrossAd;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.melvoza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Base SDK's jobs against the stand-in server, started as CaBaseApi.initialize starts it
 * (ParrotBase, Mine and DekaGraph).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseSdkTest {
    private static final String MINE_ID = "MINE";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A test of the app may have left Base running.
        Base.destroy();
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field helper = CabaseOpenHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((CabaseOpenHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        wipe();
    }

    @After
    public void tearDown() {
        Base.destroy();
        server.stop();
    }

    /** Starts Base and waits for its plugins; returns the error start reported, or null. */
    private Object start(Plugin... extra) {
        final Object[] out = {null, false};
        BaseBuilder builder = Base.with(app).setEnvironment(Base.Environment.STAGING).setDebug(true)
                .plugin(ParrotBase.create("APP")).plugin(Mine.create(MINE_ID)).plugin(DekaGraph.create(app));
        for (Plugin plugin : extra) {
            builder.plugin(plugin);
        }
        builder.create(new Callback<Void, jp.co.cyberagent.base.async.AsyncException>() {
            @Override
            public void onResult(Void result, jp.co.cyberagent.base.async.AsyncException error) {
                out[0] = error;
                out[1] = true;
            }
        });
        waitFor(out);
        return out[0];
    }

    /** A second install on another device: its files and preferences are gone. */
    private void reinstall() {
        Base.destroy();
        wipe();
        assertNull(start());
    }

    private void wipe() {
        delete(app.getFilesDir());
        delete(new File(Environment.getExternalStorageDirectory(), "Android/data/jp.co.cyberagent.base"));
        app.getSharedPreferences("cabase", 0).edit().clear().commit();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    private static void waitFor(Object[] out) {
        for (int i = 0; i < 1000 && !Boolean.TRUE.equals(out[1]); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", (Boolean) out[1]);
    }

    /** Waits for the outcome on the main thread: {value, error}. */
    private static Object[] await(Async<?, ?> async) {
        final Object[] out = {null, false, null};
        async.done(new Callback<Object, Object>() {
            @Override
            public void onResult(Object result, Object error) {
                out[0] = result;
                out[2] = error;
                out[1] = true;
            }
        });
        waitFor(out);
        return new Object[]{out[0], out[2]};
    }

    private static <T> T value(Async<T, ?> async) {
        Object[] out = await(async);
        assertNull(String.valueOf(out[1]), out[1]);
        @SuppressWarnings("unchecked") T value = (T) out[0];
        return value;
    }

    private static ApiException error(Async<?, ?> async) {
        return (ApiException) await(async)[1];
    }

    private long queuedLogs() {
        return DatabaseUtils.queryNumEntries(CabaseOpenHelper.getInstance(app).getReadableDatabase(), "mine_logs");
    }

    @Test
    public void startRegistersTheDeviceOnceThenSendsChangedDeviceInfo() {
        assertNull(start());
        String id = ParrotBase.to().getDeviceId();
        assertEquals(Collections.singleton(id), server.parrot.devices.keySet());

        Base.destroy();
        assertNull(start());
        assertEquals(id, ParrotBase.to().getDeviceId());
        assertEquals(Collections.singletonList("device.register"), server.parrot.methods);

        // After an OS update, a start checks the user token and then sends the new device info.
        value(ParrotBase.to().createUserToken("frm"));
        app.getSharedPreferences("cabase", 0).edit().putString("device_info", "{\"name\":\"old\"}").commit();
        Base.destroy();
        assertNull(start());
        for (int i = 0; i < 100 && !server.parrot.methods.contains("device.update"); i++) {
            waitFor(new Object[]{null, true});
        }
        assertEquals(Arrays.asList("device.register", "application.create", "application.check", "device.update"),
                server.parrot.methods);
    }

    @Test
    public void userTokenIsCreatedCheckedResetWhenExpiredAndUnknownIs404() {
        assertNull(start());
        ParrotBase parrot = ParrotBase.to();
        assertEquals(401, error(parrot.checkUserToken()).getStatus());

        String token = value(parrot.createUserToken("frm")).token;
        assertEquals(token, parrot.getUserToken());
        assertTrue(value(parrot.checkUserToken()).isValid);

        server.parrot.expiredTokens.add(token);
        ParrotTokenResult expired = value(parrot.checkUserToken());
        assertFalse(expired.isValid);
        String fresh = value(parrot.getFreshUserToken()).token;
        assertNotEquals(token, fresh);
        assertEquals(fresh, parrot.getUserToken());
        assertEquals("U1", server.parrot.userTokens.get(fresh));

        server.parrot.userTokens.remove(fresh);
        ApiException unknown = error(parrot.checkUserToken());
        assertEquals(404, unknown.getStatus());
        assertEquals("api.token.unknown", unknown.getCode());
    }

    @Test
    public void userMigrationPublishedOnOneInstallAppliesOnAnother() {
        assertNull(start());
        value(ParrotBase.to().createUserToken("frm"));
        ParrotUserMigrationCreateResponse published = value(ParrotBase.to().createUserMigration());

        reinstall();
        assertNull(ParrotBase.to().getUserToken());
        ParrotUserToken applied = value(ParrotBase.to().applyUserMigration(published.user.uid, published.migration.token));
        assertEquals(applied.token, ParrotBase.to().getUserToken());
        assertEquals(published.user.uid, server.parrot.userTokens.get(applied.token));
        assertEquals(404, error(ParrotBase.to().applyUserMigration(published.user.uid, published.migration.token)).getStatus());
    }

    @Test
    public void melvozaMigrationIsCreatedThenSetOnAnotherInstall() {
        assertNull(start());
        String uid = server.parrot.userTokens.get(value(ParrotBase.to().createUserToken("frm")).token);
        value(ParrotBase.to().createMelvozaMigration("ENC", true));

        reinstall();
        assertEquals(404, error(ParrotBase.to().applyMelvozaMigration("OTHER")).getStatus());
        ParrotUserToken applied = value(ParrotBase.to().applyMelvozaMigration("ENC"));
        assertEquals(uid, server.parrot.userTokens.get(applied.token));
        assertEquals(applied.token, ParrotBase.to().getUserToken());
    }

    @Test
    public void actionLogsWaitInSqliteUntilUploadedThenAreDeleted() {
        assertNull(start());
        String url = System.getProperty("jp.co.cyberagent.base.url");
        System.setProperty("jp.co.cyberagent.base.url", "http://127.0.0.1:1");
        ApiException offline = error(Mine.to().addActionLog().actionType("first").version("0-0-1")
                .contents(Collections.<String, Object>emptyMap()).build());
        assertEquals(-1, offline.getStatus());
        assertTrue(queuedLogs() >= 1);

        System.setProperty("jp.co.cyberagent.base.url", url);
        assertTrue(value(Mine.to().addActionLog().actionType("second").version("0-0-1")
                .contents(Collections.<String, Object>singletonMap("k", "v")).build()));
        for (int i = 0; i < 100 && queuedLogs() > 0; i++) {
            waitFor(new Object[]{null, true});
        }
        assertEquals(0, queuedLogs());
        List<String> sent = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject log : server.parrot.logs.get(MINE_ID)) {
            sent.add(log.get("action_type").getAsString());
            assertEquals(ParrotBase.to().getDeviceId(), log.getAsJsonObject("client").get("device_id").getAsString());
        }
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("first", "second")));
    }

    @Test
    public void aLogBatchTheServerRefusesWith4xxIsDeletedAsSent() {
        assertNull(start());
        server.http.removeContext("/tr/");
        assertTrue(value(Mine.to().addActionLog().actionType("refused").version("0-0-1")
                .contents(Collections.<String, Object>emptyMap()).build()));
        for (int i = 0; i < 100 && queuedLogs() > 0; i++) {
            waitFor(new Object[]{null, true});
        }
        assertEquals(0, queuedLogs());
    }

    @Test
    public void adCrossFetchesAnAdAndAdsInBulk() {
        assertNull(start(AdCross.create()));
        assertNotNull(value(AdCross.to().getAd("A1")));
        List<AdCrossAd> ads = value(AdCross.to().getAds(Arrays.asList("a", "b")));
        assertEquals(2, ads.size());
    }

    @Test
    public void withoutTheServerStartFailsAndCallsRejectLocally() {
        System.setProperty("jp.co.cyberagent.base.url", "http://127.0.0.1:1");
        assertEquals(-1, ((ApiException) start()).getStatus());
        ApiException noDevice = error(ParrotBase.to().createUserToken("frm"));
        assertEquals(401, noDevice.getStatus());
        assertEquals("api.device.empty", noDevice.getCode());
    }
}
