/*
 * Drives GameActivity through Robolectric against the game server in the inherited `server` field,
 * using Driver's helpers. gameScreen and newPlayer open the screen, bridge feeds JSON calls as the
 * page script would, and navigate offers a link to the screen. lastUrl reads what the WebView last
 * loaded, and started checks which activity came next. Each test sets server state (maintenance,
 * registrationOpen, blacklist, users) before acting, then asserts on both the WebView URL and the
 * started activities, since the screen answers either by loading a page or by leaving for the
 * title.
 */
package jp.melvoza.paris.activity;

import static jp.melvoza.paris.activity.Driver.SITE;
import static jp.melvoza.paris.activity.Driver.bridge;
import static jp.melvoza.paris.activity.Driver.gameScreen;
import static jp.melvoza.paris.activity.Driver.lastUrl;
import static jp.melvoza.paris.activity.Driver.navigate;
import static jp.melvoza.paris.activity.Driver.newPlayer;
import static jp.melvoza.paris.activity.Driver.pageFinished;
import static jp.melvoza.paris.activity.Driver.started;
import static jp.melvoza.paris.activity.Driver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.paris.R;
import jp.melvoza.paris.receiver.InvitedReceiver;
import jp.melvoza.standin.GameStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The game screen's jobs against the stand-in: registration, login, bridge, links, footer, errors. */
public class GameScreenTest extends Driver.StandInTest {
    /**
     * Runs even when a test fails midway, so the flags
     * serverErrorsGoBackToTheTitleWithTheirMessage changes are back to open registration and no
     * maintenance for the next test.
     */
    @After
    public void tearDown() {
        server.game.maintenance = false;
        server.game.registrationOpen = true;
    }

    @Test
    public void newPlayerAgreesRegistersWithTheInviteCodeAndLogsIn() throws Exception {
        // The invite code is stored before the screen opens; the server's user record is checked
        // for the same code after registration.
        InvitedReceiver.setCode(RuntimeEnvironment.getApplication(), "友達1");
        GameActivity game = gameScreen();
        // A fresh player is shown the terms confirmation page first, and agreeing through the
        // bridge moves on to the migration start page.
        assertEquals("file:///android_asset/html/migration_term_confirmation.html", lastUrl(game));
        bridge(game, "{\"method\":\"agreeWithTerms\"}");
        assertEquals("file:///android_asset/html/migration_start.html", lastUrl(game));

        // startNew sends the register request; Driver.login then completes the login, and await
        // polls until the page reaches mypage with an empty frm_id.
        bridge(game, "{\"method\":\"startNew\"}");
        Driver.login(game);
        Driver.await("the start page", () -> lastUrl(game).equals(SITE + "/mypage?frm_id="));
        assertTrue(AHGUserData.isAlreadyLogin(game));
        // The server user is looked up by the game user id saved on the device, which ties the
        // local login data to the server's record.
        GameStandIn.User user = server.game.userByGameId(AHGUserData.getAHGParrotUser(game).gameUserId);
        assertEquals("友達1", user.invitedCode);
        assertTrue(server.game.requests.contains("/native/register"));

        View footer = game.findViewById(R.id.footerLayout);
        // Footer visibility is checked only after a finished load of the current page has been
        // reported.
        pageFinished(game, lastUrl(game));
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void loginAnswerWithoutTheUserGoesBackToTheTitleFromTheMainThread() throws Exception {
        GameActivity game = newPlayer();
        // Dropping the user stored under the current token makes the login answer come back
        // without a user.
        server.game.users.remove(CaBaseApi.getUserToken());
        bridge(game, "{\"method\":\"startGame\"}");
        Driver.login(game);
        // Right after login nothing has started yet, because the work is handed to the main
        // thread; started then lets it run and finds the title.
        assertNull("the script thread hands its work to the main thread", shadowOf(game).peekNextStartedActivity());
        Intent title = started(game, StartPageActivity.class);
        // This error arrives as a resource id extra; the default 0 would mean the extra is
        // missing.
        assertEquals(R.string.messageFailedGetToken, title.getIntExtra(StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE_ID, 0));
    }

    @Test
    public void navigationActionsLoadTheirPages() throws Exception {
        GameActivity game = gameScreen();
        // Each row pairs a bridge method with the URL it must load, and c[0] serves as the
        // assertion message so a failure names its case.
        String[][] cases = {
                {"backToSettings", SITE + "/#config"},
                {"goPlatinumGacha", SITE + "/#gacha/platinum"},
                {"goCoinShop", SITE + "/#shop/coin"},
                {"backToProductList", "file:///android_asset/html/coin_list.html"},
        };
        for (String[] c : cases) {
            assertTrue(bridge(game, "{\"method\":\"" + c[0] + "\"}"));
            assertEquals(c[0], c[1], lastUrl(game));
        }
        bridge(game, "{\"method\":\"localHtml\",\"params\":{\"url\":\"coin_balance\"}}");
        assertEquals("file:///android_asset/html/coin_balance.html", lastUrl(game));
        // A url containing "../" is refused: the WebView stays on coin_balance.html from the
        // previous call.
        bridge(game, "{\"method\":\"localHtml\",\"params\":{\"url\":\"../secret\"}}");
        assertEquals("file:///android_asset/html/coin_balance.html", lastUrl(game));
        // getBaseUrl answers by loading a javascript: URL that passes the base URL to
        // executeCallback together with the given callbackId, here 7.
        bridge(game, "{\"method\":\"getBaseUrl\",\"params\":{\"callbackId\":7}}");
        assertEquals("javascript:nativeBridge.executeCallback({baseUrl:'" + SITE + "'},7);", lastUrl(game));

        // Leaving for the title must also finish the game screen.
        bridge(game, "{\"method\":\"backToInitialPage\"}");
        started(game, StartPageActivity.class);
        assertTrue(game.isFinishing());
    }

    @Test
    public void onlyTheGameSiteAndTheAppsPagesReachTheBridge() {
        GameActivity game = gameScreen();
        // From a page on another host the call is still accepted (true) but gets no answer: the
        // last URL stays the foreign page.
        webView(game).loadUrl("http://www.ads.example/news");
        assertTrue(bridge(game, "{\"method\":\"getBaseUrl\",\"params\":{\"callbackId\":7}}"));
        assertEquals("http://www.ads.example/news", lastUrl(game));
        // Once a site page is loaded, the same call is answered with callback id 8.
        webView(game).loadUrl(SITE + "/quest");
        bridge(game, "{\"method\":\"getBaseUrl\",\"params\":{\"callbackId\":8}}");
        assertEquals("javascript:nativeBridge.executeCallback({baseUrl:'" + SITE + "'},8);", lastUrl(game));
    }

    @Test
    public void linksOpenOutsideOrGoBackToTheTitle() throws Exception {
        // ads.example is blacklisted, so links to it must leave the app; navigate returns true
        // when the screen takes the link and false when the WebView may load it.
        server.game.blacklist = Arrays.asList("ads.example");
        PreferenceUtil.setIsFirstBoot(false, RuntimeEnvironment.getApplication());
        // The splash runs with first boot off until it starts the title, so the game screen opens
        // after that start-up path.
        started(Robolectric.buildActivity(GameSplashActivity.class).setup().get(), StartPageActivity.class);
        GameActivity game = gameScreen();
        assertTrue(navigate(game, "http://www.ads.example/news"));
        assertEquals("http://www.ads.example/news", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(navigate(game, "market://details?id=jp.melvoza.paris"));
        assertEquals("market://details?id=jp.melvoza.paris", shadowOf(game).getNextStartedActivity().getDataString());
        // The game site's own pages are left to the WebView.
        assertFalse(navigate(game, SITE + "/quest"));

        // The site's restart error path is taken by the screen and returns to the title.
        assertTrue(navigate(game, SITE + "/error/restart"));
        started(game, StartPageActivity.class);
    }

    @Test
    public void footerButtonsAndTheBackKey() throws Exception {
        GameActivity game = newPlayer();
        ShadowWebView web = shadowOf(webView(game));
        // The first finished load sees no history; the second, after setCanGoBack(true), is what
        // enables the back button.
        pageFinished(game, lastUrl(game));
        web.setCanGoBack(true);
        pageFinished(game, lastUrl(game));
        View back = game.findViewById(R.id.footerLinkBack);
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals(1, web.getGoBackInvocations());
        game.findViewById(R.id.footerLinkReload).performClick();
        assertEquals(1, web.getReloadInvocations());
        game.findViewById(R.id.footerLinkMyPage).performClick();
        assertEquals(SITE + "/", lastUrl(game));

        // With no history the back key asks before closing; the positive button closes, and await
        // is needed because the finish comes later.
        web.setCanGoBack(false);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.await("the close", game::isFinishing);
    }

    @Test
    public void serverErrorsGoBackToTheTitleWithTheirMessage() throws Exception {
        // Closed registration makes startNew fail with the user-creation message, passed as a
        // string extra.
        server.game.registrationOpen = false;
        GameActivity game = gameScreen();
        bridge(game, "{\"method\":\"startNew\"}");
        Intent title = started(game, StartPageActivity.class);
        assertEquals(game.getString(R.string.authErrorMessageUserMakeFail),
                title.getStringExtra(StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE));

        server.game.registrationOpen = true;
        // Maintenance is answered with the redirect-login message, also as a string extra.
        server.game.maintenance = true;
        game = gameScreen();
        bridge(game, "{\"method\":\"startNew\"}");
        title = started(game, StartPageActivity.class);
        assertEquals(game.getString(R.string.authErrorMessageRedirectLogin),
                title.getStringExtra(StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE));

        server.game.maintenance = false;
        // Registering the token's user as banned beforehand makes startNew end on the ban message,
        // passed as a resource id; no login is saved.
        server.game.register(CaBaseApi.getUserToken()).banned = true;
        game = gameScreen();
        bridge(game, "{\"method\":\"startNew\"}");
        title = started(game, StartPageActivity.class);
        assertEquals(R.string.authErrorMessageUserBan, title.getIntExtra(StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE_ID, 0));
        assertFalse(AHGUserData.isAlreadyLogin(game));
    }
}
