/*
 * Robolectric tests that start the Base SDK through CaBaseApi against a local test server and
 * check what reaches it: device registration and update, user tokens, three kinds of migration,
 * queuing and upload of action logs, AdCross fetches, and failure with no server. Before and after
 * each test the process state is wiped: Base is destroyed, ParrotBase's static device and token
 * are cleared, the CabaseOpenHelper singleton is closed and dropped, and files and preferences are
 * deleted. SDK calls finish asynchronously, so call() passes a Result callback and waitUntil pumps
 * the main looper until that callback has fired.
 */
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
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.google.gson.JsonObject;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.dto.AdCrossAd;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.setting.CaBaseSetting;
import jp.melvoza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Base SDK's jobs against the stand-in server, started by CaBaseApi.initialize. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseSdkTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        endProcess(); // a test of the app may have left Base running
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The database helper is a static singleton; closing and clearing it makes the next
        // getInstance build a new helper rather than reuse one left by an earlier test.
        Field helper = CabaseOpenHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((CabaseOpenHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        wipe();
    }

    @After
    public void tearDown() throws Exception {
        endProcess();
        server.stop();
    }

    /** Ends the process: Base stops and forgets its static device and token. */
    private static void endProcess() throws ReflectiveOperationException {
        // Base.destroy alone leaves ParrotBase's static device and token set; clearing them by
        // reflection makes the next start behave as a new process would.
        Base.destroy();
        for (String name : new String[] {"mDevice", "mUserToken"}) {
            Field field = ParrotBase.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the SDK as the application does and waits for its device. */
    private void start() {
        initialize();
        // Initialization registers the device in the background; hasDeviceId turning true marks
        // that step as done.
        waitUntil(CaBaseApi::hasDeviceId);
    }

    private void initialize() {
        CaBaseApi.initialize(app, CaBaseSetting.CAB_ENVIRONMENT, CaBaseSetting.CAB_APP_ID, CaBaseSetting.CAB_MINE_ID);
    }

    /** A second install on another device: its files and preferences are gone. */
    private void reinstall() throws ReflectiveOperationException {
        endProcess();
        // Deleting files and the "cabase" preferences removes the saved token, so after this start
        // hasUserToken is false.
        wipe();
        start();
    }

    private void wipe() {
        delete(app.getFilesDir());
        // Also clears the SDK's directory on external storage, so nothing kept there survives into
        // the next start.
        delete(new File(Environment.getExternalStorageDirectory(), "Android/data/jp.co.cyberagent.base"));
        app.getSharedPreferences("cabase", 0).edit().clear().commit();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing directory; the empty array ends the
        // recursion there before the file itself is deleted.
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Up to 1000 rounds of 10 ms, about 10 s in all, before the final assertion reports a
        // timeout.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Callbacks posted to the main looper run only when Robolectric idles it, so the loop
            // must pump it on each round.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A callback's outcome: the entity, or the failure's status, code and kind. */
    private static final class Result<D> implements CaBaseApi.ParrotCallback<D>, Callback<D, ApiException> {
        /**
         * volatile so that a write from another thread is seen by the polling loop in call.
         */
        volatile boolean done;
        D entity;
        Integer status;
        String code;
        int kind;

        @Override
        public void onSuccess(D entity) {
            this.entity = entity;
            done = true;
        }

        @Override
        public void onFailure(int status, String code, int kind) {
            this.status = status;
            this.code = code;
            this.kind = kind;
            done = true;
        }

        /**
         * Adapts the two-argument callback form: a null exception counts as success, otherwise the
         * exception's status and code are recorded with kind 0.
         */
        @Override
        public void onResult(D entity, ApiException e) {
            if (e == null) {
                onSuccess(entity);
            } else {
                onFailure(e.getStatus(), e.getCode(), 0);
            }
        }

        /**
         * Fails, with the code as the message, whenever a failure status was recorded, so reading
         * a value also asserts that the call succeeded.
         */
        D value() {
            assertNull(code, status);
            return entity;
        }
    }

    private static <D> Result<D> call(Consumer<Result<D>> call) {
        Result<D> result = new Result<>();
        call.accept(result);
        waitUntil(() -> result.done);
        return result;
    }

    /**
     * Rows in mine_logs are action logs not yet uploaded; 0 means the queue has drained.
     */
    private long queuedLogs() {
        return DatabaseUtils.queryNumEntries(CabaseOpenHelper.getInstance(app).getReadableDatabase(), "mine_logs");
    }

    private String newUserToken() {
        // Creates a token with the argument "frm" and fails the test if that call fails.
        return call((Result<String> r) -> CaBaseApi.createUserToken("frm", r)).value();
    }

    private static Result<Boolean> log(String type) {
        // Builds an action log with a fixed version and empty contents; the tests expect a true
        // success value when it is accepted.
        return call((Result<Boolean> r) -> Mine.to().addActionLog().actionType(type).version("0-0-1")
                .contents(Collections.<String, Object>emptyMap()).build().done(r));
    }

    @Test
    public void startRegistersTheDeviceOnceThenSendsChangedDeviceInfo() throws Exception {
        start();
        String id = CaBaseApi.getDeviceId();
        assertEquals(Collections.singleton(id), server.parrot.devices.keySet());

        // A second start with the same saved data keeps the device ID, and device.register is
        // still the only call the server has seen.
        endProcess();
        start();
        assertEquals(id, CaBaseApi.getDeviceId());
        assertEquals(Collections.singletonList("device.register"), server.parrot.methods);

        // After an OS update, a start checks the user token and then sends the new device info.
        newUserToken();
        // A saved device_info that differs from what the device now reports is what makes the next
        // start send device.update.
        app.getSharedPreferences("cabase", 0).edit().putString("device_info", "{\"name\":\"old\"}").commit();
        endProcess();
        start();
        // device.update comes after application.check, so the test waits for it before comparing
        // the full list of calls.
        waitUntil(() -> server.parrot.methods.contains("device.update"));
        assertEquals(Arrays.asList("device.register", "application.create", "application.check", "device.update"),
                server.parrot.methods);
    }

    @Test
    public void userTokenIsCreatedCheckedResetWhenExpiredAndUnknownIs404() {
        start();
        // With no user token yet, the check fails with status 401.
        assertEquals(Integer.valueOf(401), call(CaBaseApi::checkUserToken).status);

        String token = newUserToken();
        assertEquals(token, CaBaseApi.getUserToken());
        assertTrue(call(CaBaseApi::checkUserToken).value());

        // Marking the token expired on the server makes the check succeed with false rather than
        // fail.
        server.parrot.expiredTokens.add(token);
        assertFalse(call(CaBaseApi::checkUserToken).value());
        String fresh = call(CaBaseApi::resetUserToken).value();
        assertNotEquals(token, fresh);
        assertEquals(fresh, CaBaseApi.getUserToken());
        // The reset token maps to user "U1" on the server.
        assertEquals("U1", server.parrot.userTokens.get(fresh));

        // Once the server no longer knows the token, the check fails with 404 and code
        // api.token.unknown, classed as a client failure.
        server.parrot.userTokens.remove(fresh);
        Result<Boolean> unknown = call(CaBaseApi::checkUserToken);
        assertEquals(Integer.valueOf(404), unknown.status);
        assertEquals("api.token.unknown", unknown.code);
        assertEquals(CaBaseApi.CALLBACK_FAIL_CODE_CLIENT, unknown.kind);
    }

    @Test
    public void userMigrationPublishedOnOneInstallAppliesOnAnother() throws Exception {
        start();
        newUserToken();
        // The migration UID and token are read from the returned map under CaBaseApi's key
        // constants.
        Map<String, String> published = call(CaBaseApi::createUserMigration).value();
        String uid = published.get(CaBaseApi.PARROT_MIGRATE_UID_KEY);
        String migration = published.get(CaBaseApi.PARROT_MIGRATE_TOKEN_KEY);

        reinstall();
        assertFalse(CaBaseApi.hasUserToken());
        Consumer<Result<String>> apply = r -> CaBaseApi.applyUserMigration(uid, migration, r);
        String applied = call(apply).value();
        assertEquals(applied, CaBaseApi.getUserToken());
        assertEquals(uid, server.parrot.userTokens.get(applied));
        // A second apply of the same migration gets 404, so each published migration works only
        // once.
        assertEquals(Integer.valueOf(404), call(apply).status);
    }

    @Test
    public void melvozaMigrationIsCreatedThenSetOnAnotherInstall() throws Exception {
        start();
        String uid = server.parrot.userTokens.get(newUserToken());
        call((Result<Void> r) -> CaBaseApi.createMelvozaMigration("ENC", r)).value();

        reinstall();
        // A key that was never created gets 404; the key created before the reinstall restores the
        // same user.
        assertEquals(Integer.valueOf(404), call((Result<String> r) -> CaBaseApi.applyMelvozaMigration("OTHER", r)).status);
        String applied = call((Result<String> r) -> CaBaseApi.applyMelvozaMigration("ENC", r)).value();
        assertEquals(uid, server.parrot.userTokens.get(applied));
        assertEquals(applied, CaBaseApi.getUserToken());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void legacyMigrationAppliedOnAnotherInstallKeepsTheNewToken() throws Exception {
        start();
        String uid = server.parrot.userTokens.get(newUserToken());
        // Uses the deprecated ParrotBase migration calls directly rather than going through
        // CaBaseApi.
        String migration = call((Result<ParrotMigrationCreateResponse> r) -> ParrotBase.to().createMigration().done(r))
                .value().migration.token;

        reinstall();
        // The new install first makes its own token; applying the migration must then replace it
        // with the migrated user's token.
        newUserToken();
        String applied = call((Result<ParrotUserToken> r) -> ParrotBase.to().applyMigration(migration).done(r)).value().token;
        assertEquals(uid, server.parrot.userTokens.get(applied));
        assertEquals(applied, CaBaseApi.getUserToken());
    }

    @Test
    public void actionLogsWaitInSqliteUntilUploadedThenAreDeleted() {
        start();
        String url = System.getProperty("jp.co.cyberagent.base.url");
        // With this URL the first log call reports status -1, yet the log stays queued, because it
        // reaches the server later.
        System.setProperty("jp.co.cyberagent.base.url", "http://127.0.0.1:1");
        assertEquals(Integer.valueOf(-1), log("first").status);

        System.setProperty("jp.co.cyberagent.base.url", url);
        // After the URL is restored, the queued first log is uploaded along with the second, and
        // the loop below counts both.
        assertTrue(log("second").value());
        waitUntil(() -> queuedLogs() == 0);
        int sent = 0;
        for (JsonObject log : server.parrot.logs.get(CaBaseSetting.CAB_MINE_ID)) {
            if (log.get("action_type").getAsString().matches("first|second")) {
                sent++;
                // Each uploaded log carries the device ID in its client object.
                assertEquals(CaBaseApi.getDeviceId(), log.getAsJsonObject("client").get("device_id").getAsString());
            }
        }
        assertEquals(2, sent);
    }

    @Test
    public void aLogBatchTheServerRefusesWith4xxIsDeletedAsSent() {
        start();
        AtomicInteger refused = new AtomicInteger();
        // Replaces the server's /tr/ handler with one that answers 400, with no body, to every
        // request.
        server.http.removeContext("/tr/");
        server.http.createContext("/tr/", exchange -> {
            refused.incrementAndGet();
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        assertTrue(log("refused").value());
        // The queue still drains although every upload was refused, so a 4xx answer leads to the
        // queued rows being deleted.
        waitUntil(() -> refused.get() > 0 && queuedLogs() == 0);
    }

    @Test
    public void adCrossFetchesAnAdAndAdsInBulk() {
        // The app does not join AdCross.
        Base.with(app).plugin(AdCross.create()).create();
        // getAd returns one ad for one ID, and getAds returns one ad for each of the two IDs.
        assertNotNull(call((Result<AdCrossAd> r) -> AdCross.to().getAd("A1").done(r)).value());
        assertEquals(2, call((Result<List<AdCrossAd>> r) -> AdCross.to().getAds(Arrays.asList("a", "b")).done(r)).value().size());
    }

    @Test
    public void withoutTheServerCallsFailLocallyAsClientErrors() {
        // With this URL the device is never registered, so createUserToken fails locally with 401
        // and api.device.empty.
        System.setProperty("jp.co.cyberagent.base.url", "http://127.0.0.1:1");
        initialize();
        Result<String> noDevice = call((Result<String> r) -> CaBaseApi.createUserToken("frm", r));
        assertEquals(Integer.valueOf(401), noDevice.status);
        assertEquals("api.device.empty", noDevice.code);
        assertEquals(CaBaseApi.CALLBACK_FAIL_CODE_CLIENT, noDevice.kind);
        // Rows still build up in mine_logs although no upload can succeed.
        waitUntil(() -> queuedLogs() > 0);
    }
}
