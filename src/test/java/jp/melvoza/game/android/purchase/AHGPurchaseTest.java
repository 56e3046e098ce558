/*
 * Runs the purchase module's calls against a StandInServer that is started fresh for each test.
 * Before each test the module is created and given auth info for the user "tok", and after it the
 * module is destroyed. Each call gets a Result callback, whose await turns the main looper until
 * one of the two callbacks fires. Tests then read the error code or value and, where shown, the
 * latest alert dialog's message. The answer helper swaps the server's handler at a path for a
 * fixed status and body, which drives the error branches.
 */
package jp.melvoza.game.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.standin.PurchaseStandIn;
import jp.melvoza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The purchase module's branches against the stand-in server (the jobs run through the game screen: CoinShopTest). */
@RunWith(RobolectricTestRunner.class)
public class AHGPurchaseTest {
    private static final String COIN120 = "jp.melvoza.paris.coin120";
    private StandInServer server;
    private FragmentActivity activity;
    private PurchaseStandIn.User user;

    /**
     * Records whichever callback fires; both set done, so one Result serves one call only and a
     * second call needs a new one.
     */
    static class Result<T> implements AHGPurchase.Callback<T> {
        T value;
        AHGPurchaseException error;
        boolean done;

        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        public void onFailure(AHGPurchaseException e) {
            error = e;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            return await(10000);
        }

        /**
         * Polls until done or the deadline: each pass runs the main looper's queued work, then
         * sleeps 5 ms so background threads can progress; the last idle runs anything posted after
         * the final check, and a missing answer fails with "no answer".
         */
        Result<T> await(long millis) throws InterruptedException {
            for (long end = System.currentTimeMillis() + millis; !done && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // This token matches the one given to setAuthInfo below, so what a test sets on this
        // record, such as the birthday, is what the module's calls meet on the server.
        user = server.purchase.user("tok");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AHGPurchase.create(activity, AHGPurchase.Environment.PRODUCTION, "ua", "key");
        AHGPurchase.setAuthInfo(new AHGPurchaseAuthInfo("tok", "jp.melvoza.paris", "client", "acc", "as", "asUser"));
    }

    @After
    public void tearDown() {
        AHGPurchase.destroy();
        server.stop();
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Puts a fixed answer in place of the stand-in's at path. */
    private void answer(String path, int status, String body) {
        // The existing handler is removed first so a new one can be registered at the same path;
        // the fixed answer holds until the server stops in tearDown.
        server.http.removeContext(path);
        server.http.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which can differ from the string's
            // character count.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private Result<Map<String, PurchaseInfo>> purchase(String productId) throws InterruptedException {
        Result<Map<String, PurchaseInfo>> result = new Result<>();
        AHGPurchase.purchaseCoinFlow(productId, result);
        return result.await();
    }

    @Test
    public void purchaseOverTheMonthlyLimitIsRefused() throws Exception {
        // A ten-year-old buying the 10000 product is expected to be refused with 40003 and a
        // dialog whose message contains "NG".
        user.birthday = LocalDate.now().minusYears(10);
        Result<Map<String, PurchaseInfo>> ng = purchase("jp.melvoza.paris.coin10000");
        assertEquals(40003, ng.error.getErrorCode());
        assertTrue(dialog().contains("NG"));
    }

    @Test
    public void reusedSecurityKeyStopsBeforeTheStore() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        // Every securityKey request now gets the same key back.
        answer("/native/securityKey", 200, "{\"status\":200,\"securityKey\":\"same\"}");
        Result<Map<String, PurchaseInfo>> pageLoad = new Result<>();
        // The page-load run is expected to grant nothing and answer an empty map; after it, two
        // purchases with the repeated key fail, the first with 90004 and the next with 90000.
        AHGPurchase.retryGrantFlow(pageLoad, true);
        assertTrue(pageLoad.await().value.isEmpty());
        assertEquals(90004, purchase(COIN120).error.getErrorCode());
        assertEquals(90000, purchase(COIN120).error.getErrorCode());
    }

    @Test
    public void serverErrorStatusesMapToCodes() throws Exception {
        // Each pair is an HTTP status and the error code expected for it: 503 with a body that is
        // not JSON gives 50300, and 404 with a JSON body naming a code gives 40402.
        int[][] cases = {{503, 50300}, {404, 40402}};
        for (int[] c : cases) {
            answer("/native/getAccount", c[0],
                    c[0] == 503 ? "busy" : "{\"status\":404,\"code\":\"purchase.userDataBirthday\"}");
            // A new Result for each case, since done stays true once set.
            Result<Balance> balance = new Result<>();
            AHGPurchase.getAccountStatus(balance);
            assertEquals(c[1], balance.await().error.getErrorCode());
        }
    }

    @Test
    public void aServerThatNeverAnswersEndsInAFailure() throws Exception {
        // the connection is taken (the listen queue holds it), but no answer ever comes; the
        // failure comes after the 10 s read timeout and the three retries 1 s apart
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The module is pointed at the silent socket; port 0 let the system choose a free
            // loopback port, and accept is never called on it.
            System.setProperty("jp.melvoza.game.android.purchase.url", "http://127.0.0.1:" + silent.getLocalPort());
            Result<Balance> balance = new Result<>();
            AHGPurchase.getAccountStatus(balance);
            // The wait is 20 s because the default 10 s of await would end before the read timeout
            // and the retries run out.
            assertNotNull(balance.await(20000).error);
        } finally {
            // The URL goes back to the server's in every case, so a failed assertion does not
            // leave later calls pointed at the closed socket.
            System.setProperty("jp.melvoza.game.android.purchase.url", server.url());
        }
    }
}
