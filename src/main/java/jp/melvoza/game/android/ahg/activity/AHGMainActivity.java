/*
 * Runs a game inside a WebView: at boot it checks the stored user token and either logs in or
 * loads one of several start pages. Login hands the WebView to AHGGameCommonApi.loginGameApi. When
 * a page whose URL starts with the login URL finishes, injected JavaScript passes that page's
 * text, with a one-time security code, back through NativeBridgeInterface. The user is then
 * registered natively and the stored post-login URL is opened. Pages call native features by
 * navigating to JS_BRIDGE_STRING plus JSON {method, params}, which ahgNativeJsBridge dispatches
 * and answers through executeNativeBridgeCallback with the callbackId. Subclasses supply the URLs
 * and page hooks.
 */
package jp.melvoza.game.android.ahg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.api.AHGApiException;
import jp.melvoza.game.android.ahg.api.AHGGameCommonApi;
import jp.melvoza.game.android.ahg.api.AHGGameCommonApiResult;
import jp.melvoza.game.android.ahg.api.AHGNativeApi;
import jp.melvoza.game.android.ahg.api.AHGNativeApiResult;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.application.AHGCustomApplication;
import jp.melvoza.game.android.ahg.base.activity.AbstractMainActivity;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.base.widget.BgmController;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.data.AHGParrotUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.ahg.notification.AHGGpNotiApi;
import jp.melvoza.game.android.ahg.setting.CaBaseSetting;
import jp.melvoza.game.android.ahg.util.AHGUrlPrefferenceUtil;
import jp.melvoza.game.android.ahg.util.CipherUtil;
import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.log.Logger;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable state shared by the callbacks below is the WebView reference, the current security code,
 * the pending history-clear flag and the scroll offset. Every callback reads the WebView through
 * getGameWebView() and null-checks it, because onDestroy sets it to null while network callbacks
 * may still arrive.
 */
public abstract class AHGMainActivity extends AbstractMainActivity {
    private static final String TAG = AHGMainActivity.class.getSimpleName();
    private static final String JS_INTERFACE_NAME = "nativeBridgeInterface";
    private static final String JS_METHOD_NAME_LOGIN_RESPONSE = "loginResponse";
    /**
     * The signing key handed to CipherUtil in resetSecurityCode; it holds the same value that the
     * map there also stores under "gameApi".
     */
    private static final String JS_SECURITY_CODE_KEY = GameSetting.GAME_API_KEY;
    private AHGGameWebView mWebView;
    /**
     * Offset that onPageFinished restores once, only when it is above zero and the URL is neither
     * browser-bound nor a purchase URL; it is set back to 0 after being applied.
     */
    private int scrollY = 0;
    /**
     * Made visible in onPageStarted and invisible in onPageFinished; both uses are null-checked,
     * so those steps are skipped while it is null.
     */
    private ProgressBar progressBar = null;
    /**
     * Set by successLogin so that the next finished page clears the WebView history;
     * onPageFinished resets it after clearing.
     */
    private boolean isClearHistoryWithSuccessLogin = false;

    /**
     * Starts as a timestamp and is replaced by resetSecurityCode before the bridge interface is
     * installed and on every getLoginResponse call. executeNativeBridgeLoginResponse embeds it in
     * the injected JavaScript, and getLoginResponse accepts only a call that hands back the same
     * value.
     */
    private String securityCode = String.valueOf(System.currentTimeMillis());

    /**
     * Exposed to page JavaScript as window.nativeBridgeInterface. addNativeBridgeInterface
     * installs it during gameLogin, and it is removed after native registration finishes or in
     * onDestroy, so pages can reach it only while a login is under way.
     */
    private class NativeBridgeInterface {
        @JavascriptInterface
        public void getLoginResponse(final String json, final String code) {
            // The WebView calls this on its own thread; the work goes to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "NativeBridgeInterface getLoginResponse() : code = " + code +
                            ", securityCode = " + securityCode);
                    // The code is regenerated first in both branches. A repeated call with the
                    // same code therefore no longer matches, unless signing fails and the old
                    // value is kept. A call with a wrong code is dropped without any callback or
                    // error dialog.
                    if (!securityCode.equals(code)) {
                        AHGMainActivity.this
                        .resetSecurityCode();
                    } else {
                        AHGMainActivity.this
                        .resetSecurityCode();
                        LogUtil.d(TAG, "NativeBridgeInterface getLoginResponse() : json = " + json);
                        JSONObject execNativeBridge = null;
                        try {
                            // The page text is inserted unquoted as the params value, so it must
                            // itself be a JSON value. For example, {"gameId":"g1","parrotId":"p1"}
                            // gives {method:'loginResponse',
                            // params:{"gameId":"g1","parrotId":"p1"}}, which org.json accepts
                            // despite the single quotes and unquoted keys. Text that doesn't parse
                            // ends in the login error dialog and a crash report.
                            execNativeBridge = new JSONObject("{method:'" + JS_METHOD_NAME_LOGIN_RESPONSE + "', " + "params:" + json + "}");
                        } catch (JSONException e) {
                            AHGMainActivity.this
                            .getLoginResponseError();
                            CrashReportManager.sendLogNonFatalException(e);
                            return;
                        }
                        // Prefixing JS_BRIDGE_STRING makes the result look like a bridge URL from
                        // a page, so it goes through the same decode, strip and dispatch path and
                        // reaches the loginResponse branch.
                        AHGMainActivity.this
                        .ahgNativeJsBridge(JS_BRIDGE_STRING + execNativeBridge.toString());
                    }
                }
            });
        }
    }

    @Override
    protected AHGGameWebView getGameWebView() {
        return mWebView;
    }

    @Override
    protected AHGGameWebView createGameWebView() {
        // Drops any previous instance and builds a new WebView on the application context;
        // onCreate stores the returned instance in mWebView as well.
        if (mWebView != null) {
            mWebView = null;
        }
        mWebView = new AHGGameWebView(getApplicationContext());
        return mWebView;
    }

    /**
     * Set the User-Agent to Util.java
     */
    protected void setUserAgent() {
        // Must run before super.onCreate so that the user agent is in place before the base class
        // builds anything that reads it.
        Util.setUserAgent(AHGConfig.getUserAgent(getApplicationContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: user agent, then push API setup (done once, guarded by
        // isAHGInitialized), then the base onCreate. The WebView must exist before
        // initializeOnCreate configures it. Purchase support is created before handleBootProcess
        // starts any page load, because onPageFinished can call retryPurchaseProcess.
        LogUtil.d(TAG, "AHGMainActivity -> onCreate()");
        // this method must be called at first in child activity.
        setUserAgent();
        if (!AHGGpNotiApi.isAHGInitialized()) {
            AHGGpNotiApi.initialize(getApplicationContext());
        }

        super.onCreate(savedInstanceState);

        mWebView = createGameWebView();
        // register object and interface, set settings methods.
        // this method must be called at second in step of initialization
        super.initializeOnCreate();
        AHGGamePurchase.create(this);
        handleBootProcess();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, "AHGMainActivity -> onNewIntent()");
        super.onNewIntent(intent);
        // The intent is forwarded to Solvoria only once DekaGraph has been initialized; otherwise
        // only the base handling runs.
        if (CaBaseApi.isInitializedDekaGraph()) {
            // migration
            Solvoria.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "AHGMainActivity -> onStart()");
        // Solvoria is created with the application object on every start, before the base onStart
        // runs.
        Solvoria.create(AHGCustomApplication.application);
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "AHGMainActivity -> onResume()");
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "AHGMainActivity -> onStop()");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        LogUtil.d(TAG, "AHGMainActivity -> onRestart()");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        LogUtil.d(TAG, "AHGMainActivity -> onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "AHGMainActivity -> onDestroy()");

        // The JavaScript interface is removed while mWebView is still set, because
        // removeNativeBridgeInterface goes through getGameWebView(). mWebView is cleared last, so
        // later callbacks find null and skip their WebView work.
        AHGGamePurchase.destroy();
        // Activityを終了する際は、Interfaceを削除する
        removeNativeBridgeInterface();
        super.onDestroy();
        destroyGCHandler();
        AHGGpNotiApi.destroy();
        mWebView = null;
    }

    /***
     * handle boot process
     */
    private void handleBootProcess() {
        LogUtil.d(TAG, "handleBootProcess -> START!!!");
        // Boot decision: with a valid token, an already-logged-in user is sent to gameLogin and
        // anyone else to the first-boot page. On a failed check, the reason picks between the
        // first-boot page, the logout-and-auth-page path, and the user-not-found dialog.
        AHGGameCommonApi.checkEnableUserToken(new AHGGameCommonApi.UserTokenCheckCallBack() {
            @Override
            public void checkUserTokenSuccess(String userToken) {
                LogUtil.d(TAG, "handleBootProcess() checkEnableUserToken() -> checkUserTokenSuccess()");
                if (AHGUserData.isAlreadyLogin(getApplicationContext())) {
                    gameLogin();
                } else {
                    loadFirstBootUrl();
                }
            }

            @Override
            public void checkUserTokenFailure(AHGGameCommonApi.UserTokenState reason) {
                LogUtil.d(TAG, "handleBootProcess() checkEnableUserToken() -> checkUserTokenFailure() reason = " + reason);
                // EMPTY means there is no token yet, so the first-boot page is loaded. CHECK_FAIL
                // and RESET_FAIL go through onErrorLoginProcess via checkUserTokenFailureError.
                // CHECK_FAIL_NOT_FOUND and CHECK_FAIL_API_EXPIRED show the dialog that resets the
                // token. Any other reason leaves the WebView as it is.
                switch (reason) {
                    case EMPTY:
                        loadFirstBootUrl();
                        break;
                    case CHECK_FAIL:
                    case RESET_FAIL:
                        checkUserTokenFailureError();
                        break;
                    case CHECK_FAIL_NOT_FOUND:
                    case CHECK_FAIL_API_EXPIRED:
                        checkUserTokenFailureNotFoundError();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Login to Game's Server without URL Param.
     */
    void gameLogin() {
        // ログイン後にロードするURLパラメータは空とする
        gameLogin("");
    }

    /**
     * Login to Game's Server with update history after login
     *
     * @param urlAfterLogin
     */
    void gameLogin(String urlAfterLogin) {
        // Uses the token held by CaBaseApi, so the token check in handleBootProcess or a prior
        // login step must have stored it.
        gameLogin(CaBaseApi.getUserToken(), urlAfterLogin);
    }

    /***
     * AHG Game Login
     *
     * @param userToken      -> Game User Token
     * @param urlAfterLogin -> update URL after successful login
     */
    void gameLogin(String userToken, String urlAfterLogin) {
        // The blind view stays on until a later step clears it, such as successLogin, the auth
        // start page or a start-page load. Installing the interface also regenerates the security
        // code that the login page's script will carry.
        setBlindView(true);
        // Native連携用JavaScriptInterfaceを追加する
        addNativeBridgeInterface();

        // With an empty argument, a URL stored by an earlier call is left in place, and
        // successLogin will still open it.
        if (!TextUtils.isEmpty(urlAfterLogin)) {
            // Login後にLoadさせたいURLをSharedPreferenceに保持しておく
            AHGUrlPrefferenceUtil.setUrlWithLogin(getApplicationContext(), urlAfterLogin);
        }

        // Without a WebView, no login request is sent and the blind view stays on.
        if (getGameWebView() != null) {
            AHGGameCommonApi.loginGameApi(userToken, getGameWebView());
        }
    }

    /***
     * Load First Boot URL
     */
    protected void loadFirstBootUrl() {
        // Priority: a stored OAuth id opens the already-playing page. Otherwise an empty
        // first-boot URL leads to the game start page, or a notification URL. Any other first-boot
        // URL is loaded directly.
        if (!TextUtils.isEmpty(PreferenceUtil.getOAuthId(getApplicationContext()))) {
            // when already Played this Game
            loadAlreadyPlayingUserUrl();
        } else {
            if (TextUtils.isEmpty(getFirstBootUrl())) {
                // Application First time to boot.
                loadGameStartUrl();
            } else if (getGameWebView() != null) {
                // open getFirstBootUrl()
                getGameWebView().loadUrl(getFirstBootUrl());
            }
        }

        // Only the direct first-boot branch lacks its own setBlindView(false); this line covers it
        // and repeats the call for the others.
        setBlindView(false);
    }

    protected void loadAlreadyPlayingUserUrl() {

        if (getGameWebView() != null) {
            getGameWebView().loadUrl(getAlreadyPlayingUserUrl());
        }
        setBlindView(false);
    }

    /***
     * open top page of game.
     */
    private void loadGameStartUrl() {
        // When openUrlFromNoti(getIntent()) returns true, the start URL is not loaded.
        if (!openUrlFromNoti(getIntent()) && getGameWebView() != null) {
            getGameWebView().loadUrl(getStartUrl());
        }

        setBlindView(false);
    }

    /***
     * open start up page or login required page.
     */
    private void loadAuthStartUpUrl() {
        // Target of every authentication error path: showAuthErrorDialog, onErrorLoginProcess, a
        // migration result with status 1002, and failed Deka balance reads.
        if (getGameWebView() != null) {
            getGameWebView().loadUrl(getAuthStartUpUrl());
        }
        setBlindView(false);
    }

    /***
     * open coin migration page
     */
    private void loadCoinMigration() {

        // Unlike the other loaders, this one leaves the blind view unchanged.
        if (getGameWebView() != null) {
            getGameWebView().loadUrl(getCoinMigrationUrl());
        }
    }

    /***
     * Open AHG Error Message.
     * ChildAbstractGame can define original dialog.
     *
     * @param e
     */
    protected void onErrorAHGApiException(AHGApiException e) {
        // A null exception or a status of 200 only sends a crash report. Status 302 loads
        // getSiteUrl(messageCode). Any other status shows the message resource, formatted with the
        // message code when there is one: a resource "Error (%s)" with code "E12" becomes "Error
        // (E12)". The last else pairs with the outer if.
        if (e != null && e.getStatus() != 200)
            if (e.getStatus() == 302) {
                if (getGameWebView() != null) {
                    getGameWebView().loadUrl(getSiteUrl(e.getMessageCode()));
                }
            } else {
                String message = getResources().getString(e.getMessageId());

                if (!TextUtils.isEmpty(e.getMessageCode())) {
                    message = String.format(message, e.getMessageCode());
                }

                showAuthErrorDialog(message, null);
            }
        else {
            CrashReportManager.sendLogNonFatalException("onErrorAHGApiException() is illegal State.");
        }

    }

    /**
     * Error process at fail to login to Game Server.
     */
    protected void onErrorLoginProcess() {
        // Whether the session logout succeeds or fails, the same two steps follow: the login error
        // hook, then the auth start page.
        melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onErrorLogin();
                loadAuthStartUpUrl();
            }

            @Override
            public void onFailure(int status, String errorMessage, int errorId) {
                onErrorLogin();
                loadAuthStartUpUrl();
            }
        });
    }

    /**
     * Override for error at login process.
     * Do SSO process or show error Dialog.
     */
    protected void onErrorLogin() {
        // The default shows a long toast; subclasses replace this to change what a login failure
        // shows.
        showLoginErr();
    }

    /***
     * Show default error message at fail to login to Game's Server.
     */
    private void showLoginErr() {
        Toast.makeText(getApplicationContext(), R.string.messageFailedGetToken, Toast.LENGTH_LONG).show();
    }

    /***
     * set basic authorize for debug.
     */
    @Override
    protected void setBasicAuthorize() {
        // The credentials apply to GAME_DOMAIN for any realm in the WebView, and, once DekaGraph
        // is initialized, to port 80 of that domain in DekaGraph.
        LogUtil.d(TAG, "setBasicAuthorize() : " + "user:" + GameSetting.BASICAUTH_USERNAME);

        if (getGameWebView() != null) {
            getGameWebView().setHttpAuthUsernamePassword(GameSetting.GAME_DOMAIN, "*", GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
        }

        if (CaBaseApi.isInitializedDekaGraph()) {
            DekaGraph.to().setBasicAuthorize(GameSetting.GAME_DOMAIN, 80, "*", GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
        }
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // The client links page loads to native features: BGM, campaign tracking, history
        // clearing, the login handshake, purchase retry, push registration, and routing of bridge,
        // external and purchase URLs.
        return new WebViewClient() {
            @Override
            public void onPageStarted(final WebView webview, final String url, final Bitmap favicon) {
                super.onPageStarted(webview, url, favicon);
                LogUtil.d(TAG, "createWebViewClient() -> onPageStarted() : URL : " + url);

                // 現在読まれているURLに対応するCookieを取得する
                String cookie = CookieManager.getInstance().getCookie(url);
                if (!TextUtils.isEmpty(cookie)) {
                    String[] cookies = cookie.split(";");
                    for (String c : cookies) {
                        LogUtil.d(TAG, "createWebViewClient() :  onPageStarted() : cookie = " + c);
                    }
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // modify for camp
                int campaignValue = getCampTrackingNumber(url);
                if (campaignValue != -1) {
                    trackCamp(campaignValue);
                }

                // Each check is a prefix match on URL_SCHEMA + GAME_DOMAIN + path. An empty path
                // setting turns the check off, because an empty path would make the prefix match
                // every page on the domain.
                if (!TextUtils.isEmpty(GameSetting.BOOT_STRAP_URL) &&
                        url.startsWith(URL_SCHEMA + GameSetting.GAME_DOMAIN + GameSetting.BOOT_STRAP_URL)) {
                    processInBootStrap();
                }

                if (!TextUtils.isEmpty(GameSetting.TUTORIAL_FINISH_URL) &&
                        url.startsWith(URL_SCHEMA + GameSetting.GAME_DOMAIN + GameSetting.TUTORIAL_FINISH_URL)) {
                    processInTutorialFinished();
                }

                // afterOnPageStarted runs in both branches. BGM selection runs only when the BGM
                // sound setting is on and the BGM JSON manager reports BGM as enabled.
                if (!SoundEnableUtil.getSoundEnable(getApplicationContext(), SoundEnableUtil.KEY_BGM)) {
                    // Not play BGM.
                    afterOnPageStarted(webview, url, favicon);
                } else {
                    // 機能のONに関わらずURLによるBGM情報で再生/停止の管理は行う
                    if (getBgmJsonManager().getBgmEnable()) {
                        BgmController bgmController = getBgmController();
                        try {
                            int nextPlayId = getBgmJsonManager().getIdFromUrl(url);

                            // When the URL has no ID, nextPlayId stays -1 and start(-1) is called
                            // only if takeover is on and the controller's current JSON ID is not
                            // -1. In every other case the default ID is used. For example, with
                            // takeover off, an unmapped URL always plays the default ID.
                            if (nextPlayId == -1) { // URLに該当するIDが存在しない場合
                                // 現在再生されているBGMのURLが該当するIDからの変更か否かによって同じIDを再生するかを決めている
                                // 現在の再生IDがIDJsonから読み込まれているものとは違う(アプリ側で定義しているもの)場合同じIDを引き継ぐようにしている
                                // IDJsonからすでにBGMが読み込まれている場合には同じ再生IDは引き継がない(URLに該当するIDが存在しない場合既定値で再生させる)
                                if (!getBgmJsonManager().isBGMTakeOver() || bgmController.getCurrentBgmJsonId() == -1) {
                                    nextPlayId = getBgmJsonManager().getDefaultId();
                                }
                            }

                            bgmController.start(nextPlayId);
                        } catch (JSONException e) {
                            // A JSON error skips starting BGM for this page, but
                            // afterOnPageStarted below still runs.
                            e.printStackTrace();
                        }
                    }
                    afterOnPageStarted(webview, url, favicon);
                }
            }

            @Override
            public void onPageFinished(final WebView webview, final String url) {
                super.onPageFinished(webview, url);
                // resetGCHandler is called before anything else on every finished page.
                resetGCHandler();

                // A page clears history when its URL contains any configured path, or when a login
                // has just completed. The flag is reset even when there is no WebView, so it
                // affects at most one finished page.
                if (isClearHistoryUrl(url) || isClearHistoryWithSuccessLogin) {
                    // History削除URLがLoadされた場合は、History全体を削除することとする。
                    if (getGameWebView() != null) {
                        getGameWebView().clearHistory();
                    }
                    isClearHistoryWithSuccessLogin = false;
                }

                // ログインURLの場合
                if (url.startsWith(AHGGameCommonApi.getLoginUrl())) {
                    // start the native bridge login flow
                    executeNativeBridgeLoginResponse(webview);
                }

                LogUtil.d(TAG, "createWebViewClient() -> onPageFinished() : FINISH : URL : " + url + ", isRedirect : " + isRedirect(webview));
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) {// cookie = [null]の時があるので
                    String[] cookies = cookie.split(";");
                    for (String c : cookies) {
                        LogUtil.d(TAG, "createWebViewClient() :  onPageFinished() : cookie = " + c);
                    }
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                if (getGameWebView() != null) {
                    // WebViewにフォーカスを持たせる。
                    getGameWebView().requestFocus(View.FOCUS_DOWN);
                }

                // The scroll offset is not applied to browser-bound or purchase pages, so it is
                // kept for a later page that qualifies.
                if (scrollY > 0 && !needsOpenWithBrowser(url) && !isBuyCoinUrl(url)) {
                    if (getGameWebView() != null) {
                        getGameWebView().scrollTo(0, scrollY);
                    }

                    scrollY = 0;
                }

                afterOnPageFinished(webview, url);

                // Runs after every finished page while the user is logged in, with isForceRetry
                // false.
                if (AHGUserData.isAlreadyLogin(getApplicationContext())) {
                    // ログイン済みの場合は購入処理をリトライする
                    retryPurchaseProcess(false);
                }

                // Local pages are told that loading has finished by calling
                // window.eventFunc.onPageFinished(), so that function must exist on those pages.
                if (isLocalHtmlScheme(url)) {
                    // ローカルのhtmlへページ読み込み完了を通知する
                    executeJSFunction("window.eventFunc.onPageFinished()");
                }

                // Push registration is attempted after every finished page, whatever the URL.
                AHGGpNotiApi.registerAndSetUserGpNoti(getApplicationContext());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, "createWebViewClient() -> shouldOverrideUrlLoading() : URL : " + url);

                // implemented by subclass
                boolean isOverrided = subclassShouldOverrideUrlLoading(view, url);

                if (!isOverrided) {
                    // Bridge URLs are always consumed, even when refused. view.getUrl() is the
                    // page currently shown, so the calling page is checked, not the target.
                    if (url.startsWith(getJsBridgeString())) {
                        // JSBridgeの場合 URL open abortとする。
                        // Only the app's own pages and the game site's may call it.
                        if (isBridgePage(view.getUrl())) {
                            ahgNativeJsBridge(url);
                        }
                        isOverrided = true;
                    } else if (isErrorRestartUrl(url)) {
                        // A user who is not logged in has their stored login data cleared before
                        // errorRestart runs; a logged-in user keeps theirs.
                        if (!AHGUserData.isAlreadyLogin(getApplicationContext())) {
                            // キャッシュのクリア
                            AHGUserData.setLogout(getApplicationContext());
                        }

                        errorRestart();
                        isOverrided = true;
                    } else {
                        if (isLocalHtmlScheme(url)) {
                            // AHG Game Common Part Local Html Scheme.
                            // method操作を継続する。
                            isOverrided = false;
                        } else if (!isHttpScheme(url)) {
                            startOtherApp(url);
                            isOverrided = true;
                        } else if (!isRedirect(view) && needsOpenWithBrowser(url)) {
                            LogUtil.d(TAG, "createWebViewClient() : shouldOverrideUrlLoading() : " + "Start Browser URL : " + url);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            isOverrided = true;
                        } else if (AHGGamePurchase.isPurchaseUrl(url)) {
                            // positive redirect.
                            isOverrided = true;
                            if (getGameWebView() != null) {
                                AHGGamePurchase.loadPurchaseStartPage(getGameWebView());
                            }
                        } else {
                            // method業務を続行する
                            LogUtil.d(TAG, "AHGGamePurchase.isPurchaseUrl(url) : " + AHGGamePurchase.isPurchaseUrl(url));
                            isOverrided = false;
                        }
                    }
                }

                return isOverrided;
            };

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                LogUtil.d(TAG, "createWebViewClient() -> onReceivedHttpAuthRequest()");

                // basic auth is used only when enabled
                if (isUseBasicAuth()) {
                    handler.proceed(GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                LogUtil.d(TAG, "createWebViewClient() -> onFormResubmission()");
                // Resubmission is always accepted, so reposted pages reload without asking the
                // user.
                resend.sendToTarget();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; no error page or retry is triggered here.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e(TAG, "createWebViewClient() -> onReceivedError()");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };
    }

    @Override
    protected final boolean isBuyCoinUrl(String url) {
        return AHGGamePurchase.isPurchaseUrl(url);
    }

    /***
     * history clear URL check.
     *
     * @param url
     * @return
     */
    final boolean isClearHistoryUrl(String url) {
        // The global list is copied so that adding the subclass list never changes GameSetting.
        // Matching uses contains, so a path matches anywhere in the URL: "/top" matches
        // ".../top?a=1" and also ".../topics". A null or empty subclass list adds nothing.
        List<String> list = new ArrayList<>(GameSetting.GAME_CLEAR_HISTORY_URL_LIST);

        if (getClearHistoryUrlList() != null && getClearHistoryUrlList().size() > 0) {
            list.addAll(getClearHistoryUrlList());
        }

        for (final String path : list) {
            if (url.contains(path)) {
                return true;
            }
        }

        return false;
    }

    final boolean isErrorRestartUrl(String url) {
        // Also a substring match: any URL that contains the restart path anywhere triggers
        // errorRestart.
        return url.contains(GameSetting.GAME_ERROR_RESTART_PATH);
    }

    /***
     * Set Security Code for AHG Client and GAS Client.
     */
    private void resetSecurityCode() {
        // The random number from 0 to 999 and the current milliseconds make each signed map
        // differ, so each call gives a new code. If signing throws, securityCode keeps its
        // previous value and only a crash report is sent.
        Map<String, String> securityMap = new HashMap<>();
        securityMap.put("cabaseApi", CaBaseSetting.CAB_API_KEY);
        securityMap.put("randomNum", Integer.toString(new SecureRandom().nextInt(1000)));
        securityMap.put("currentMil", String.valueOf(System.currentTimeMillis()));
        securityMap.put("gameApi", GameSetting.GAME_API_KEY);

        try {
            securityCode = CipherUtil.createGameApiSignature(JS_SECURITY_CODE_KEY, securityMap);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            // 署名の生成に失敗した場合はクラッシュレポートへ送信する
            CrashReportManager.sendLogNonFatalException(e);
        }
    }

    /***
     * Native連携用JavaScriptInterfaceを追加する
     */
    @SuppressLint("addJavascriptInterface")
    private void addNativeBridgeInterface() {
        // Skipped while finishing or without a WebView. The code is reset before the interface is
        // exposed so that the script injected afterwards carries the fresh value.
        if (getGameWebView() != null && !isFinishing()) {
            resetSecurityCode();
            getGameWebView().addJavascriptInterface(new NativeBridgeInterface(), JS_INTERFACE_NAME);
        } else {
            CrashReportManager.sendLogNonFatalException("WebView is null on addNativeBridgeInterface() : isFinishing() = " + isFinishing());
        }
    }

    private void removeNativeBridgeInterface() {
        // Without a WebView there is nothing to remove; the interface is only ever installed on
        // the current instance.
        if (getGameWebView() != null) {
            getGameWebView().removeJavascriptInterface(JS_INTERFACE_NAME);
        }
    }

    /***
     * GAS系エンドポイントへ認証後にNative連携用のJS実行後ログイン処理させる
     *
     * @param webview
     */
    public void executeNativeBridgeLoginResponse(final WebView webview) {
        // The javascript: URL runs in the current page: it passes
        // document.documentElement.outerText and the current code, as a quoted literal, to
        // getLoginResponse. That call arrives on a WebView thread and is moved to the UI thread
        // there.
        LogUtil.d(TAG, "executeNativeBridgeLoginResponse() START!!!");
        // Jsを実行して、自身の認証エンドポイントのレスポンスデータを取得する処理
        // Native側で取得して、NativeのahgNativeJsBridgeメソッドへつなぐ
        webview.loadUrl("javascript:window." +
                JS_INTERFACE_NAME + ".getLoginResponse(document.documentElement.outerText,'" +
                securityCode + "');");
    }

    /***
     * JavaScriptからAHGブリッジプロトコルの実装
     *
     * @param url AHG JavaScript URL is native-bridge://...
     */
    private void ahgNativeJsBridge(final String url) {
        // Percent-decoding that fails falls back to {'method':''}, which matches no name and ends
        // in an 'unsupported' callback with id -1. replaceAll treats JS_BRIDGE_STRING as a regular
        // expression and removes every occurrence, not only the leading one.
        LogUtil.d(TAG, "ahgNativeJsBridge() CALL!! URL : " + url);

        String decodeUrl;
        try {
            decodeUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            decodeUrl = "{'method':''}";
        }

        LogUtil.d(TAG, "ahgNativeJsBridge() Decode URL : " + decodeUrl);
        String jsonStr = decodeUrl.replaceAll(JS_BRIDGE_STRING, "");

        try {
            JSONObject json = new JSONObject(jsonStr);

            // 条件分岐処理のためmethodキーを別個に利用する
            String funcName = json.getString("method");

            JSONObject params;
            try {
                // Missing params become an empty object, so every optX lookup below falls back to
                // its default.
                params = json.getJSONObject("params");
            } catch (final JSONException e) {
                LogUtil.w(TAG, "ahgNativeJsBridge() : params didn't Exist.", e);
                params = new JSONObject();
            }

            // Every reply is sent as "<json>,<callbackId>". A page that omits callbackId gets -1;
            // for example getBaseUrl with callbackId 5 is answered with {baseUrl:'...'},5.
            int callBackId = params.optInt("callbackId", -1);

            if (funcName.equals("startNew")) {
                // Game新規スタート
                LogUtil.d(TAG, "ahgNativeJsBridge() startNew() START!!!");
                loginParrotNewEntry();
            } else if (funcName.equals("startWithOldUser")) {
                // Melvoza Migration
                LogUtil.d(TAG, "ahgNativeJsBridge() startWithOldUser() START!!!");
                loginParrotMelvozaMigration();
            } else if (funcName.equals("startCoinMigration")) {
                // コイン引き継ぎ
                LogUtil.d(TAG, "ahgNativeJsBridge() startCoinMigration() START!!!");
                loadCoinMigration();
            } else if (funcName.equals("publishUserMigration")) {
                LogUtil.d(TAG, "ahgNativeJsBridge() publishUserMigration() START!!!");
                publishParrotUserMigration(callBackId);
            } else if (funcName.equals("loginUserMigration")) {
                LogUtil.d(TAG, "ahgNativeJsBridge() loginUserMigration() START!!!");
                // optString returns "" for a missing key, so an absent id or passcode is sent to
                // the API as an empty string.
                loginParrotUserMigration(params.optString("parrotUserId"), params.optString("migrationPasscode"));
            } else if (funcName.equals("startGame")) {
                // Game Login
                LogUtil.d(TAG, "ahgNativeJsBridge() startGame() START!!!");
                gameLogin();
            } else if (funcName.equals("exchangeMelvozaCoin")) {
                // Melvoza Coin Exchange
                LogUtil.d(TAG, "ahgNativeJsBridge() exchangeMelvozaCoin() START!!!");
                // A missing amount defaults to "0" and the exchange goes ahead; only an explicit
                // empty string reaches onErrorLoginProcess.
                exchangeMelvozaCoin(params.optString("amount", "0"));
            } else if (funcName.equals(JS_METHOD_NAME_LOGIN_RESPONSE)) {
                // GAS Native連携用
                LogUtil.d(TAG, "ahgNativeJsBridge() " + JS_METHOD_NAME_LOGIN_RESPONSE + "() START!!!");

                // 自身のログイン認証処理に移行後こちらのメソッドが実行される
                String gameUserId = params.optString("gameId");
                String parrotUserId = params.optString("parrotId");

                // Both ids are required; if either is empty, the login error dialog is shown and
                // the auth start page opens.
                if (!TextUtils.isEmpty(gameUserId) && !TextUtils.isEmpty(parrotUserId)) {
                    parrotLoginResponse(parrotUserId, gameUserId);
                } else {
                    getLoginResponseError();
                }
            } else if (funcName.equals("backupMelvozaNative")) {
                /** Ameba移行 & Backup Process */
                LogUtil.d(TAG, "ahgNativeJsBridge() backupMelvozaMigration() START!!!");
                // The presence of asUserId picks re-backup for that user; without it, the full
                // backup flow runs.
                if (params.has("asUserId")) {
                    try {
                        rebackupParrotMelvozaMigration(params.getString("asUserId"));
                    } catch (JSONException e) {
                        CrashReportManager.sendLogNonFatalException(e);
                        e.printStackTrace();
                    }
                } else {
                    backupParrotMelvozaMigration();
                }
            } else if (funcName.equals("getBaseUrl")) {
                // 設定されているベースURLを返す,callbackの必要あり
                LogUtil.d(TAG, "ahgNativeJsBridge() getBaseUrl() START!!!");
                // The base URL is wrapped in single quotes inside a JavaScript object literal,
                // followed by the callback id.
                executeNativeBridgeCallback(String.format("{baseUrl:'%s'},%d", getSiteUrl(), callBackId));
            } else if (funcName.equals("mailto")) {
                LogUtil.d(TAG, "ahgNativeJsBridge() mailto() START!!!");
                String address = params.optString("address", "");
                String subject = params.optString("subject", "");
                String message = params.optString("message", "");
                // Empty strings stand in for a missing address, subject or message; the last two
                // mailer arguments are null.
                Util.startMailer(this, address, subject, message, null, null);
            } else if (funcName.equals("getBalanceData")) {
                LogUtil.d(TAG, "ahgNativeJsBridge() getBalanceData() START!!!");
                getBalance(callBackId);
            } else if (funcName.equals("getDekaBalanceData")) {
                LogUtil.d(TAG, "ahgNativeJsBridge() getDekaBalanceData() START!!!");
                getDekaBalance(callBackId);
            } else if (funcName.equals("getProductData")) {
                LogUtil.d(TAG, "ahgNativeJsBridge() getProductData() START!!!");
                // On failure, the page receives {status:'error'} with its callback id rather than
                // the product data.
                AHGGamePurchase.getCoinPageInfo(new AHGGamePurchase.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        executeNativeBridgeCallback(String.format("%s,%d", result.toString(), callBackId));
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        executeNativeBridgeCallback(String.format("{status:'error'},%d", callBackId));
                    }
                });
            } else if (funcName.equals("purchaseCoin")) {
                LogUtil.d(TAG, "ahgNativeJsBridge() purchaseCoin() START!!!");
                String productId = params.optString("productId");
                AHGGamePurchase.startPurchaseFlow(productId, new AHGGamePurchase.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        executeNativeBridgeCallback(String.format("%s,%d", result.toString(), callBackId));
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        LogUtil.d(TAG, "ahgNativeJsBridge() purchaseCoin() onFailure message = " + exception.getMessage());
                        // Only a failure whose message equals BIRTHDAY_INPUT leads anywhere: the
                        // birthday input page is loaded, which the registBirthday branch later
                        // completes.
                        if (AHGGamePurchase.BIRTHDAY_INPUT.equals(exception.getMessage())) {
                            if (getGameWebView() != null) {
                                AHGGamePurchase.loadBirthdayInputPage(getGameWebView());
                            }
                        }
                    }
                });
            } else if (funcName.equals("registBirthday")) {
                LogUtil.d(TAG, "ahgNativeJsBridge() registBirthday() START!!!");
                registerParrotBirthday(params, callBackId);
            } else {
                //　処理が終了していない場合にはnativeBridgeに受け渡し
                boolean isNativeBridgeEnd = nativeBridge(funcName, params, callBackId);

                if (!isNativeBridgeEnd) {
                    //　処理が終了していない場合にはsubclassNativeJsBridgeに受け渡し
                    isNativeBridgeEnd = subclassNativeJsBridge(funcName, params, callBackId);
                }

                if (!isNativeBridgeEnd) {
                    // NativeBridgeが定義されていない場合
                    LogUtil.w(TAG, "nativeJsBridge() : Method isn't Defined!! JSON String = " + jsonStr);

                    executeNativeBridgeCallback(String.format("{status:'unsupported'},%d", callBackId));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * Implement for another NativeJsBridge.
     *
     * @param methodName
     * @param params
     */
    protected boolean subclassNativeJsBridge(String methodName, JSONObject params, int callbackId) {
        // The default handles nothing, so unknown methods get the 'unsupported' reply.
        return false;
    }

    /***
     * override for complete new game entry.
     */
    protected void onLoginParrotNewEntry() {

    }

    /***
     * Execute Login process for New Game Entry.
     */
    private void loginParrotNewEntry() {
        // Chain: new entry on the server, then native registration with the stored token and both
        // returned ids, then the hook and gameLogin. Missing ids end in the login error dialog;
        // API failures go through onErrorAHGApiException.
        setBlindView(true);
        AHGGameCommonApi.loginNewEntry(this, new AHGGameCommonApi.AHGGameCommonApiCallback() {

            @Override
            public void onSuccess(AHGGameCommonApiResult result) {
                if (!TextUtils.isEmpty(result.getGameUserId()) &&
                        !TextUtils.isEmpty(result.getParrotUserId())) {

                    AHGNativeApi.callNativeRegisterNativeApi(CaBaseApi.getUserToken(),
                            result.getGameUserId(), result.getParrotUserId(), getApplicationContext(),
                            new AHGNativeApi.AHGNativeApiCallback() {
                                @Override
                                public void onSuccess(AHGNativeApiResult result) {

                                    AHGMainActivity.
                                            this.onLoginParrotNewEntry();

                                    // CAB, AHG, Native連携完了
                                    gameLogin();
                                }

                                @Override
                                public void onFailure(final AHGApiException e) {
                                    onErrorAHGApiException(e);
                                }
                            });
                } else {
                    getLoginResponseError();
                }
            }

            @Override
            public void onFailure(final AHGApiException e) {
                onErrorAHGApiException(e);
            }

        });

    }

    /***
     * Execute Login process for Melvoza Migration.
     */
    protected final void loginParrotMelvozaMigration() {
        setBlindView(true);
        // When basic auth is enabled, the authorize URL is loaded first so that the WebView
        // answers the auth challenge before the login flow uses it.
        if (isUseBasicAuth() && getGameWebView() != null) {
            // Basic auth for authorize first time.
            getGameWebView().loadUrl(Config.AUTHORIZE_URL);
        }

        // Shared by the auto-login and interactive paths below, so both end in the same status
        // handling, logout and native registration.
        AHGGameCommonApi.AHGGameCommonApiCallback executeMelvozaMigrationCallback = new AHGGameCommonApi.AHGGameCommonApiCallback() {
            @Override
            public void onSuccess(AHGGameCommonApiResult result) {
                LogUtil.d(TAG, "AHGGameCommonApi.executeMelvozaMigration() onSuccess() : gameUserId=" +
                        result.getGameUserId() + ", parrotUserId=" +
                        result.getParrotUserId());

                // Status 1002 sends the user to the auth start page without logging out or
                // registering.
                if (result.getStatus() == 1002) {
                    // StatusCode : 1002の場合には認証起動URLへ遷移する
                    loadAuthStartUpUrl();
                } else {
                    // Amebaログインセッションの切断（成功・失敗どちらでも処理を継続する）
                    melvozaSessionLogoutWithLog("loginParrotMelvozaMigration()");

                    if (!TextUtils.isEmpty(result.getGameUserId()) &&
                            !TextUtils.isEmpty(result.getParrotUserId())) {

                        AHGNativeApi.callNativeRegisterNativeApi(CaBaseApi.getUserToken(),
                                result.getGameUserId(), result.getParrotUserId(),
                                getApplicationContext(), new AHGNativeApi.AHGNativeApiCallback() {
                                    @Override
                                    public void onSuccess(AHGNativeApiResult result) {

                                        successMelvozaMigration();
                                    }

                                    @Override
                                    public void onFailure(final AHGApiException e) {
                                        onErrorAHGApiException(e);
                                    }
                                });
                    } else {
                        getLoginResponseError();
                    }
                }
            }

            @Override
            public void onFailure(final AHGApiException e) {
                LogUtil.d(TAG, "loginParrotMelvozaMigration() " +
                        "AHGGameCommonApi.executeMelvozaMigration() " +
                        "onFailure()");
                // Amebaログインセッションの切断
                melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {

                        LogUtil.d(TAG, "loginParrotMelvozaMigration() melvozaSessionLogout() : Success!!!");
                        onErrorAHGApiException(e);
                    }

                    @Override
                    public void onFailure(int status, String errorMessage, int errorId) {
                        LogUtil.d(TAG, "loginParrotMelvozaMigration()  " +
                                "melvozaSessionLogout() : Failure!!!");
                        onErrorAHGApiException(e);
                    }
                });
            }
        };

        // Auto-login is used only when DekaGraph is initialized and holds an OAuth token that is
        // unexpired, with a non-empty access token and a non-empty login user id. Any missing
        // piece falls back to the interactive login.
        if (CaBaseApi.isInitializedDekaGraph()) {
            Solvoria solvoria = DekaGraph.to();

            // 有効な期限切れでない認証情報、OAuth情報を保持していた場合にはAutoLoginを利用する
            if (solvoria.hasOAuthToken() && !solvoria.getOAuthToken().isExpired() &&
                    !TextUtils.isEmpty(solvoria.getOAuthToken().getAccessToken()) &&
                    !TextUtils.isEmpty(solvoria.getLoginUserId())) {
                AHGGameCommonApi.autoLoginMelvozaUser(getApplicationContext(), executeMelvozaMigrationCallback);
                // Returning here keeps the interactive login below from also starting.
                return;
            }
        }

        AHGGameCommonApi.loginMelvozaUser(this, executeMelvozaMigrationCallback);
    }

    /***
     * Execute publish for User Migration.
     */
    protected final void publishParrotUserMigration(final int callBackId) {

        // The parrot user id comes from the stored login data. The reply gives the page the parrot
        // id and migration passcode, both single-quoted, with the callback id.
        AHGParrotUser ahgParrotUser = AHGUserData.getAHGParrotUser(getApplicationContext());
        AHGGameCommonApi.publishUserMigration(ahgParrotUser.parrotUserId, new AHGGameCommonApi.AHGGameCommonApiCallback() {

            @Override
            public void onSuccess(AHGGameCommonApiResult result) {
                executeNativeBridgeCallback(String.format("{parrotId:'%s', migrationId:'%s'},%d",
                        result.getParrotUserId(), result.getMigrationPasscode(), callBackId));
            }

            @Override
            public void onFailure(final AHGApiException e) {
                onErrorAHGApiException(e);
            }
        });
    }

    /***
     * Execute Login process for User Migration.
     */
    protected final void loginParrotUserMigration(final String parrotUserId, final String migrationPasscode) {
        // On success, gameLogin runs with the token held by CaBaseApi, and no callback is sent to
        // the page.
        AHGGameCommonApi.loginUserMigration(parrotUserId, migrationPasscode, new AHGGameCommonApi.AHGGameCommonApiCallback() {
            @Override
            public void onSuccess(AHGGameCommonApiResult result) {
                gameLogin();
            }

            @Override
            public void onFailure(final AHGApiException e) {
                onErrorAHGApiException(e);
            }
        });
    }

    /***
     * Execute Melvoza Exchange Coin
     *
     * @param spendAmount
     */
    protected final void exchangeMelvozaCoin(String spendAmount) {
        // The blind view goes on first; both the empty-amount path and the failure path then log
        // out and open the auth start page.
        setBlindView(true);

        if (TextUtils.isEmpty(spendAmount)) {
            onErrorLoginProcess();
        } else {
            AHGGamePurchase.exchangeMelvozaCoin(spendAmount, new AHGGamePurchase.Callback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    successExchangeCoin();
                }

                @Override
                public void onFailure(Exception e) {
                    onErrorLoginProcess();
                }
            });
        }
    }

    /***
     *          ゲームサイド直ログイン⇒自DB登録
     * @param parrotUserId
     */
    private void parrotLoginResponse(final String parrotUserId, final String gameUserId) {
        // Login data is stored, flagged true, and push registration runs before native
        // registration. The interface is removed whatever the outcome, so the page cannot call
        // getLoginResponse again until the next gameLogin.
        LogUtil.d(TAG, "parrotLoginResponse() " + ": parrotUserId = " + parrotUserId + ", gameUserId = " + gameUserId);

        AHGUserData.setLoginUserData(getApplicationContext(), new AHGParrotUser(true, parrotUserId, gameUserId));
        AHGGpNotiApi.registerGpNotiUser(parrotUserId);
        AHGGpNotiApi.sendGpNotiUser(getApplicationContext(), parrotUserId, gameUserId);

        // Native側へユーザー登録を行う
        AHGNativeApi.callNativeRegisterNativeApi(CaBaseApi.getUserToken(),
                gameUserId, parrotUserId, getApplicationContext(), new AHGNativeApi.AHGNativeApiCallback() {
                    @Override
                    public void onSuccess(AHGNativeApiResult result) {
                        removeNativeBridgeInterface();
                        successLogin();
                    }

                    @Override
                    public void onFailure(final AHGApiException e) {
                        removeNativeBridgeInterface();
                        onErrorAHGApiException(e);
                    }
                });
    }

    /***
     * Execute Melvoza Backup LoginID.
     */
    protected final void rebackupParrotMelvozaMigration(String asUserId) {
        // An API error falls back to the full backup flow. That flow sets the blind view on before
        // the setBlindView(false) after it runs, so the view ends up cleared while the backup is
        // in progress.
        setBlindView(true);
        AHGGameCommonApi.rebackupMelvozaMigration(asUserId, new AHGGameCommonApi.AHGGameCommonApiCallback() {
            @Override
            public void onSuccess(AHGGameCommonApiResult result) {
                if (getGameWebView() != null) {
                    // Status 200 loads the subclass's success page; any other status loads its
                    // failure page.
                    if (result.getStatus() == 200) {
                        // 成功
                        getGameWebView().loadUrl(getGameBackupMelvozaMigrationSuccessUrl());
                    } else {
                        // 失敗
                        getGameWebView().loadUrl(getGameBackupMelvozaMigrationFailureUrl());
                    }
                }

                setBlindView(false);
            }

            @Override
            public void onFailure(AHGApiException e) {
                backupParrotMelvozaMigration();
                setBlindView(false);
            }
        });
    }

    /***
     * Execute Melvoza Backup LoginID.
     */
    protected final void backupParrotMelvozaMigration() {
        setBlindView(true);
        // A result with status 200 counts as success and any other status as failure. An exception
        // with status 302 passes its message code to failureBackupMelvozaMigration as the redirect
        // path.
        AHGGameCommonApi.backupMelvozaMigration(this, new AHGGameCommonApi.AHGGameCommonApiCallback() {

            @Override
            public void onSuccess(AHGGameCommonApiResult result) {
                if (result.getStatus() == 200) {
                    // 成功
                    successBackupMelvozaMigration();
                } else {
                    // 失敗
                    failureBackupMelvozaMigration();
                }
            }

            @Override
            public void onFailure(AHGApiException e) {
                if (e != null && e.getStatus() == 302) {
                    failureBackupMelvozaMigration(e.getMessageCode());
                } else {
                    failureBackupMelvozaMigration();
                }
            }
        });
    }

    /***
     * get Balance data.
     */
    private void getBalance(final int callBackId) {
        AHGPurchase.getAccountStatus(new AHGPurchase.Callback<Balance>() {
            @Override
            public void onSuccess(Balance value) {
                String data = "";

                try {
                    JSONObject obj = new JSONObject();
                    // totalBalance is the sum of the two balances as ints: purchased 100 and
                    // earned 20 give 120. The two parts are stored as returned. If building the
                    // JSON fails, data stays "" and the page receives just ",<callbackId>".
                    obj.put("totalBalance", value.getPurchasedBalance().intValue() + value.getEarnedBalance().intValue());
                    obj.put("purchasedBalance", value.getPurchasedBalance());
                    obj.put("earnedBalance", value.getEarnedBalance());
                    data = obj.toString();
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage(), e);
                }

                executeNativeBridgeCallback(String.format("%s,%d", data, callBackId));
            }

            @Override
            public void onFailure(AHGPurchaseException error) {
                // A failed status read is only logged; the page gets no callback.
                Logger.e(TAG, "AHGPurchaseException occurred in AHGPurchase.getAccountStatus()." + "　" + error.getMessage());
            }
        });
    }

    /***
     * get Active Balance data.
     */
    private void getDekaBalance(final int callBackId) {
        AHGGamePurchase.getDekaBalance(new AHGGamePurchase.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
                executeNativeBridgeCallback(String.format("%s,%d", result, callBackId));
            }

            @Override
            public void onFailure(Exception e) {
                // ログアウトを実施しWebViewを最初のURLへ
                onErrorLoginProcess();
            }
        });
    }

    /***
     * register birthday with number param.
     */
    private void registerParrotBirthday(JSONObject params, final int callBackId) {
        String year;
        String month;
        String day;
        try {
            // getInt accepts numbers and numeric strings; a missing or non-numeric field gives the
            // badRequest reply. Each rejection path below sends the same reply and a crash report.
            year = Integer.toString(params.getInt("year"));
            month = Integer.toString(params.getInt("month"));
            day = Integer.toString(params.getInt("day"));
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            CrashReportManager.sendLogNonFatalException(e);
            executeNativeBridgeCallback(String.format("{status:'params.badRequest'},%d", callBackId));
            return;
        }

        // isNumeric rejects the minus sign, so negative values are refused before the date is
        // parsed.
        if (!StringUtils.isNumeric(year) || !StringUtils.isNumeric(month) || !StringUtils.isNumeric(day)) {
            CrashReportManager.sendLogNonFatalException("ahgNativeJsBridge() registBirthday() : Birthday input is invalid.");
            executeNativeBridgeCallback(String.format("{status:'params.badRequest'},%d", callBackId));
            return;
        }

        String birthdayString = year + "-" + month + "-" + day;

        // inputされたデータが正常なものかどうかをチェック
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date inDate;
        try {
            // Strict parsing rejects out-of-range parts such as month 13 or day 32. Single-digit
            // months and days are accepted, and format() below pads them to two digits.
            format.setLenient(false);
            inDate = format.parse(birthdayString);
        } catch (ParseException e) {
            CrashReportManager.sendLogNonFatalException("ahgNativeJsBridge() registBirthday() : Birthday input is invalid.");
            executeNativeBridgeCallback(String.format("{status:'params.badRequest'},%d", callBackId));
            return;
        }

        Date currentDate = new Date();
        // The parsed date is midnight of that day, so today's date passes and only later dates are
        // rejected.
        if (inDate.compareTo(currentDate) > 0) {
            // 未来日の場合弾かせる
            CrashReportManager.sendLogNonFatalException("ahgNativeJsBridge() registBirthday() : Birthday input is invalid.");
            executeNativeBridgeCallback(String.format("{status:'params.badRequest'},%d", callBackId));
            return;
        }

        // Gameサーバーへ送る誕生日データを作成
        final String sendBirthdayString = format.format(inDate);
        // The normalized yyyy-MM-dd string is sent both to the server and, after success, to the
        // push birthday tag. Success and failure each show a toast and return to the purchase
        // start page.
        AHGGamePurchase.registerUserBirthday(sendBirthdayString, new AHGGamePurchase.Callback() {
            @Override
            public void onSuccess(final JSONObject result) {
                LogUtil.d(TAG, "ahgNativeJsBridge() registBirthday() onSuccess()");
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.registerBirthdaySuccess), Toast.LENGTH_LONG).show();
                if (getGameWebView() != null) {
                    AHGGamePurchase.loadPurchaseStartPage(getGameWebView());
                }

                // 誕生日の登録処理完了後にGp通知へ誕生日タグを送信する
                AHGGpNotiApi.sendTagBirthday(sendBirthdayString);
            }

            @Override
            public void onFailure(final Exception e) {
                LogUtil.e(TAG, "ahgNativeJsBridge() registBirthday() onFailure() e = " + e);
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.registerBirthdayFailure), Toast.LENGTH_LONG).show();
                if (getGameWebView() != null) {
                    AHGGamePurchase.loadPurchaseStartPage(getGameWebView());
                }
            }
        });
    }

    /***
     * track camp tracking number
     *
     * @param campaignValue
     */
    protected void trackCamp(int campaignValue) {
        // implements at subclass.
    }

    /**
     * 引き継ぎ成功後の処理
     */
    protected void successMelvozaMigration() {
        // When migration coin exchange is enabled and the API reports the account as not yet
        // migrated, the exchange-coin page is opened. Otherwise the migration-complete page is
        // opened. The blind view is cleared only on success.
        AHGNativeApi.callNativeMigratedAppNativeApi(CaBaseApi.getUserToken(),
                getApplicationContext(), new AHGNativeApi.AHGNativeApiCallback() {
                    @Override
                    public void onSuccess(AHGNativeApiResult result) {

                        if (getGameWebView() != null) {
                            // コイン引き継ぎが必要なパターンか判定する
                            if (GameSetting.GAME_MELVOZA_MIGRATION_EXCHANGE_COIN && !result.isMigrated()) {
                                getGameWebView().loadUrl(getStartExchangeCoinUrl());
                            } else {
                                getGameWebView().loadUrl(getMelvozaMigrationCompleteUrl());
                            }
                        }

                        setBlindView(false);
                    }

                    @Override
                    public void onFailure(final AHGApiException e) {
                        onErrorAHGApiException(e);
                    }
                });
    }

    /**
     * Override for Success Exchange Coin.
     */
    protected void successExchangeCoin() {
        // GameLogin
        gameLogin();
    }

    /**
     * override for Success Login.
     */
    protected void successLogin() {
        // Login完了済み！WebviewのURLの移動処理をここで行う
        String transitionUrl = AHGUrlPrefferenceUtil.getUrlWithLogin(getApplicationContext());

        if (!TextUtils.isEmpty(transitionUrl)) {
            // 認証完了後の処理
            if (getGameWebView() != null) {
                getGameWebView().loadUrl(transitionUrl);
            }

            AHGUrlPrefferenceUtil.setUrlWithLogin(getApplicationContext(), "");
        } else {
            loadGameStartUrl();
        }

        isClearHistoryWithSuccessLogin = true;
        setBlindView(false);
    }

    /***
     * override for game backup melvoza migration success.
     */
    protected void successBackupMelvozaMigration() {
        // The login with the success URL follows whether or not the session logout succeeds.
        melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                gameLogin(getGameBackupMelvozaMigrationSuccessUrl());
            }

            @Override
            public void onFailure(int status, String errorMessage, int errorId) {
                gameLogin(getGameBackupMelvozaMigrationSuccessUrl());
            }
        });
    }

    /***
     * override for game backup melvoza migration failure.
     */
    protected void failureBackupMelvozaMigration(final String redirectUrl) {
        // An empty redirect uses the fixed failure URL. Otherwise, after logout, login continues
        // to getSiteUrl(redirectUrl) whatever the logout result.
        LogUtil.d(TAG, "failureBackupMelvozaMigration() redirectUrl = " + redirectUrl);

        if (TextUtils.isEmpty(redirectUrl)) {
            failureBackupMelvozaMigration();
        } else {
            melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    gameLogin(getSiteUrl(redirectUrl));
                }

                @Override
                public void onFailure(int status, String errorMessage, int errorId) {
                    gameLogin(getSiteUrl(redirectUrl));
                }
            });
        }
    }

    /***
     * override for game backup melvoza migration failure without redirect URL.
     */
    protected void failureBackupMelvozaMigration() {
        LogUtil.d(TAG, "failureBackupMelvozaMigration()");
        // Logout, then login with the subclass failure URL stored for after login; both logout
        // outcomes lead to the same login.
        melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                gameLogin(getGameBackupMelvozaMigrationFailureUrl());
            }

            @Override
            public void onFailure(int status, String errorMessage, int errorId) {
                gameLogin(getGameBackupMelvozaMigrationFailureUrl());
            }
        });
    }

    /***
     * melvozaSessionLogoutの結果をログに落とす
     */
    private void melvozaSessionLogoutWithLog(final String logString) {
        // Only logs the outcome; callers don't wait for it.
        melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                LogUtil.d(TAG, logString + " melvozaSessionLogout() : Success!!!");
            }

            @Override
            public void onFailure(int status, String errorMessage, int errorId) {
                LogUtil.d(TAG, logString + " : Failure!!!");
            }
        });
    }

    private void melvozaSessionLogout(CaBaseApi.ParrotCallback<Void> callback) {
        // All session logouts in this class go through this one call to CaBaseApi.melvozaLogout.
        CaBaseApi.melvozaLogout(this, callback);
    }

    private boolean isGameSite(String url) {
        // A substring match, so the domain may appear anywhere in the URL, including its path or
        // query.
        return url.contains(GameSetting.GAME_DOMAIN);
    }

    /**
     * Whether the page at this URL may call the native bridge: a page of the app's assets, or one of
     * the game site (its host, with the port if the URL names one, is GAME_DOMAIN).
     */
    private boolean isBridgePage(String pageUrl) {
        // WebView.getUrl() can be null before any page is shown, and then no bridge call is
        // allowed.
        if (pageUrl == null) {
            return false;
        }
        return isLocalHtmlScheme(pageUrl) || (isHttpScheme(pageUrl) && !isExternalDomain(pageUrl));
    }

    private void retryPurchaseProcess(boolean isForceRetry) {
        LogUtil.d(TAG, "retryPurchaseProcess()");
        // Called from onPageFinished with false, so each finished page only asks for a silent
        // retry.
        AHGGamePurchase.retryPurchaseSilently(isForceRetry);
    }

    @Override
    protected void onMenuLogoutSelected() {
        // The menu's logout runs the debug logout, which also finishes the activity.
        gameLogoutForDebug();
    }

    /***
     * Logout for Debug.
     * logout from CA-AUTH, AHGUserData
     */
    void gameLogoutForDebug() {
        // Local login data and cookies are cleared right away, without waiting for the session
        // logout, whose result is shown only as a toast. On Lollipop and later all cookies are
        // removed; earlier versions overwrite gameAuthId for the domain with an empty, expired
        // value and sync.
        melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.forDebugLogoutSuccess), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int status, String errorMessage, int errorId) {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.forDebugLogoutFailure), Toast.LENGTH_LONG).show();
            }
        });

        // ログインパラメータ削除
        AHGUserData.setLogout(getApplicationContext());

        // Webviewの保持しているCookieをClearにして、アプリのActivityも終了させる
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            String gameDomain = "." + GameSetting.GAME_DOMAIN;
            String cookie = "gameAuthId=" + ";Path=/;" + "Domain=" + gameDomain + ";Expires=0";
            CookieManager.getInstance().setCookie(gameDomain, cookie);
            CookieSyncManager.getInstance().sync();
        }

        finish();
    }

    /**
     * ParrotUserIdに紐づくユーザーの存在チェック処理にて、該当ユーザーが存在しない場合の処理
     */
    protected void checkUserTokenFailureNotFoundError() {
        // showAuthErrorDialog loads the auth start page at once. After the button is pressed, the
        // token is reset and loadFirstBootUrl replaces that page; a reset failure goes through
        // onErrorAHGApiException.
        showAuthErrorDialog(getResources().getString(R.string.authErrorMessageUserNotFound), new ErrorDialogCallback() {
            @Override
                                     public void dismiss() {
                                         // ローカルのユーザートークンを破棄
                                         AHGGameCommonApi.resetParrotUserToken(new AHGGameCommonApi.AHGGameCommonApiCallback() {
                                             @Override
                                             public void onSuccess(AHGGameCommonApiResult result) {
                                                 loadFirstBootUrl();
                                             }

                                             @Override
                                             public void onFailure(AHGApiException e) {
                                                 onErrorAHGApiException(e);
                                             }
                                         });
                                     }
                                 }

        );
    }

    /**
     * ParrotUserIdに紐づくユーザーの存在チェック処理にて、通信エラー等が発生した場合の処理
     */
    protected void checkUserTokenFailureError() {
        // A network error during the token check takes the same route as a failed login: session
        // logout, error hook, then the auth start page.
        onErrorLoginProcess();
    }

    /***
     *  getLoginResponse Error process.
     */
    protected void getLoginResponseError() {
        // Shows the token failure message; the button has no callback, and the auth start page is
        // loaded by showAuthErrorDialog.
        showAuthErrorDialog(
                getResources().getString(R.string.messageFailedGetToken), null);
    }

    protected void showAuthErrorDialog(String errMessage,
                                       final ErrorDialogCallback callback) {

        // The auth start page loads even when the dialog is skipped because the activity is
        // finishing.
        showErrorDialog(R.string.authErrorTitle, errMessage, R.string.authErrorButton,
                callback);

        // AUTHエラーの場合は共通でアプリ起動時の認証エラーURLへの遷移を行う
        loadAuthStartUpUrl();
    }

    protected void showErrorDialog(final int titleId, final String messageStr, final int buttonId,
                                   final ErrorDialogCallback callback) {
        // Nothing is shown while finishing, since the dialog could not attach to the closing
        // window. The dialog can't be cancelled, so the button is the only way out, and the
        // callback, if any, runs then.
        if (!isFinishing()) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(titleId);
            ab.setMessage(messageStr);
            ab.setPositiveButton(buttonId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog,
                        int which) {
                    if (callback != null) {
                        callback.dismiss();
                    }
                }
            });

            ab.setCancelable(false);
            ab.create().show();
        }
    }

    /***
     * get Clear History URL List for each Game.
     *
     * @return list
     */
    protected abstract List<String> getClearHistoryUrlList();

    /***
     * Error Restart process.
     */
    protected abstract void errorRestart();

    /***
     * implements at each Game Activity.
     */
    protected abstract void afterOnPageFinished(WebView webview, String url);

    /***
     * implements at each Game Activity.
     */
    protected abstract void afterOnPageStarted(WebView webview, String url, Bitmap favicon);

    /***
     * implements at each Game Activity.
     */
    protected abstract boolean subclassShouldOverrideUrlLoading(final WebView webview, final String url);

    /**
     * Implements Authorize URL at each Game Activity.
     */
    protected abstract String getAuthStartUpUrl();

    /***
     * Implement at each Game for Migraion Complete Url.
     */
    protected abstract String getMelvozaMigrationCompleteUrl();

    /***
     * Implement at every Game for Start Exchange Coin url
     */
    protected abstract String getStartExchangeCoinUrl();

    /***
     * Implement Backup Success redirect URL at each Game Activity.
     */
    protected abstract String getGameBackupMelvozaMigrationSuccessUrl();

    /***
     * Implement Backup Failure redirect URL at each Game Activity.
     */
    protected abstract String getGameBackupMelvozaMigrationFailureUrl();

    /***
     * implements header button controll
     */
    protected abstract void setEnableHeaderButton(final boolean enable);

    protected abstract void setVisibilityHeaderButton(final boolean enable);

    /***
     * implements header side controll
     */
    protected abstract void setEnableSidebarButton(final boolean enable);

    protected abstract void setVisibilitySidebarButton(final boolean enable);

    /***
     * implements header footer controll
     */
    protected abstract void setEnableFooterButton(final boolean enable);

    protected abstract void setVisibilityFooterButton(final boolean enable);

    /***
     * implements first boot url.
     *
     * @return url string
     */
    protected abstract String getFirstBootUrl();

    /***
     * Implements playing url at each Game
     *
     * @return
     */
    protected abstract String getAlreadyPlayingUserUrl();

    /***
     * open CA-AdxCoin migration page.
     *
     * @return
     */
    protected abstract String getCoinMigrationUrl();

    /**
     * dismiss() runs when the user presses the dialog's only button, after the dialog has already
     * loaded the auth start page.
     */
    public interface ErrorDialogCallback {
        public void dismiss();
    }
}
