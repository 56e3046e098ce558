/*
 * Hosts the game's web view on top of AHGMainActivity, supplying the bundled migration pages, the
 * footer bar, the loading animation and the error, bridge, sound and analytics hooks that the base
 * class calls. Bundled page URLs are built from LOCAL_HTML_FILE_PATH plus a name from one of three
 * lists. The same lists decide which pages a JavaScript bridge request may load and on which pages
 * background music stays off. Most auth and API error hooks restart StartPageActivity with
 * CLEAR_TOP and finish this activity, optionally passing an error message id or text. Footer state
 * is shared through visibleFooterLayout, footerLayout, backButton and containerPadding:
 * getFooterLayout builds the views, and the page-finished and focus callbacks re-apply visibility,
 * which pads the web view container. A purchase callback goes into a static field on creation and
 * is removed on destroy only if it is still this instance's.
 */
package jp.melvoza.paris.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.melvoza.game.android.ahg.activity.AHGGamePurchase;
import jp.melvoza.game.android.ahg.activity.AHGMainActivity;
import jp.melvoza.game.android.ahg.api.AHGApiException;
import jp.melvoza.game.android.ahg.api.AHGGameCommonApi;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.activity.GameImageButton;
import jp.melvoza.game.android.ahg.base.activity.GameWebView;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.FoxAnalyticsManager;
import jp.melvoza.game.android.ahg.base.util.ImageUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.widget.BgmController;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.paris.R;
import jp.melvoza.paris.receiver.InvitedReceiver;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.json.JSONObject;

public class GameActivity extends AHGMainActivity {

    private static final String TAG = GameActivity.class.getSimpleName();

    /**
     * Scripts run in the web view to turn the page's sound on or off; resumeBgm executes the ON
     * script.
     */
    private static final String JS_FUNCTION_BGM_OFF = "if(paris != 'undefined')paris.sound.off()";
    private static final String JS_FUNCTION_BGM_ON = "if(paris != 'undefined')paris.sound.on()";

    /**
     * Android asset URL prefix for bundled pages. isLocalPath tests URLs against it, and the
     * localHtml bridge action and the page getters build paths from it.
     */
    private static final String LOCAL_HTML_FILE_PATH = "file:///android_asset/html";
    private static final String GAME_TERM_CONFIRMATION_URL
            = LOCAL_HTML_FILE_PATH + "/migration_term_confirmation.html";
    private static final String GAME_AUTH_START_UP_URL
            = LOCAL_HTML_FILE_PATH + "/migration_start.html";
    private static final String GAME_CHANGE_AUTH_INFORMATION_URL
            = LOCAL_HTML_FILE_PATH + "/migration_information.html";
    private static final String GAME_MELVOZA_MIGRATION_COMPLETE_URL
            = LOCAL_HTML_FILE_PATH + "/migration_complete_android.html";
    private static final String GAME_COIN_MIGRATION_URL
            = LOCAL_HTML_FILE_PATH + "/migration_trade_information.html";
    private static final String GAME_BACKUP_MELVOZA_MIGRATION_SUCCESS_URL
            = LOCAL_HTML_FILE_PATH + "/migration_setting_complete.html";
    private static final String GAME_BACKUP_MELVOZA_MIGRATION_FAILURE_URL
            = LOCAL_HTML_FILE_PATH + "/migration_setting_failed.html";

    /**
     * Page names with no path or .html extension. This list is also returned as the clear-history
     * list and is the only list isLocalStartingHtml checks. With the other two lists, it defines
     * every page the localHtml action will load and every page on which resumeBgm keeps music off.
     */
    private static final List<String> LOCAL_HTML_START_PAGE_LIST =
            Arrays.asList("migration_complete_android",
                          "migration_information",
                          "migration_setting_complete",
                          "migration_setting_failed",
                          "migration_start",
                          "migration_term_confirmation",
                          "migration_trade",
                          "migration_trade_confirmation",
                          "migration_trade_information",
                          "migration_trade_pass",
                          "migration_trade_term_confirmation");

    /**
     * Coin and payment pages. They are consulted only in the combined checks in isLocalHtmlUrl and
     * in the localHtml bridge action.
     */
    private static final List<String> LOCAL_HTML_COIN_PAGE_LIST =
            Arrays.asList("migration_app_currency_agreement",
                          "migration_cm_transaction",
                          "coin_balance",
                          "coin_list",
                          "migration_birthday",
                          "migration_birthday_failed",
                          "migration_payment_method_info");

    private static final List<String> LOCAL_HTML_OTHER_PAGE_LIST =
            Arrays.asList("migration_term");

    /**
     * Gives the base class the start-page names in bare form, without the asset prefix or
     * extension.
     */
    @Override
    protected List<String> getClearHistoryUrlList() {
        return LOCAL_HTML_START_PAGE_LIST;
    }

    /**
     * Checks only the start-page list, so a coin or other bundled page gives false.
     */
    private boolean isLocalStartingHtml(String url) {
        LogUtil.d(TAG, "PARIS@ isLocalStartingHtml() : url = " + url);
        return containsLocalPathHtml(url, LOCAL_HTML_START_PAGE_LIST);
    }

    private boolean isLocalHtmlUrl(String url) {
        LogUtil.d(TAG, "PARIS@ isLocalHtmlUrl() : url = " + url);
        return containsLocalPathHtml(url, LOCAL_HTML_START_PAGE_LIST)
                || containsLocalPathHtml(url, LOCAL_HTML_OTHER_PAGE_LIST)
                || containsLocalPathHtml(url, LOCAL_HTML_COIN_PAGE_LIST);
    }

    /**
     * Returns false at once for a null, empty or non-asset URL, so a remote page with the same
     * file name never matches. Matching is a substring test on "/name.html", and the slash and
     * extension prevent prefix collisions. For example, .../migration_trade_information.html does
     * not match the entry migration_trade, because "/migration_trade.html" is not inside it. Text
     * after .html, such as a query or fragment, still matches.
     */
    private boolean containsLocalPathHtml(String url, List<String> htmlNamesWithoutExtension) {
        boolean result = false;

        if (isLocalPath(url)) {
            for (String path : htmlNamesWithoutExtension) {
                if (url.contains("/" + path + ".html")) {
                    LogUtil.d(TAG, "PARIS@ isLocalStartingHtml() : result = true");
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * TextUtils.isEmpty also covers null, so a web view with no URL yet is treated as non-local.
     */
    private boolean isLocalPath(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(LOCAL_HTML_FILE_PATH);
    }

    /**
     * These getters map each base-class stage to a fixed bundled page. Every file they name is in
     * the start-page list, so the clear-history list and the local-page checks include all of
     * them.
     */
    @Override
    protected String getFirstBootUrl() {
        return GAME_TERM_CONFIRMATION_URL;
    }

    @Override
    protected String getAlreadyPlayingUserUrl() {
        return GAME_CHANGE_AUTH_INFORMATION_URL;
    }

    @Override
    protected String getAuthStartUpUrl() {
        return GAME_AUTH_START_UP_URL;
    }

    @Override
    protected String getStartExchangeCoinUrl() {
        // This deliberately resolves to the same page as getMelvozaMigrationCompleteUrl().
        return GAME_MELVOZA_MIGRATION_COMPLETE_URL;
    }

    @Override
    protected String getMelvozaMigrationCompleteUrl() {
        return GAME_MELVOZA_MIGRATION_COMPLETE_URL;
    }

    @Override
    protected String getCoinMigrationUrl() {
        return GAME_COIN_MIGRATION_URL;
    }

    @Override
    protected String getGameBackupMelvozaMigrationSuccessUrl() {
        return GAME_BACKUP_MELVOZA_MIGRATION_SUCCESS_URL;
    }

    @Override
    protected String getGameBackupMelvozaMigrationFailureUrl() {
        return GAME_BACKUP_MELVOZA_MIGRATION_FAILURE_URL;
    }

    /**
     * Sorts failures by HTTP status: missing or 200, 302, 444, and everything else. Every branch
     * except the first leaves this activity for the start page.
     */
    @Override
    protected void onErrorAHGApiException(AHGApiException exception) {
        // A null exception or a 200 status is not treated as a real failure here. It is only
        // reported as a non-fatal log, and no navigation happens.
        if (exception == null || exception.getStatus() == HttpURLConnection.HTTP_OK) {
            CrashReportManager.sendLogNonFatalException("onErrorAHGApiException() is illegal State.");
            return;
        }

        // On 302 the fixed redirect-login text is used. If that resource string is empty, the
        // start page opens with no message.
        if (exception.getStatus() == HttpURLConnection.HTTP_MOVED_TEMP) {
            String errorMessage =
                    getResources().getString(R.string.authErrorMessageRedirectLogin);
            if (TextUtils.isEmpty(errorMessage)) {
                backStartPage();
            } else {
                backStartPageWithError(errorMessage);
            }
        } else if (exception.getStatus() == 444) {
            // For 444 the message id goes to the start page as an int extra, without the
            // formatting used below.
            backStartPageWithError(exception.getMessageId());
        } else {
            // For any other status, the message id is resolved to text, and a non-empty message
            // code is substituted with String.format. Example: the template "Error (%s)" with code
            // "E12" gives "Error (E12)". A template without a specifier simply leaves the code
            // out.
            String value = getResources().getString(exception.getMessageId());
            if (!TextUtils.isEmpty(exception.getMessageCode())) {
                value = String.format(value, exception.getMessageCode());
            }

            showAuthErrorDialogGame(value, null);
        }
    }


    /**
     * Shows no dialog: msg is passed to the start page as ready-made text, and this activity
     * closes.
     */
    protected void showAuthErrorDialogGame(String msg, AHGMainActivity.ErrorDialogCallback cancelCommand) {
        // 必ずscopeアウトする
        backStartPageWithError(msg);
    }

    /**
     * Each token or login failure below returns to the start page with its own fixed message
     * resource.
     */
    @Override
    protected void checkUserTokenFailureNotFoundError() {
        // scopeアウトする
        backStartPageWithError(R.string.authErrorMessageStartUserNotFound);
    }

    @Override
    protected void checkUserTokenFailureError() {
        // scopeアウトする
        backStartPageWithError(R.string.authErrorMessageUserCheckFail);
    }

    @Override
    protected void getLoginResponseError() {
        backStartPageWithError(R.string.messageFailedGetToken);
    }

    /**
     * Dispatches bridge actions by exact, case-sensitive name. It returns true for each recognised
     * action and false for anything else. action must be non-null, since equals is called on it.
     */
    @Override
    protected boolean subclassNativeJsBridge(String action, JSONObject data, int id) {

        boolean ret = true;

        LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() START!!! method=" + action + ", params=" + data);

        // When the SDK already holds a usable login, agreeWithTerms moves straight into
        // loginParrotMelvozaMigration. Otherwise it shows the auth start-up page.
        if (action.equals("agreeWithTerms")) {
            //　同意しますボタン
            LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() agreeWithTerms() START!!!");
            if (CaBaseApi.isInitializedDekaGraph()) {
                Solvoria solvoria = DekaGraph.to();
                // hasOAuthToken is tested before getOAuthToken is dereferenced. All four
                // conditions must hold, so an expired token, an empty access token or an empty
                // user id falls back to the start-up page.
                if (solvoria.hasOAuthToken()
                    && !solvoria.getOAuthToken().isExpired()
                    && !TextUtils.isEmpty(solvoria.getOAuthToken().getAccessToken())
                    && !TextUtils.isEmpty(solvoria.getLoginUserId())) {
                    loginParrotMelvozaMigration();
                } else {
                    loadStartUpUrl();
                }
            } else {
                loadStartUpUrl();
            }

        } else if (action.equals("backToInitialPage")) {
            // スタートページへ戻る
            LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() backToInitialPage() START!!!");
            backStartPage();

        } else if (action.equals("backToSettings")) {
            // 設定画面へ遷移する
            LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() backToSettings() START!!!");

            // Settings, platinum gacha and coin shop are hash routes on the game site. getSiteUrl
            // resolves each one from a fragment path such as "/#config".
            getGameWebView().loadUrl(getSiteUrl("/#config"));

        } else if (action.equals("backToProductList")) {
            // 購入画面トップに遷移する
            LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() backToProductList() START!!!");
            AHGGamePurchase.loadPurchaseStartPage(getGameWebView());

        } else if (action.equals("goPlatinumGacha")) {
            // プラチナガチャページに遷移する
            LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() goPlatinumGacha() START!!!");

            getGameWebView().loadUrl(getSiteUrl("/#gacha/platinum"));

        } else if (action.equals("goCoinShop")) {
            // コインショップページに遷移する
            LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() goCoinShop() START!!!");

            getGameWebView().loadUrl(getSiteUrl("/#shop/coin"));

        } else if (action.equals("localHtml")) {
            LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() localHtml() START!!!");
            String url = data.optString("url", "");
            if (!TextUtils.isEmpty(url)
                    && (LOCAL_HTML_START_PAGE_LIST.contains(url)
                        || LOCAL_HTML_COIN_PAGE_LIST.contains(url)
                        || LOCAL_HTML_OTHER_PAGE_LIST.contains(url))) {
                getGameWebView().loadUrl(LOCAL_HTML_FILE_PATH
                        + "/" + url + ".html");
            }
        } else if (action.equals("mailToSupport")) {
            // ゲームサポートへのメール処理を呼び出す
            LogUtil.d(TAG, "PARIS@ subclassNativeJsBridge() mailToSupport() START!!!");
            GameUtil.sendSupportMail(this);
        } else {
            // Any unrecognised action is reported back as unhandled.
            ret = false;
        }
        return ret;
    }

    /**
     * Goes through getAuthStartUpUrl rather than the constant, so it follows any override of that
     * getter.
     */
    private void loadStartUpUrl() {
        /** 認証開始画面を読み込む */
        getGameWebView().loadUrl(getAuthStartUpUrl());
    }

    /**
     * CLEAR_TOP removes activities stacked above an existing StartPageActivity in the task.
     * finish() then closes this activity, so Back does not lead back to the game screen.
     */
    private void backStartPage() {
        Intent intent = new Intent(getApplication(), StartPageActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        startActivity(intent);
        finish();
    }

    /**
     * Same navigation as backStartPage, but it also passes a string resource id for the start page
     * to display.
     */
    private void backStartPageWithError(int messageId) {
        Intent intent = new Intent(getApplication(), StartPageActivity.class);
        intent.putExtra(
                StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE_ID,
                messageId
        );
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Text variant: passes a finished message under INTENT_EXTRA_ERROR_MESSAGE instead of a
     * resource id.
     */
    private void backStartPageWithError(String message) {
        Intent intent = new Intent(getApplication(), StartPageActivity.class);
        intent.putExtra(
                StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE,
                message
        );
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void errorRestart() {
        LogUtil.d(TAG, "PARIS@ errorRestart() START!!!");
        backStartPage();
    }

    /**
     * A login error does not leave this activity; it calls loadFirstBootUrl in the current web
     * view instead.
     */
    @Override
    protected void onErrorLogin() {
        loadFirstBootUrl();
    }

    /**
     * getHeaderLayout and getSideBarView return null, so no header or sidebar exists here. These
     * header, sidebar and footer-enable hooks are left empty.
     */
    @Override
    protected void setEnableHeaderButton(boolean isEnable) {

    }

    @Override
    protected void setEnableFooterButton(boolean isEnable) {

    }

    @Override
    protected void setEnableSidebarButton(boolean isEnable) {

    }

    @Override
    protected void setVisibilityHeaderButton(boolean isVisible) {

    }

    /**
     * Stores the requested state first, so onWindowFocusChanged can re-apply it later. It then
     * acts only when the footer's actual visibility differs, which also keeps repeated calls with
     * the same value from re-running adjustWebViewPosition.
     */
    @Override
    protected void setVisibilityFooterButton(boolean isVisible) {
        LogUtil.d(TAG, "PARIS@ setVisibilityFooterButton() enable=" + isVisible);
        visibleFooterLayout = isVisible;

        //配置作成時にsetVisibility()を呼び出していないので、ここで表示/非表示を切り替える
        if (isVisibleFooterLayout() != isVisible) {
            if (isVisible) {
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
            }
            // Showing the footer passes false and pads the container; hiding it passes true and
            // clears the padding.
            adjustWebViewPosition(!isVisible);
        }
    }

    @Override
    protected void setVisibilitySidebarButton(boolean isVisible) {

    }

    /**
     * A footer that has not been created yet counts as hidden.
     */
    private boolean isVisibleFooterLayout() {
        return (footerLayout != null && footerLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    protected boolean hasRestrictFunction() {
        return false;
    }

    /**
     * Only logs the restricted names, and only in debug builds. A null or empty list does nothing.
     */
    @Override
    protected void restrictedList(List<String> restrictedList) {
        LogUtil.d(TAG, "PARIS@ restrictedList() START.");
        if (restrictedList != null && restrictedList.size() != 0) {
            if (Config.IS_DEBUG) {
                for (String restrictName : restrictedList) {
                    LogUtil.d(TAG, "PARIS@ restrictedList() : restrictName=" + restrictName);
                }
            }
        }
    }

    @Override
    protected void restrictFailed(int status) {
        LogUtil.d(TAG, "PARIS@ restrictFailed() : checkFunctionRestriction() is Failed. statusCode="
                + status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "PARIS@ GameActivity -> onCreate()");
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because it looks up R.id.blindView among the activity's views.
        // removeAllViews then clears whatever the view held before.
        generateLoadingImage();

        // This is a static field, so each new GameActivity replaces whatever callback was there
        // before; onDestroy clears it while it is still this one's.
        purchaseCallback = new AHGGamePurchase.PurchaseCallback() {
            @Override
            public void onSuccessPurchase(PurchaseInfo purchaseInfo) {
                processAfterPurchaseLogic(purchaseInfo);
            }
        };
        AHGGamePurchase.purchaseCallback = purchaseCallback;
    }

    /**
     * 画像リソースを動的に読み込み、LoadingView に埋め込むメソッドです。
     */
    private void generateLoadingImage() {

        /* 画面中央に表示させたいため、 RelativeLayout を利用 */
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.blindView);

        // 一度中身を全て削除する
        layout.removeAllViews();

        /* ローディング画面のレイアウトを読み込む */
        RelativeLayout loadingView = (RelativeLayout) getLayoutInflater().inflate(R.layout.loading_view, null);

        /* DPIから画像の読み込みサイズを計算し作成 */
        float magnification = ImageUtil.getImageMagnification(this, "loading_frame") / (getResources().getDisplayMetrics().density) / 2;

        /* AnimationDrawable： フレームアニメーションを管理する */
        BitmapDrawable animationFrame1 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_fio_01", magnification));
        // The image magnification is divided by density, then halved. Example:
        // magnification 4.0 at density 2.0 gives 1.0.
        BitmapDrawable animationFrame2 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_fio_02", magnification));
        BitmapDrawable animationFrame3 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_fio_03", magnification));

        /* フレームアニメーションの作成 */
        AnimationDrawable fioAnimationDrawable = new AnimationDrawable();
        // Frames play in the order 1, 2, 3, 2, 1 for 100, 100, 200, 100 and 100 ms, a 600 ms
        // cycle. Because the cycle both ends and starts on frame 1, that frame stays up for 200 ms
        // at each loop boundary.
        fioAnimationDrawable.addFrame(animationFrame1, 100);
        fioAnimationDrawable.addFrame(animationFrame2, 100);
        fioAnimationDrawable.addFrame(animationFrame3, 200);
        fioAnimationDrawable.addFrame(animationFrame2, 100);
        fioAnimationDrawable.addFrame(animationFrame1, 100);
        // Not one-shot, so the cycle repeats until the drawable is stopped.
        fioAnimationDrawable.setOneShot(false);

        /* loadingViewFio が実行されるアニメーションビュー*/
        ImageView loadingViewFio = (ImageView)loadingView.findViewById(R.id.loadingViewFio);
        loadingViewFio.setImageDrawable(fioAnimationDrawable);

        /* loadingViewText : "Loading..." */
        ImageView loadingViewText = (ImageView)loadingView.findViewById(R.id.loadingViewText);
        loadingViewText.setImageBitmap(ImageUtil.resizeBitmapByMagnification(this, "loading_text", magnification));

        /* text（"Loading..."） の下部マージンを10pxに設定 */
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)loadingViewText.getLayoutParams();
        // The margin is in raw pixels, not dp. The cast requires the text image's parent in
        // loading_view to be a FrameLayout.
        layoutParams.bottomMargin = 10;

        /* loadingViewFrame : 枠画像 */
        ImageView loadingViewFrame = (ImageView)loadingView.findViewById(R.id.loadingViewFrame);
        loadingViewFrame.setImageBitmap(ImageUtil.resizeBitmapByMagnification(this, "loading_frame", magnification));

        /* 画面中央に表示させたいため、 RelativeLayout を利用 */
        layout.addView(loadingView.findViewById(R.id.loadingView));

        /* アニメーションを一度止めてから開始する */
        fioAnimationDrawable.stop();
        // AnimationDrawable.start does nothing while the animation is already running, so stopping
        // first makes playback begin again from frame 1.
        fioAnimationDrawable.start();
    }

    /**
     * WindowにViewが作られた後の処理
     * フッターボタンの表示/非表示を保持し、Viewが作られた後に設定する
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Called on every focus change, gained or lost. Re-applying the stored footer state is
        // cheap when nothing differs, because setVisibilityFooterButton then returns without
        // changes.
        super.onWindowFocusChanged(hasFocus);
        setVisibilityFooterButton(visibleFooterLayout);
    }

    /**
     * フッター表示時に、WebViewのコンテンツが隠れないようにする
     */
    private void adjustWebViewPosition(boolean ignoreFooterArea) {
        // containerPadding caches the bottom padding last applied, so setPadding runs only on a
        // real change. When showing, nothing happens until getFooterLayout has set backButton.
        if (ignoreFooterArea) {
            if (containerPadding != 0) {
                findViewById(R.id.webViewContainer).setPadding(0, 0, 0, 0);
                containerPadding = 0;
            }
        } else if (backButton != null) {
            // 戻るボタンの高さの半分を余白とする
            int padding = backButton.getHeight() / 2;

            // 3dp分だけ余白を減らす
            padding -= (int) (3 * getResources().getDisplayMetrics().density);
            // Example: a 100 px back button at density 2.0 gives 50 − 6 = 44 px. A 10 px button at
            // density 3.0 gives 5 − 9 = −4, clamped to 0. Before layout, getHeight() is 0, which
            // also ends at 0.
            if (padding < 0) {
                padding = 0;
            }

            if (containerPadding != padding) {
                findViewById(R.id.webViewContainer).setPadding(0, 0, 0, padding);
                containerPadding = padding;
            }
        }
    }

    /**
     * フッター表示有無
     */
    private boolean visibleFooterLayout = true;

    /**
     * 戻るボタン
     */
    private GameImageButton backButton;

    /**
     * フッター
     */
    LinearLayout footerLayout = null;

    /**
     * WebViewコンテナの下部余白
     */
    private int containerPadding = 0;

    /**
     * The purchase callback this instance set in AHGGamePurchase.purchaseCallback
     */
    private AHGGamePurchase.PurchaseCallback purchaseCallback;

    /**
     * Starts an analytics session each time the activity resumes, after the base class's resume
     * work.
     */
    @Override
    protected void onResume() {
        LogUtil.d(TAG, "PARIS@ GameActivity -> onResume()");
        super.onResume();

        // FOXアクセス解析を起動
        FoxAnalyticsManager.foxSendStartSession(this);
    }

    /**
     * Drops the footer view references and restores visibleFooterLayout to its default of true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // メンバ変数を破棄
        backButton = null;
        footerLayout = null;
        visibleFooterLayout = true;
        // Compared by reference: if a newer GameActivity already installed its own callback, this
        // check leaves that callback in place.
        if (AHGGamePurchase.purchaseCallback == purchaseCallback) {
            AHGGamePurchase.purchaseCallback = null;
        }
    }

    /**
     * コイン購入後処理を行う
     * @param purchaseInfo 購入情報
     */
    protected void processAfterPurchaseLogic(PurchaseInfo purchaseInfo) {
        LogUtil.d(TAG, "PARIS@ processAfterPurchaseLogic() START. purchaseInfo=" + purchaseInfo);

        // Nothing is sent for a null purchase or an empty price from the SKU details.
        if (purchaseInfo != null) {
            String price = AHGGamePurchase.getPriceFromSkuDetail(purchaseInfo);
            if (!TextUtils.isEmpty(price)) {
                // ＦＯＸアクセス解析「コイン購入」ユーザ導線機能
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("_sku", purchaseInfo.getSku());
                param.put("_price", price);
                // The conversion carries the SKU and the price string under the keys _sku and
                // _price.
                FoxAnalyticsManager.foxSendLtvConversion(
                        this,
                        3912,
                        param
                );

                String category = "コイン購入";
                // Double.valueOf requires price to be a plain numeric string. Quantity is fixed at
                // 1, and the event is filed under the coin-purchase category.
                FoxAnalyticsManager.foxSendPaymentEvent(
                        this,
                        category,
                        null,
                        null,
                        purchaseInfo.getOrderId(),
                        purchaseInfo.getSku(),
                        purchaseInfo.getTitle(),
                        Double.valueOf(price), 1, null
                );
            }
        }
    }

    /**
     * 新規登録成功の後に行う処理を行う
     */
    @Override
    protected void processInBootStrap() {
        LogUtil.d(TAG, "PARIS@ processInBootStrap() START. ");
        // Runs the base bootstrap logic first, then records the new-registration conversion.
        super.processInBootStrap();

        // ＦＯＸアクセス解析 新規登録ユーザ導線機能
        FoxAnalyticsManager.foxSendLtvConversion(
                this,
                3911,
                null
        );
    }

    /**
     * チュートリアルを終了した場合に行う処理
     */
    @Override
    protected void processInTutorialFinished() {
        LogUtil.d(TAG, "PARIS@ processInTutorialFinished() START. ");
        // Runs the base tutorial-finished logic first, then records its conversion.
        super.processInTutorialFinished();

        // ＦＯＸアクセス解析 ＦＩＯ獲得ユーザ導線機能
        FoxAnalyticsManager.foxSendLtvConversion(
                this,
                3910,
                null
        );
    }

    @Override
    protected View getSideBarView() {
        return null;
    }

    /**
     * Music resumes only on pages that are not bundled and only while the BGM preference is on, so
     * the migration and coin pages stay silent. A null URL counts as non-local, so it does not
     * block resuming.
     */
    @Override
    protected void resumeBgm() {
        if (getGameWebView() != null && !isLocalHtmlUrl(getGameWebView().getUrl())) {
            if (SoundEnableUtil.getSoundEnable(this, SoundEnableUtil.KEY_BGM)) {
                executeJSFunction(JS_FUNCTION_BGM_ON);
            }
        }
    }

    @Override
    protected boolean isWebProgressBarEnable() {
        return true;
    }

    @Override
    protected int getWebProgressBarColor() {
        return 0xFF6E6548;
    }

    @Override
    protected int getWebProgressBarHeight() {
        return 8;
    }

    /**
     * Refreshing at page start as well as at finish keeps the back button matched to canGoBack
     * while a page loads.
     */
    @Override
    protected void afterOnPageStarted(WebView view, String url, Bitmap favicon) {
        // 戻るボタン押下状態に更新
        setBackBtnState();
    }

    @Override
    protected void afterOnPageFinished(WebView view, String url) {
        LogUtil.d(TAG, "PARIS@ afterOnPageFinished() url=" + url);
        // フッター表示の設定
        setVisibilityFooterButton(AHGUserData.isAlreadyLogin(getApplicationContext()));
        // 戻るボタン押下状態に更新
        setBackBtnState();
    }

    /**
     * 戻るボタンの表示状態を更新する
     */
    private void setBackBtnState() {
        // Skipped until getFooterLayout has created the back button and a web view exists.
        if (backButton == null || getGameWebView() == null) {
            return;
        }
        backButton.setEnabled(getGameWebView().canGoBack());
    }

    /**
     * URLs chosen by needsOpenWithBrowser open in an external app through ACTION_VIEW and return
     * true, so the web view does not load them. All other URLs return false.
     */
    @Override
    protected boolean subclassShouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;

        if (needsOpenWithBrowser(url)) {
            // 外部ブラウザ表示
            LogUtil.d(TAG, "PARIS@ subclassShouldOverrideUrlLoading() : Start Browser URL : " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            result = true;
        }
        return result;
    }
    
    @Override
    protected LinearLayout getHeaderLayout() {
        return null;
    }

    @Override
    protected LinearLayout getFooterLayout() {
        LayoutInflater inflater = this.getLayoutInflater();
        LinearLayout baseLayout = (LinearLayout) inflater.inflate(R.layout.paris_footer, null);
        // Kept in fields because setVisibilityFooterButton, adjustWebViewPosition and
        // setBackBtnState read footerLayout and backButton later. If the inflated layout lacks
        // footerLayout, null is returned before any of the buttons are set up.
        footerLayout = (LinearLayout) baseLayout.findViewById(R.id.footerLayout);
        if (footerLayout == null) {
            return null;
        }

        // One magnification, taken from footer_bg, scales every footer image, so the pieces stay
        // in proportion to each other.
        float magnification = ImageUtil.getImageMagnification(this, "footer_bg");

        // footerBG
        LinearLayout footerBackground = (LinearLayout) footerLayout.findViewById(R.id.footerBackground);
        BitmapDrawable footerBG = new BitmapDrawable(
                ImageUtil.resizeBitmapByMagnification(this, "footer_bg", magnification)
        );
        footerBackground.setBackgroundDrawable(footerBG);

        // footerFG
        LinearLayout footerForeground = (LinearLayout) footerLayout.findViewById(R.id.footerForeground);
        BitmapDrawable footerFG = new BitmapDrawable(
                ImageUtil.resizeBitmapByMagnification(this, "footer_fg", magnification)
        );
        footerForeground.setBackgroundDrawable(footerFG);

        backButton = (GameImageButton) footerLayout.findViewById(R.id.footerLinkBack);
        StateListDrawable backButtonSelector = new StateListDrawable();
        // Order matters here. StateListDrawable uses the first entry that matches, and the empty
        // state set matches every state, so the pressed image must be added before the default
        // one.
        backButtonSelector.addState(
                new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(
                        ImageUtil.resizeBitmapByMagnification(this, "footer_back_on", magnification)
                )
        );
        backButtonSelector.addState(
                new int[]{},
                new BitmapDrawable(
                        ImageUtil.resizeBitmapByMagnification(this, "footer_back_off", magnification)
                )
        );
        backButton.setImageDrawable(backButtonSelector);

        // backButtonの左マージンが足りないので、10px加える（画像を追加しなくて済むように）
        LinearLayout.LayoutParams backButtonLayoutParams = (LinearLayout.LayoutParams)backButton.getLayoutParams();
        // Raw pixel margin, applied to the layout params already attached to the button.
        backButtonLayoutParams.leftMargin = 10;

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getGameWebView().goBack();
            }
        });

        GameImageButton reloadButton = (GameImageButton) footerLayout.findViewById(R.id.footerLinkReload);
        StateListDrawable reloadButtonSelector = new StateListDrawable();
        reloadButtonSelector.addState(
                new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(
                        ImageUtil.resizeBitmapByMagnification(this, "footer_reload_on", magnification)
                )
        );
        reloadButtonSelector.addState(
                new int[]{},
                new BitmapDrawable(
                        ImageUtil.resizeBitmapByMagnification(this, "footer_reload_off", magnification)
                )
        );
        reloadButton.setImageDrawable(reloadButtonSelector);

        // reloadButtonの右マージンが足りないので、10px加える（画像を追加しなくて済むように）
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)reloadButton.getLayoutParams();
        layoutParams.rightMargin = 10;

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping first abandons any load in progress before the current page is
                // reloaded.
                getGameWebView().stopLoading();
                getGameWebView().reload();
            }
        });

        GameImageButton myPageButton = (GameImageButton) footerLayout.findViewById(R.id.footerLinkMyPage);
        StateListDrawable mypageButtonSelector = new StateListDrawable();
        mypageButtonSelector.addState(
                new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(
                        ImageUtil.resizeBitmapByMagnification(this, "footer_mypage_on", magnification)
                )
        );
        mypageButtonSelector.addState(
                new int[]{},
                new BitmapDrawable(
                        ImageUtil.resizeBitmapByMagnification(this, "footer_mypage_off", magnification)
                )
        );
        myPageButton.setImageDrawable(mypageButtonSelector);

        // mypageButtonの右マージンが足りないので、2px加える（画像を追加しなくて済むように）
        LinearLayout.LayoutParams mypageLayoutParams = (LinearLayout.LayoutParams)myPageButton.getLayoutParams();
        mypageLayoutParams.rightMargin = 2;

        // My page is the site root, built with getSiteUrl("/").
        myPageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /* マイページを開く */
                getGameWebView().loadUrl(getSiteUrl("/"));
            }
        });

        return footerLayout;
    }

    /**
     * One switch sets both the sound-effect and BGM preferences to the same value before the
     * player is touched.
     */
    @Override
    protected void switchBgmSeEnable(boolean isEnable) {
        LogUtil.d(TAG, "PARIS@ switchBgmSeEnable() : enable=" + isEnable);
        // 再生状態を保持する
        SoundEnableUtil.setSoundEnable(this, isEnable, SoundEnableUtil.KEY_SE);
        SoundEnableUtil.setSoundEnable(this, isEnable, SoundEnableUtil.KEY_BGM);

        BgmController bgmController = BgmController.getInstance(this);
        // restart is called only when nothing is playing, so turning sound on while music is
        // already playing does not restart it.
        if (isEnable) {// bgmがオンになったら
            if (!bgmController.isPlaying()) {// 再生中でなければ再生
                bgmController.restart(true);
            }
        } else {
            bgmController.stop();
        }
    }

    @Override
    protected boolean enableBackKeyAnimation() {
        return false;
    }

    @Override
    protected void refreshedWebView(GameWebView newWebView) {
    }
    
    /**
     * Parrotログインで新規登録の場合
     */
    @Override
    protected void onLoginParrotNewEntry() {
        // Reads an invitation code stored by InvitedReceiver and sends it only when it is
        // non-empty; a new entry without a code makes no API call.
        String code = InvitedReceiver.getCode(getApplication());
        LogUtil.d(TAG, "PARIS@ onLoginParrotNewEntry code = " + code);

        if (!TextUtils.isEmpty(code)) {
            AHGGameCommonApi.gameApiCode(code);
        }
    }
}
