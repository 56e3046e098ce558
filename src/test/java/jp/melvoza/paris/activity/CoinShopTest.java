/*
 * Each test starts from a logged-in new player and takes the StandInServer's purchase record for
 * the game's user token. It sets balances or a birthday on that record, then calls the bridge with
 * JSON as a page would. Answers are read from the javascript: callback URL the WebView last
 * loaded, whose last argument is the callback id, or from the latest alert dialog's message. A
 * PaidStore installed in a test sells and consumes; without one, the purchase ends in a failure
 * dialog.
 */
package jp.melvoza.paris.activity;

import static jp.melvoza.paris.activity.Driver.await;
import static jp.melvoza.paris.activity.Driver.bridge;
import static jp.melvoza.paris.activity.Driver.lastUrl;
import static jp.melvoza.paris.activity.Driver.newPlayer;
import static jp.melvoza.paris.activity.Driver.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.time.LocalDate;

import jp.melvoza.game.android.ahg.activity.AHGGamePurchase;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.data.AHGMelvozaUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.purchase.PaidStore;
import jp.melvoza.standin.PurchaseStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The coin jobs of a logged-in player through the game screen's bridge, as the coin pages call it. */
public class CoinShopTest extends Driver.StandInTest {
    private static final String COIN120 = "jp.melvoza.paris.coin120";
    private static final String CALLBACK = "javascript:nativeBridge.executeCallback(";
    private GameActivity game;
    private PurchaseStandIn.User user;

    @Before
    public void setUp() throws Exception {
        game = newPlayer();
        // The record is keyed by the token the app logged in with, so what a test sets here is
        // what the app reads back.
        user = server.purchase.user(CaBaseApi.getUserToken());
    }

    /** Calls the bridge as a page does. */
    private void send(String method, String params) {
        // params is spliced in as raw JSON text, so callers pass an object literal.
        bridge(game, "{\"method\":\"" + method + "\",\"params\":" + params + "}");
    }

    /** Calls the bridge and waits for the page's next load. */
    private String call(String method, String params) {
        // A load is detected only by a change of URL, so an answer identical to the page before it
        // would time out.
        String before = lastUrl(game);
        send(method, params);
        await(method, () -> !lastUrl(game).equals(before));
        return lastUrl(game);
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void coinPagesGetProductsAndBalance() throws Exception {
        user.purchasedBalance = 30;
        user.earnedBalance = 5;
        // 30 purchased plus 5 earned give the total of 35; the coin10000 entry's amount is its
        // 8500 paid plus 1500 earned.
        String products = call("getProductData", "{\"callbackId\":3}");
        assertTrue(products, products.startsWith(CALLBACK + "{\"totalBalance\":35,"));
        assertTrue(products, products.contains("\"productList\":[{\"productId\":\"" + COIN120 + "\",\"amount\":100,"));
        assertTrue(products, products.contains("\"productId\":\"jp.melvoza.paris.coin10000\",\"amount\":10000,"
                + "\"paidAmount\":8500,\"earnedAmount\":1500,\"priceJPY\":10000}]"));
        assertTrue(products, products.endsWith("},3);"));
        assertEquals(CALLBACK + "{\"totalBalance\":35,\"purchasedBalance\":30,\"earnedBalance\":5},4);",
                call("getBalanceData", "{\"callbackId\":4}"));
    }

    @Test
    public void unpaidStorePurchaseEndsInFailureDialogAndGrantsNothing() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        // Sent without waiting for a page load, as this purchase answers with a dialog.
        send("purchaseCoin", "{\"productId\":\"" + COIN120 + "\",\"callbackId\":5}");
        await("a dialog", () -> dialog() != null);
        assertTrue(dialog().startsWith("Google決済に失敗しました"));
        assertEquals(0, user.purchasedBalance);
    }

    @Test
    public void paidStorePurchaseGrantsOnceConsumesAndSendsLtv() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        // Installed before the purchase call, so that flow buys and consumes through this store.
        PaidStore store = new PaidStore(game).install();
        String page = call("purchaseCoin", "{\"productId\":\"" + COIN120 + "\",\"callbackId\":6}");
        // The COIN120 product grants 100 coins, so the new player's balance goes from 0 to 100.
        assertTrue(page, page.startsWith(CALLBACK + "{\"totalBalance\":100,") && page.endsWith(",6);"));
        assertEquals("コイン購入が完了しました。", dialog());
        assertEquals(100, user.purchasedBalance);
        // An empty owned map shows the purchase was consumed after the grant.
        assertTrue(store.owned.isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("sendLtvConversion 3912 ")
                && l.msg.contains("_price=120")));
    }

    @Test
    public void purchaseLeftUnconsumedIsConsumedOnNextPageLoadWithoutSecondGrant() throws Exception {
        user.birthday = LocalDate.of(1990, 1, 1);
        PaidStore store = new PaidStore(game).install();
        // The consume fails, so the coins are granted but the purchase stays owned.
        store.consumeFails = true;
        send("purchaseCoin", "{\"productId\":\"" + COIN120 + "\",\"callbackId\":7}");
        await("a dialog", () -> dialog() != null);
        assertEquals(100, user.purchasedBalance);
        store.consumeFails = false;
        // The purchase page finishing its load is expected to consume the leftover purchase; the
        // balance staying at 100 shows it is not granted a second time.
        pageFinished(game, AHGGamePurchase.PURCHASE_ORIGINAL_URL);
        await("the consume", store.owned::isEmpty);
        assertEquals(100, user.purchasedBalance);
    }

    @Test
    public void dekaBuyCoinLinkOpensThePurchasePageUnlessItCarriesACode() {
        String deka = Driver.SITE + "/platform/deka/buy_coin";
        // True means the app took the link and opened the purchase page itself; with a code
        // attached the method returns false, leaving the link to the WebView.
        assertTrue(Driver.navigate(game, deka));
        assertEquals(AHGGamePurchase.PURCHASE_ORIGINAL_URL, lastUrl(game));
        assertFalse(Driver.navigate(game, deka + "?code=GIFT1"));
    }

    @Test
    public void birthdayAskedBeforeFirstPurchaseAndFutureDateRefused() throws Exception {
        // The record has no birthday yet, so the purchase call leads to the birthday input page.
        assertEquals(AHGGamePurchase.BIRTHDAY_INPUT_ORIGINAL_URL,
                call("purchaseCoin", "{\"productId\":\"" + COIN120 + "\",\"callbackId\":7}"));
        // A date in the year 2999 is refused with a params.badRequest callback.
        assertEquals(CALLBACK + "{status:'params.badRequest'},8);",
                call("registBirthday", "{\"year\":2999,\"month\":1,\"day\":1,\"callbackId\":8}"));
        assertEquals(AHGGamePurchase.PURCHASE_ORIGINAL_URL,
                call("registBirthday", "{\"year\":1990,\"month\":2,\"day\":3,\"callbackId\":9}"));
        assertEquals(LocalDate.of(1990, 2, 3), user.birthday);
    }

    @Test
    public void dekaCoinsAreExchanged() throws Exception {
        // The access token "access1" ties the app's Melvoza user to the deka record set up below.
        AHGUserData.setMelvozaUserData(game, new AHGMelvozaUser("asUser1", "access1", "as1", ""));
        server.purchase.deka("access1").purchasedBalance = 50;
        server.purchase.deka("access1").earnedBalance = 20;
        assertEquals(CALLBACK + "{\"totalBalance\":70,\"purchasedBalance\":50,\"earnedBalance\":20},10);",
                call("getDekaBalanceData", "{\"callbackId\":10}"));
        // Of the 70 coins, 60 are exchanged; the assertions below expect them to arrive as all 50
        // purchased plus 10 of the 20 earned.
        send("exchangeMelvozaCoin", "{\"amount\":\"60\"}");
        await("the game login after the exchange", () -> Driver.PostingWebView.postedUrl != null);
        // Cleared so that a later wait for a POST is not met by this one.
        Driver.PostingWebView.postedUrl = null;
        assertEquals(50, user.purchasedBalance);
        assertEquals(10, user.earnedBalance);
    }
}
