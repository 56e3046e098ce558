package jp.melvoza.game.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.BalanceDeka;
import jp.melvoza.game.android.purchase.result.Exchange;
import jp.melvoza.game.android.purchase.result.ProductInfo;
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

/** The purchase module against the stand-in server, with the unpaid store unless a test sets PaidStore. */
@RunWith(RobolectricTestRunner.class)
public class AHGPurchaseTest {
    private static final String COIN120 = "jp.melvoza.paris.coin120";
    private StandInServer server;
    private FragmentActivity activity;
    private PurchaseStandIn.User user;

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
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; ) {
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

    private Result<Map<String, PurchaseInfo>> purchase(String productId) throws InterruptedException {
        Result<Map<String, PurchaseInfo>> result = new Result<>();
        AHGPurchase.purchaseCoinFlow(productId, result);
        return result.await();
    }

    @Test
    public void coinPageHasBalanceAndProductsPricedAlikeByStore() throws Exception {
        user.purchasedBalance = 30;
        new PaidStore(activity).price(COIN120, "\uffe5120").price("jp.melvoza.paris.coin1200", "\uffe51,000").install();
        Result<Balance> balance = new Result<>();
        AHGPurchase.getAccountStatus(balance);
        assertEquals(30, (int) balance.await().value.getPurchasedBalance());

        Result<ProductInfo> products = new Result<>();
        AHGPurchase.getProductList(products);
        assertEquals(1, products.await().value.getProducts().length);
        assertEquals(COIN120, products.value.getProducts()[0].getProductId());
    }

    @Test
    public void unpaidStoreEndsInFailureDialogAndGrantsNothing() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        assertEquals(90004, purchase(COIN120).error.getErrorCode());
        assertTrue(dialog().startsWith("Google決済に失敗しました"));
        assertEquals(0, user.purchasedBalance);
    }

    @Test
    public void paidStoreGrantsOnceAndConsumes() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        PaidStore store = new PaidStore(activity).price(COIN120, "\uffe5120").install();
        PurchaseInfo info = purchase(COIN120).value.get(COIN120);
        assertEquals("120", info.getPrice());
        assertEquals("GPA.1", info.getOrderId());
        assertEquals("コイン購入が完了しました。", dialog());
        assertEquals(100, user.purchasedBalance);
        assertTrue(store.owned.isEmpty());

        // The same store purchase sent again is not granted twice.
        Result<Map<String, PurchaseInfo>> replay = new Result<>();
        AHGPurchase.reGrantByPurchase(Arrays.asList(store.last), replay);
        assertEquals(40903, replay.await().error.getErrorCode());
        assertEquals(100, user.purchasedBalance);
    }

    @Test
    public void purchaseLimitAsksBirthdayThenRefusesOverLimit() throws Exception {
        Result<Map<String, PurchaseInfo>> input = purchase(COIN120);
        assertEquals(40003, input.error.getErrorCode());
        assertEquals("INPUT", input.error.getMessage());
        assertNull(dialog());

        Result<String> future = new Result<>();
        AHGPurchase.registerBirthday("2999-01-01", future);
        assertEquals(40004, future.await().error.getErrorCode());
        assertNull(user.birthday);

        String child = LocalDate.now().minusYears(10).toString();
        Result<String> birthday = new Result<>();
        AHGPurchase.registerBirthday(child, birthday);
        assertEquals(child, birthday.await().value);
        Result<Map<String, PurchaseInfo>> ng = purchase("jp.melvoza.paris.coin10000");
        assertEquals(40003, ng.error.getErrorCode());
        assertTrue(dialog().contains("NG"));
    }

    @Test
    public void reusedSecurityKeyStopsBeforeTheStore() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        server.http.removeContext("/native/securityKey");
        server.http.createContext("/native/securityKey", exchange -> {
            byte[] body = "{\"status\":200,\"securityKey\":\"same\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Result<Map<String, PurchaseInfo>> pageLoad = new Result<>();
        AHGPurchase.retryGrantFlow(pageLoad, true);
        assertTrue(pageLoad.await().value.isEmpty());
        assertEquals(90004, purchase(COIN120).error.getErrorCode());
        assertEquals(90000, purchase(COIN120).error.getErrorCode());
    }

    @Test
    public void serverErrorStatusesMapToCodes() throws Exception {
        int[][] cases = {{503, 50300}, {404, 40402}};
        for (int[] c : cases) {
            server.http.removeContext("/native/getAccount");
            server.http.createContext("/native/getAccount", exchange -> {
                byte[] body = (c[0] == 503 ? "busy" : "{\"status\":404,\"code\":\"purchase.userDataBirthday\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(c[0], body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            Result<Balance> balance = new Result<>();
            AHGPurchase.getAccountStatus(balance);
            assertEquals(c[1], balance.await().error.getErrorCode());
        }
    }

    @Test
    public void exchangeMovesDekaCoinsWithinBalance() throws Exception {
        server.purchase.deka("acc").purchasedBalance = 50;
        server.purchase.deka("acc").earnedBalance = 20;
        Result<BalanceDeka> deka = new Result<>();
        AHGPurchase.getAccountStatusDeka(deka);
        assertEquals(50, (int) deka.await().value.getPurchasedBalance());

        Result<Exchange> exchange = new Result<>();
        AHGPurchase.exchangeCoin("60", exchange);
        assertEquals(10, (int) exchange.await().value.getEarnedAmount());
        assertEquals(50, user.purchasedBalance);
        assertEquals(10, user.earnedBalance);

        Result<Exchange> tooMuch = new Result<>();
        AHGPurchase.exchangeCoin("11", tooMuch);
        assertEquals(40002, tooMuch.await().error.getErrorCode());
    }
}
