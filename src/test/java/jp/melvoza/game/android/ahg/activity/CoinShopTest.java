package jp.melvoza.game.android.ahg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.data.AHGMelvozaUser;
import jp.melvoza.game.android.ahg.data.AHGParrotUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.purchase.PaidStore;
import jp.melvoza.paris.activity.GameActivity;
import jp.melvoza.standin.PurchaseStandIn;
import jp.melvoza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The coin jobs through the game screen's native bridge, as the coin pages call it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {
    private static final String COIN120 = "jp.melvoza.paris.coin120";
    private static final String CALLBACK = "javascript:nativeBridge.executeCallback(";
    private StandInServer server;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private WebView web;
    private PurchaseStandIn.User user;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The app registers its device at start.
        await(() -> {
            try {
                return server.parrot.devices.containsKey(CaBaseApi.getDeviceId());
            } catch (RuntimeException notYetCreated) {
                return false;
            }
        });
        boolean[] token = {false};
        CaBaseApi.createUserToken("", new CaBaseApi.ParrotCallback<String>() {
            public void onSuccess(String userToken) {
                token[0] = true;
            }

            public void onFailure(int status, String message, int failCode) {
            }
        });
        await(() -> token[0]);
        // Logged in (the login screens are another job): the stored state the app reads.
        AHGUserData.setLoginUserData(app, new AHGParrotUser(true, "parrot1", "game1"));
        user = server.purchase.user(CaBaseApi.getUserToken());
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        web = activity.getGameWebView();
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop();
        controller.destroy();
        CaBaseApi.destroy();
        // The Base SDK's database helper is a static; the next test's app opens its own.
        Field helper = Class.forName("jp.co.cyberagent.base.CabaseOpenHelper").getDeclaredField("instance");
        helper.setAccessible(true);
        ((SQLiteOpenHelper) helper.get(null)).close();
        helper.set(null, null);
        delete(new File(Environment.getExternalStorageDirectory(), "Android/data/jp.co.cyberagent.base"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Calls the bridge as a page does. */
    private void send(String method, String params) throws Exception {
        String json = "{\"method\":\"" + method + "\",\"params\":" + params + "}";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native-bridge://" + URLEncoder.encode(json, "UTF-8"));
    }

    /** Calls the bridge and waits for the page's next load. */
    private String bridge(String method, String params) throws Exception {
        String before = shadowOf(web).getLastLoadedUrl();
        send(method, params);
        await(() -> !shadowOf(web).getLastLoadedUrl().equals(before));
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void coinPagesGetProductsAndBalance() throws Exception {
        user.purchasedBalance = 30;
        user.earnedBalance = 5;
        new PaidStore(activity).price(COIN120, "\uffe5120").install();
        String products = bridge("getProductData", "{\"callbackId\":3}");
        assertTrue(products, products.startsWith(CALLBACK + "{\"totalBalance\":35,"));
        assertTrue(products, products.contains("\"productList\":[{\"productId\":\"" + COIN120 + "\",\"amount\":100,"));
        assertTrue(products, products.endsWith("},3);"));
        assertEquals(CALLBACK + "{\"totalBalance\":35,\"purchasedBalance\":30,\"earnedBalance\":5},4);",
                bridge("getBalanceData", "{\"callbackId\":4}"));
    }

    @Test
    public void unpaidStorePurchaseEndsInFailureDialogAndGrantsNothing() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        send("purchaseCoin", "{\"productId\":\"" + COIN120 + "\",\"callbackId\":5}");
        await(() -> dialog() != null);
        assertTrue(dialog().startsWith("Google決済に失敗しました"));
        assertEquals(0, user.purchasedBalance);
    }

    @Test
    public void paidStorePurchaseGrantsOnceConsumesAndSendsLtv() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        PaidStore store = new PaidStore(activity).price(COIN120, "\uffe5120").install();
        String page = bridge("purchaseCoin", "{\"productId\":\"" + COIN120 + "\",\"callbackId\":6}");
        assertTrue(page, page.startsWith(CALLBACK + "{\"totalBalance\":100,") && page.endsWith(",6);"));
        assertEquals("コイン購入が完了しました。", dialog());
        assertEquals(100, user.purchasedBalance);
        assertTrue(store.owned.isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("sendLtvConversion 3912 ")
                && l.msg.contains("_price=120")));
    }

    @Test
    public void purchaseLeftUnconsumedIsConsumedOnNextPageLoadWithoutSecondGrant() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        PaidStore store = new PaidStore(activity).price(COIN120, "\uffe5120").install();
        store.consumeFails = true;
        send("purchaseCoin", "{\"productId\":\"" + COIN120 + "\",\"callbackId\":7}");
        await(() -> dialog() != null);
        assertEquals(100, user.purchasedBalance);
        store.consumeFails = false;
        shadowOf(web).getWebViewClient().onPageFinished(web, AHGGamePurchase.PURCHASE_ORIGINAL_URL);
        await(store.owned::isEmpty);
        assertEquals(100, user.purchasedBalance);
    }

    @Test
    public void birthdayAskedBeforeFirstPurchaseAndFutureDateRefused() throws Exception {
        assertEquals(AHGGamePurchase.BIRTHDAY_INPUT_ORIGINAL_URL,
                bridge("purchaseCoin", "{\"productId\":\"" + COIN120 + "\",\"callbackId\":7}"));
        assertEquals(CALLBACK + "{status:'params.badRequest'},8);",
                bridge("registBirthday", "{\"year\":2999,\"month\":1,\"day\":1,\"callbackId\":8}"));
        assertEquals(AHGGamePurchase.PURCHASE_ORIGINAL_URL,
                bridge("registBirthday", "{\"year\":1990,\"month\":2,\"day\":3,\"callbackId\":9}"));
        assertEquals(LocalDate.of(1990, 2, 3), user.birthday);
    }

    @Test
    public void dekaCoinsAreExchanged() throws Exception {
        AHGUserData.setMelvozaUserData(activity, new AHGMelvozaUser("asUser1", "access1", "as1", ""));
        server.purchase.deka("access1").purchasedBalance = 50;
        server.purchase.deka("access1").earnedBalance = 20;
        assertEquals(CALLBACK + "{\"totalBalance\":70,\"purchasedBalance\":50,\"earnedBalance\":20},10);",
                bridge("getDekaBalanceData", "{\"callbackId\":10}"));
        send("exchangeMelvozaCoin", "{\"amount\":\"60\"}");
        await(() -> user.purchasedBalance == 50);
        assertEquals(10, user.earnedBalance);
    }
}
