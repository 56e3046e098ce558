package jp.melvoza.game.android.ahg.base.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.base.animation.WebViewAnimation;
import jp.melvoza.game.android.ahg.base.api.NativeApi;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.manager.BgmJsonManager;
import jp.melvoza.game.android.ahg.base.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.base.manager.ReviewDialogManager;
import jp.melvoza.game.android.ahg.base.manager.SoundEffectManager;
import jp.melvoza.game.android.ahg.base.notification.GCMIntentService;
import jp.melvoza.game.android.ahg.base.notification.GpNotiSendEvent;
import jp.melvoza.game.android.ahg.base.notification.LocalNotificationManager;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.ImageUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.base.widget.BgmController;
import jp.melvoza.game.android.ahg.base.widget.DetectableKeyboardLinearLayout;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メイン画面 Activity
 * プロジェクト毎にプラットホームにより異なる動作が存在する部分を抽象化して記述しています. 処理本体はこのクラスを継承して記述して下さい
 *
 */
public abstract class AbstractMainActivity extends BaseActivity {


    /**
     * ログタグ
     */
    private static final String TAG = AbstractMainActivity.class.getSimpleName();

    /**
     * メニュー：ルール.
     */
    private static final int MENU_ID_RULES = Menu.FIRST;

    /**
     * メニュー：ログアウト.
     */
    private static final int MENU_ID_LOGOUT = Menu.FIRST + 1;

    /**
     * JSBridgeのコールバック関数名.
     */
    private static final String JS_EXECUTE_CALLBACK = "nativeBridge.executeCallback";

    /**
     * JS BRIDGE文字列.
     */
    protected static final String JS_BRIDGE_STRING = "native-bridge://";

    /**
     * Webviewのロード時のローディング拒否登録リスト.
     */
    private static final List<String> LIST_MENU_DISABLED_WORD = new ArrayList<String>();

    /**
     * Webview内のログインを拒否するドメイン.
     */
    private static final List<String> LIST_LOGIN_DOMAIN = new ArrayList<String>();

    /**
     * キャンペーンタグを付与する外部リンクURL.
     */
    private static final List<String> LIST_CAMP_TRACKING_URL = new ArrayList<String>();

    /**
     * キャンペーンタグの文字列.
     */
    private static final List<String> LIST_CAMP_TRACKING_NUMBERS = new ArrayList<String>();

    /**
     * 起動時にWebviewのログイン画面を隠すか否か.
     */
    protected static boolean isHideWebviewLogin = true;

    /**
     * GPU設定.
     */
    protected final static boolean _isHardwareAccelerated = Util.isHardwareAccelerated();

    /**
     * アプリ再開時のブロードキャストレシーバ.
     */
    private AppResumeReceiver mResumeReceiver = new AppResumeReceiver();

    /**
     * WebviewのURLが変更された際のアニメーションで使用済みの画像.
     */
    private ImageView currentWebImg;

    /**
     * ゲーム画面のフッター.
     */
    private LinearLayout layoutFooter;

    /**
     * ゲーム画面のヘッダー.
     */
    private LinearLayout layoutHeader;

    /**
     * 各種Viewのメソッドを生成 あらかじめ初期化指定が必要な物(ListArray)
     */
    static {
        // Runs once when the class loads. Each list merges the game-wide settings with the
        // platform-specific ones, so a URL is checked against both sources with one call.
        LIST_MENU_DISABLED_WORD.addAll(GameSetting.FOOTER_LINK_DISABLE_LIST);
        LIST_MENU_DISABLED_WORD.addAll(GamePlatformSetting.FOOTER_LINK_DISABLE_LIST);
        LIST_LOGIN_DOMAIN.addAll(GamePlatformSetting.LOGIN_DOMAIN_LIST);
        // The URL list and the number list are parallel: getCampTrackingNumber takes an index
        // found in the URL list and reads the number list at that same index, so both settings
        // must keep the same order and length.
        LIST_CAMP_TRACKING_URL.addAll(GameSetting.CAMP_TRACKING_URL);
        LIST_CAMP_TRACKING_NUMBERS.addAll(GameSetting.CAMP_TRACKING_NUMBERS);
    }

    /**
     * サイドバーが開いているかの状態.
     */
    protected boolean isOpenSideBar = false;

    /**
     * サイドバーのスクロール区域.
     */
    private ScrollView scrollView;

    /**
     * サイドバーのView.
     */
    private SideBarView sideBar = null;

    /**
     * サイドバー表示の際の背面画面.
     */
    private View maskView;

    /**
     * BGM群のJSON情報.
     */
    private BgmJsonManager bgmJsonMgr = null;

    /**
     * BGM生成クラス.
     */
    private BgmController bgmController = null;

    /**
     * SE生成クラス.
     */
    private SoundEffectManager seMgr = null;

    /**
     * GCを実行するためのハンドラー.
     */
    private Handler mHandler = null;

    /**
     * GCを実行するためのRunnable.
     */
    private Runnable gcRunnable = null;

    /**
     * Webviewの読み込み状態表示用のプログレスバーのView.
     */
    private View progressBarView = null;

    /**
     * Webviewの読み込み状態表示用のプログレスバーの高さ.
     */
    private int progressBarHeight = 5;

    /**
     * サイドバーのアニメーション中かどうかのFlag.
     */
    private boolean sideBarAnimating = false;

    /**
     * アクティビティ再開時に動的に呼び出すレシーバ.
     */
    private class AppResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only for ACTION_USER_PRESENT, which arrives when the user unlocks the
            // device. This completes what onResume skips: music that was held back while the lock
            // screen showed starts here once the user is back.
            LogUtil.d(TAG, "AppResumeReceiver onReceive() CALLED!!");
            resumeBgm();
        }
    }

    /**
     * @brief GCの実行
     */
    protected final void resetGCHandler() {
        // Forced collection runs only when the interval setting is above 5 seconds. For example,
        // 30 gives one System.gc() now and then one every 30000 ms. A value of 5 or less turns the
        // whole mechanism off.
        if (GameSetting.FORCE_GC_INTERVAL_SECOND > 5) {
            LogUtil.d(TAG, "resetGCHandler() : Execute GC!!!.");
            System.gc();
            // The Handler and Runnable are created on the first call and reused afterwards. The
            // Handler binds to the calling thread's Looper, so this must be called from a thread
            // that has one, such as the UI thread.
            if (null == mHandler || null == gcRunnable) {
                mHandler = new Handler();
                gcRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each run collects and then re-posts itself, which forms a repeating loop
                        // that continues until destroyGCHandler clears the fields.
                        LogUtil.d(TAG, "gcRunnable run() : Execute GC!!!.");
                        System.gc();
                        // After destroyGCHandler has nulled the fields, a run that was already
                        // dequeued sees null here and does not re-post, so the loop ends.
                        if (null != mHandler && null != gcRunnable) {
                            mHandler.removeCallbacks(gcRunnable);
                            mHandler.postDelayed(gcRunnable, GameSetting.FORCE_GC_INTERVAL_SECOND * 1000);
                        }
                    }
                };
            }
            // Removing any pending run before posting makes repeated calls restart the timer,
            // rather than stacking several runs that would collect more often than the interval.
            mHandler.removeCallbacks(gcRunnable);
            mHandler.postDelayed(gcRunnable, GameSetting.FORCE_GC_INTERVAL_SECOND * 1000);
        }
    }

    /**
     * @brief GCを行うためのHandlerを開放する
     */
    protected final void destroyGCHandler() {
        LogUtil.d(TAG, "destroyGCHandler()");
        // Cancels the pending run and then drops both references. A later resetGCHandler call
        // builds a fresh Handler and Runnable pair.
        if (null != mHandler) {
            mHandler.removeCallbacks(gcRunnable);
        }
        mHandler = null;
        gcRunnable = null;
        System.gc();
    }

    /**
     * JSと本アプリとディスパッチ用のJSON情報解釈のデリミタを取得する.
     *
     * @return JS BRIDGE文字列
     */
    protected static String getJsBridgeString() {
        return JS_BRIDGE_STRING;
    }

    /**
     * BGM再生のJSON情報を取得する.
     *
     * @return BGM群のJSON情報
     */
    protected final BgmJsonManager getBgmJsonManager() {
        // Created on first use with the application context, so the manager does not keep this
        // activity alive. initializeOnCreate calls it early so the BGM settings are ready before
        // the volume is initialised.
        if (null == bgmJsonMgr) {
            bgmJsonMgr = new BgmJsonManager(getApplicationContext());
        }
        return bgmJsonMgr;
    }

    /**
     * BGM生成クラスを取得する.
     *
     * @return BGM生成クラス
     */
    protected final BgmController getBgmController() {
        if (null == bgmController) {
            // Caches the shared controller instance. disableBGM sets this field to null, after
            // which the next call here fetches the instance again.
            bgmController = BgmController.getInstance(getApplicationContext());
        }
        return bgmController;
    }

    /**
     * SE生成クラスを取得する.
     *
     * @return SE生成クラス
     */
    protected final SoundEffectManager getSeManager() {
        if (null == seMgr) {
            // stopSE replaces this instance with a new one, so callers should fetch it through
            // this getter rather than keep their own reference.
            seMgr = new SoundEffectManager(getApplicationContext());
        }
        return seMgr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "-> onCreate()");
        // The screen is not built here. Because initializeOnCreate is not called from this method,
        // each subclass must call it from its own onCreate after this super call.
        super.onCreate(savedInstanceState);
    }

    /**
     * アクティビティの生成処理.
     */
    protected final void initializeOnCreate() {
        // 初期状態のレイアウトを設定
        setContentView(R.layout.activity_main);

        // ゲームの起動状態チェック
        ReviewDialogManager.checkBoot(this);

        // BGM JSON ファイルの取得
        getBgmJsonManager();
        // SEの初期化
        getSeManager();

        // BGMの音量を設定した値に戻す
        BgmVolumeManager.getInstance().initialize(getApplicationContext(), getBgmJsonManager().getVolume());

        // クッキーを更新
        initCookie();

        // GCMの更新
        checkGCMRegistrationId();

        // サイドバーを生成
        buildSideBar();

        // 機能制限の確認
        executeRestrictFunction();

        // 画面を生成
        generateGameScreen();

        // アプリ再開時レシーバーを登録する
        registerAppResumeReceiver();
    }

    /**
     * 処理制限機能の実行.
     */
    private void executeRestrictFunction() {
        // Runs only when the subclass opts in. The result arrives later through the callback: a
        // restriction list is passed to restrictedList, and a failure status code is passed to
        // restrictFailed.
        if (hasRestrictFunction()) {
            PackageInfo pi = BaseConfig.getPackageInfo(getApplicationContext());
            // The package name and version name come from BaseConfig.getPackageInfo and tell
            // NativeApi which build is asking.
            NativeApi.checkFunctionRestriction(pi.packageName, pi.versionName, getApplicationContext(),
                    new NativeApi.FunctionRestrictionCallback() {
                        @Override
                        public void restrictedListCb(List<String> restriction) {
                            restrictedList(restriction);
                        }

                        @Override
                        public void restrictFailedCb(int statusCode) {
                            restrictFailed(statusCode);
                        }
                    });
        }
    }

    /**
     * ゲーム画面の生成.
     */
    private void generateGameScreen() {
        LogUtil.d(TAG, "buildmodel " + Build.MODEL);
        setHardwareAcceleration();

        // The WebView container is placed below the header and above the footer only when those
        // bars are opaque. With a transparent header or footer, no rule is added and the page
        // extends underneath that bar.
        RelativeLayout.LayoutParams params =
                (android.widget.RelativeLayout.LayoutParams) findViewById(R.id.webViewContainer).getLayoutParams();
        if (!GameSetting.HEADER_TRANSPARENT) {
            params.addRule(RelativeLayout.BELOW, (R.id._headerLayoutContainer));
        }
        if (!GameSetting.FOOTER_TRANSPARENT) {
            params.addRule(RelativeLayout.ABOVE, (R.id._footerLayoutContainer));
        }

        // ヘッダ・フッタ生成
        layoutHeader = getHeaderLayout();
        // The header and footer are optional: a null return from the subclass leaves the container
        // empty, and hideLayoutFooter and showLayoutFooter then do nothing.
        if (null != layoutHeader) {
            LinearLayout layout = (LinearLayout) findViewById(R.id._headerLayoutContainer);
            layout.addView(layoutHeader, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        layoutFooter = getFooterLayout();
        if (null != layoutFooter) {
            LinearLayout layout = (LinearLayout) findViewById(R.id._footerLayoutContainer);
            layout.addView(layoutFooter, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // キーボード表示時にフッターを非表示
        DetectableKeyboardLinearLayout layout = (DetectableKeyboardLinearLayout) findViewById(R.id.mainlayout);
        // Hides the footer while the soft keyboard is up so the page keeps the space. When the
        // keyboard closes, showLayoutFooter keeps an empty footer hidden.
        layout.setListener(new DetectableKeyboardLinearLayout.OnKeyboardShownListener() {
            @Override
            public void onKeyboardShown() {
                hideLayoutFooter();
            }

            @Override
            public void onKeyboardHidden() {
                showLayoutFooter();
            }
        });

        // WebView生成
        generateWebView(false);

        // ブラインドを表示
        setBlindView(true);
    }

    /**
     * ハードウェアアクセラレーションを設定する.
     */
    private void setHardwareAcceleration() {
        // ハードウェアアクセラレーション(hwa)の設定
        if (_isHardwareAccelerated) {
            // Debug builds show a toast stating whether GPU rendering is on. The flag was read
            // once into a static final when the class loaded.
            if (BaseConfig.isDebug()) {
                LogUtil.d(TAG, "startGameScreen() : ############ GPUレンダリング ON ############");
                Toast.makeText(getApplicationContext(), "GPU レンダリング ON", Toast.LENGTH_LONG).show();
            }
            // Sets the hardware-acceleration flag on the window. This must happen before the
            // WebView is attached to the window.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            );
        } else if (BaseConfig.isDebug()) {
            LogUtil.d(TAG, "startGameScreen() : ############ GPUレンダリング OFF ############");
            Toast.makeText(getApplicationContext(), "GPU レンダリング OFF", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Webviewを生成する.
     *
     * @param bRefresh Webviewを再生成するか否か True = 再生成する False = 初回生成する
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void generateWebView(boolean bRefresh) {
        // The whole setup is skipped when the subclass returns no WebView. Every helper below also
        // checks for a missing WebView, so the activity still runs without one.
        if (isGameWebviewEnable()) {
            GameWebView webView = getGameWebView();
            // getDir creates an app-private "localstorage" directory if it does not exist. Its
            // path is used as the WebView database location so web storage persists between
            // launches.
            String databasePath = getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
            //基本認証の設定
            if (isUseBasicAuth()) {
                // Basic auth is set up before any page loads. It is turned on only by a non-empty
                // username setting.
                setBasicAuthorize();
            }

            // WebViewのデバッグ機能
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote WebView debugging is switched on only for debuggable builds on API 19 or
                // later, where this static call exists.
                boolean debug = (0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ));
                if (debug) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            WebSettings ws = webView.getSettings();
            // JavaScript must stay on: the bridge sends its answers as javascript: URLs through
            // executeJSFunction.
            ws.setJavaScriptEnabled(true);
            ws.setPluginState(WebSettings.PluginState.ON);
            // A wide viewport together with overview mode fits the page width to the screen. The
            // initial scale of 1 set below then lets the WebView zoom out to that fit.
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
            ws.setDomStorageEnabled(true);
            ws.setDatabaseEnabled(true);
            ws.setDatabasePath(databasePath);
            ws.setAppCacheEnabled(true);
            // The app cache limit is 8 × 1024 × 1024 = 8388608 bytes.
            ws.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
            ws.setUserAgentString(Util.getUserAgent());
            ws.setSaveFormData(true);
            ws.setSavePassword(true);

            // Webviewの表示が画面にあわない者を対応強制拡大
            webView.setInitialScale(1);
            // Scrollbars are drawn over the content, so they take no width from the page.
            webView.setVerticalScrollbarOverlay(true);

            // Asks the subclass for a new client on every call, including refreshes, so the
            // replacement WebView made in refreshWebView gets its own client.
            webView.setWebViewClient(createWebViewClient());

            // プログレスバーの初期化
            if (!bRefresh) {
                // The progress bar is added to the header container only on the first build. A
                // refresh reuses the existing bar instead of adding a second one.
                initWebProgress();
            }

            // 読み込み進捗の監視
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // While a back or forward navigation is flagged, each progress tick snapshots
                    // the old page into the clone image, so the slide animation has a picture of
                    // the page being left.
                    if (enableBackKeyAnimation()) {
                        setCurrentImg();
                    }
                    // Progress values run from 0 to 100. updateWebViewProgress converts them to a
                    // bar width.
                    updateWebViewProgress(progress);
                }
            });

            // Attached on every build, so a refreshed WebView also gets the slide animation.
            setWebViewPictureListener(webView);

            // WebViewの追加処理 初回にのみ実行
            if (!bRefresh) {
                // On a refresh, refreshWebView has already placed the new WebView in this frame,
                // so it is added here only on the first build.
                FrameLayout webviewLayout = (FrameLayout) findViewById(R.id.webView1);
                // WebViewをレイアウトに追加
                webviewLayout.addView(webView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * WebViewを監視する
     */
    private void setWebViewPictureListener(final GameWebView webView) {
        // 戻るボタンでのアニメーションを行わない場合
        if (!enableBackKeyAnimation()) {
            // With back-key animation off, no listener is set and currentWebImg stays null.
            // setCurrentImg checks the same flag before it touches that view.
            return;
        }

        currentWebImg = (ImageView) findViewById(R.id.webViewCloneImage);
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture pic) {
                // The first new picture drawn after a flagged navigation starts the slide. The old
                // page image is brought above the WebView and animated away.
                if (webView.pushBack || webView.pushForward) {
                    currentWebImg.bringToFront();
                    // The animation works inside the content layout on the WebView frame. Forward
                    // is chosen when pushForward is set; otherwise the back direction is used.
                    WebViewAnimation anim = new WebViewAnimation(
                            (RelativeLayout) findViewById(R.id.contentRelativeLayout), R.id.webView1);
                    anim.startAnimation(
                            webView.pushForward ?  // 正方向
                                    WebViewAnimation.AnimationType.ANIM_TRANSRATE_FOWARD :
                                    WebViewAnimation.AnimationType.ANIM_TRANSRATE_BACK,
                            currentWebImg
                    );
                    // Both flags are cleared so that only the first picture after a navigation
                    // animates. Later redraws of the same page do not slide again.
                    webView.pushForward = false;
                    webView.pushBack = false;
                }
            }
        });
    }

    /**
     * WebViewが利用可能か否か.
     *
     * @return True = 利用可能 False = 利用不能
     */
    private boolean isGameWebviewEnable() {
        // Calls getGameWebView again rather than caching the result, so the wrappers below always
        // act on the view the subclass currently returns, including one swapped in by
        // refreshWebView.
        return getGameWebView() != null;
    }

    /**
     * WebViewのURLを取得する.
     *
     * @return URL
     */
    private String getWebViewUrl() {
        // Returns an empty string when there is no WebView. enableBGM maps this URL to a BGM
        // entry.
        return isGameWebviewEnable() ? getGameWebView().getUrl() : "";
    }

    /**
     * WebViewを指定したURLを読み込み
     *
     * @param url URL
     */
    private void loadWebViewUrl(final String url) {
        if (isGameWebviewEnable()) {
            getGameWebView().loadUrl(url);
        }
    }

    /**
     * WebViewがプッシュ状態になっているか.
     *
     * @return True = プッシュ状態 False = プッシュ状態ではない
     */
    private boolean isWebviewPushForward() {
        // Reads the flag straight from the view. No WebView counts as not pushed, so a missing
        // view never triggers an animation.
        return isGameWebviewEnable() && getGameWebView().pushForward;
    }

    /**
     * WebViewをプッシュ状態にする.
     *
     * @param pushForward プッシュ状態にするか否か True＝プッシュする False＝プッシュ解除
     */
    private void setWebViewPushForward(final boolean pushForward) {
        if (isGameWebviewEnable()) {
            getGameWebView().pushForward = pushForward;
        }
    }

    /**
     * WebViewがバック状態になっているか.
     *
     * @return True = バック状態 False = バック状態ではない
     */
    private boolean isWebviewPushBack() {
        return isGameWebviewEnable() && getGameWebView().pushBack;
    }

    /**
     * WebViewをバック状態にする.
     *
     * @param pushBack バック状態にするか否か True＝バックする False＝バック解除
     */
    private void setWebViewPushBack(final boolean pushBack) {
        if (isGameWebviewEnable()) {
            getGameWebView().pushBack = pushBack;
        }
    }

    /**
     * WebViewが戻れるか否か.
     *
     * @return True = 戻れる False = 戻れない
     */
    private boolean isWebviewCanGoBack() {
        // No WebView counts as "cannot go back". In that case onKeyDown shows the close dialog
        // instead of navigating.
        return isGameWebviewEnable() && getGameWebView().canGoBack();
    }

    /**
     * WebViewを戻る.
     */
    private void goBackWebview() {
        if (isGameWebviewEnable()) {
            // goBack loads the previous history entry. onKeyDown sets the back flag before calling
            // this so the snapshot and slide know the direction.
            getGameWebView().goBack();
        }
    }

    /**
     * サイドバーの生成.
     */
    private void buildSideBar() {
        // A null sidebar from the subclass means no sidebar. Any scroll view kept from an earlier
        // build is then hidden and dropped, which also makes openSideBar do nothing.
        sideBar = (SideBarView) getSideBarView();
        if (null == sideBar) {
            if (null != scrollView) {
                scrollView.setVisibility(View.GONE);
                scrollView = null;
            }
        } else {
            scrollView = (ScrollView) findViewById(R.id.sideBarScrollView);
            // Only clicks in section 1 on a SideBarCellView act: they close the sidebar and pass
            // the cell's URL, which openSideBar loads once the close animation ends.
            sideBar.setSideBarEventHandler(new BaseSideBarView.SideBarEventCallback() {
                @Override
                public void clickEvent(int section, int index, final View v) {
                    if (section == 1 && v.getClass() == SideBarCellView.class) {
                        openSideBar(false, ((SideBarCellView) v).getUrl());
                    }
                }
            });
            // Clears old children so a rebuild does not stack a second sidebar inside the scroll
            // view.
            if (scrollView.getChildCount() > 0) {
                scrollView.removeAllViews();
            }
            scrollView.addView(sideBar);
            // The mask is wired only when a sidebar exists, because only then can it be opened.
            setMaskView();
        }
    }

    /**
     * サイドバー生成メソッド .
     *
     * @return SideBarView
     */
    protected abstract View getSideBarView();


    /**
     * サイドバーを取得
     *
     * @return サイドバー
     */
    public final View getSideBar() {
        return sideBar;
    }

    /**
     * サイドバーの背景を生成する.
     */
    private void setMaskView() {
        maskView = findViewById(R.id.maskView);
        if (null != maskView) {
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // While the sidebar is open, any touch on the mask closes it with no URL and
                    // consumes the event. While it is closed, the touch is not consumed and passes
                    // through.
                    boolean ret = false;
                    if (isOpenSideBar) {
                        openSideBar(false, "");
                        ret = true;
                    }
                    return ret;
                }
            });
        }
    }

    // ************* ライフサイクルメソッド ********************//
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, "-> onNewIntent()");
        super.onNewIntent(intent);
        // A notification tapped while the activity is already running arrives here. It loads its
        // URL under the same checks as openUrlFromNoti applies.
        openUrlFromNoti(intent);
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "-> onStart()");
        super.onStart();
        // Pairs with reportActivityStop in onStop. The screen name is cleared there again.
        GoogleAnalyticsManager.reportActivityStart(this);
        GoogleAnalyticsManager.setScreenName(AbstractMainActivity.class.getName());
    }

    /**
     * BGMを再開する
     */
    protected void resumeBgm() {
        // The user's BGM setting is checked on every resume, so turning music off persists across
        // pauses and unlocks.
        if (SoundEnableUtil.getSoundEnable(getApplicationContext(), SoundEnableUtil.KEY_BGM)) {
            getBgmController().resume();
        }
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "-> onResume()");
        super.onResume();

        // ロック画面で再生されることを抑制
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // While the lock screen is showing, the music is not resumed here. AppResumeReceiver
        // resumes it when the user unlocks.
        if (! keyguardManager.inKeyguardRestrictedInputMode()) {
            resumeBgm();
        }
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "-> onStop()");
        super.onStop();
        // Checks the field directly instead of calling getBgmController, so stopping never creates
        // a controller that was not in use.
        if (null != bgmController) {
            bgmController.stop();
        }
        GoogleAnalyticsManager.reportActivityStop(this);
        GoogleAnalyticsManager.setScreenName(null);
    }

    @Override
    protected void onRestart() {
        LogUtil.d(TAG, "-> onRestart()");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        LogUtil.d(TAG, "-> onPause()");
        super.onPause();
        if (null != bgmController) {
            // Paused rather than stopped. onResume or the unlock receiver resume it, while onStop
            // stops it fully.
            bgmController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "-> onDestroy()");
        super.onDestroy();

        // The receiver is registered in initializeOnCreate. Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered, so
        // this relies on initializeOnCreate having run.
        unregisterAppResumeReceiver();

        BgmVolumeManager.destroy();
        // getSeManager creates a manager if none exists, so a manager always exists to be
        // destroyed here.
        getSeManager().destroy();

        // Views are released before the WebView is torn down.
        clearView();
        webviewDestroy();
    }

    /**
     * Viewを解放する.
     */
    protected final void clearView() {
        LogUtil.d(TAG, "clearView() Execute!!");
        cleanupView(findViewById(R.id.mainlayout));
        // Nulling these fields turns hideLayoutFooter, openSideBar and switchBgmSeEnable into
        // no-ops through their null checks, so late callbacks cannot touch released views.
        layoutFooter = null;
        layoutHeader = null;
        sideBar = null;
        maskView = null;
        scrollView = null;

        if (null != currentWebImg) {
            // Clearing the drawable releases the page snapshot bitmap that setCurrentImg put
            // there.
            currentWebImg.setImageDrawable(null);
            currentWebImg = null;
        }
    }

    /**
     * Webviewの解放
     */
    protected final void webviewDestroy() {
        GameWebView webView = getGameWebView();
        if (webView != null) {

            LogUtil.d(TAG, "webviewDestroy() Execute!!");
            // Tear-down order: stop loading, drop the picture listener, load a blank page, clear
            // history and cache, and detach both clients so no callback reaches this activity.
            // destroy is called last, after the view is removed from its container.
            webView.stopLoading();
            webView.setPictureListener(null);
            webView.destroyDrawingCache();
            webView.loadUrl("about:blank");
            // 履歴を消去
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            ((RelativeLayout) findViewById(R.id.webViewContainer)).removeAllViews();
            webView.removeAllViews();
            webView.clearView();
            webView.destroy();
        }
    }

    /**
     * クッキーの更新
     */
    private void initCookie() {

        // v21以上ではflushのみ
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later cookies are synced automatically, so only flush is needed to
            // write them to storage. Older versions need a CookieSyncManager created before any
            // CookieManager call.
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().setAcceptCookie(true);
            // Expired cookies are dropped at start-up, so stale login cookies are not sent.
            CookieManager.getInstance().removeExpiredCookie();
        }
    }

    /**
     * 保存されたAS IDを取得.
     *
     * @return AS ID
     */
    protected final String getAsId() {
        return PreferenceUtil.getAsId(getApplicationContext());
    }

    /**
     * @brief 通知を受け取った場合にURLを読み込む
     */
    protected final boolean openUrlFromNoti(final Intent i) {
        // The URL is loaded only if it is non-empty, uses http or https, and its host (with any
        // explicit port) equals the game domain. For example, a link to another host is ignored.
        // The return value tells whether a load started.
        boolean result = false;
        String url = GCMIntentService.getUrlExtra(i);
        LogUtil.d(TAG, "openUrlFromNoti() : " + url);
        if (StringUtils.isNotEmpty(url) && isHttpScheme(url) && !isExternalDomain(url)) {
            loadWebViewUrl(url);
            result = true;
        }
        return result;
    }

    /**
     * IDでViewの状態（Enable or Disable）をセット
     *
     * @param id     ViewID
     * @param enable 状態設定
     */
    private void setViewEnableById(final int id, final boolean enable) {
        View v = findViewById(id);
        if (v != null) {
            v.setEnabled(enable);
        }
    }

    /**
     * URLがチャージ画面のものかどうか判定する.
     *
     * @param url 判定するURL
     * @return チャージ画面のURLか
     */
    protected boolean isBuyCoinUrl(final String url) {
        // When the coin URL list is not empty, the first prefix match decides. That URL counts as
        // a charge page only when Util.getParamFromUrl finds no "code" value. A URL matching no
        // prefix is false. With an empty list, a plain substring check against URL_BUY_COIN is
        // used instead.
        final List<String> coinUrlList = GamePlatformSetting.DEKA_BUY_COIN_URL_LIST;
        if (!coinUrlList.isEmpty()) {
            Iterator<String> iterator = coinUrlList.iterator();
            while (iterator.hasNext()) {
                String coinUrl = iterator.next();
                if (url.startsWith(coinUrl)) {
                    LogUtil.d(TAG, "AHG@ debug MainActivity isBuyCoinUrl() : true url: "
                            + url + " deka_buy..url: " + coinUrl);
                    String paramCode = Util.getParamFromUrl(url, "code");
                    return TextUtils.isEmpty(paramCode);
                }

            }
            return false;
        }
        LogUtil.d(
                TAG,
                "AHG@ debug MainActivity isBuyCoinUrl() : url.indexOf(GamePlatformSetting.URL_BUY_COIN) >= 0 : "
                        + url.contains(GamePlatformSetting.URL_BUY_COIN));
        return url.contains(GamePlatformSetting.URL_BUY_COIN);
    }

    /**
     * 基本認証を利用するかの判定.
     *
     * @return True = 利用する / False = 利用しない
     */
    protected final boolean isUseBasicAuth() {
        // Basic auth is enabled by the username setting alone. The password is not checked here.
        return !TextUtils.isEmpty(GameSetting.BASICAUTH_USERNAME);
    }


    //************************ フッタレイアウト非表示系メソッド***********************************//

    /**
     * フッターを非表示にする
     */
    protected final void hideLayoutFooter() {
        if (layoutFooter != null) {
            layoutFooter.setVisibility(View.GONE);
        }
    }

    /**
     * フッターを表示にする
     */
    protected final void showLayoutFooter() {
        if (layoutFooter != null) {
            // A footer with no children stays hidden even after the keyboard closes, so an empty
            // bar never takes space.
            if (layoutFooter.getChildCount() == 0) {
                hideLayoutFooter();
            } else {
                layoutFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    //************************ プログレスバー表示系メソッド***********************************//

    /**
     * Webviewのロード状況をチェック時に読み込むプログレスバーを初期化する.
     */
    protected void initWebProgress() {
        // The bar is made only when enabled, with a non-zero colour and a positive height. A
        // colour of 0 is fully transparent, so it is treated as not set.
        if (isWebProgressBarEnable()) {
            int color = getWebProgressBarColor();
            int height = getWebProgressBarHeight();
            if (color != 0 && height > 0) {
                progressBarView = new View(getApplicationContext());
                progressBarView.setVisibility(View.INVISIBLE);
                progressBarView.setBackgroundColor(color);
                progressBarHeight = height;

                LinearLayout layout = (LinearLayout) findViewById(R.id._headerLayoutContainer);
                // Added with zero layout height so it takes no space in the header.
                // updateWebViewProgress places it directly with layout().
                layout.addView(progressBarView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, // 基本どこでも使えるwrapに
                        0));
            }
        } else {
            // Leaving the field null makes every progress update do nothing.
            progressBarView = null;
        }
    }

    /**
     * ローディングプログレスバーの更新処理.
     *
     * @param progress 更新状況
     */
    private void updateWebViewProgress(final int progress) {
        if (progressBarView != null) {
            int width = Util.getAppWidth(getApplicationContext());
            // The width is the app width divided by 100, times the progress. For example, 1080 px
            // at progress 45 gives 10.8 × 45 = 486 px.
            int progressWidth = (int) ((width / 100.0f) * progress);
            // layoutで幅を反映する
            progressBarView.layout(0, 0, progressWidth, progressBarHeight);
            progressBarView.setVisibility(View.VISIBLE);
            // At 100 the full bar stays visible for 100 ms before it hides, so a fast load still
            // shows briefly.
            if (progress >= 100) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressBarView.setVisibility(View.INVISIBLE);
                    }
                }, 100);
            }
        }
    }

    /**
     * 画面遷移時のブラインドを表示するか否か.
     *
     * @param shouldSet True = ブラインドを表示する / False = ブラインドを表示しない
     */
    protected final void setBlindView(final boolean shouldSet) {
        final View blinderView = findViewById(R.id.blindView);
        if (blinderView != null) {
            // The blind is used only while isHideWebviewLogin is true. Showing it is immediate;
            // hiding it fades out over 500 ms and then sets it to GONE. When the flag is false, a
            // visible blind is removed at once whatever shouldSet says.
            if (isHideWebviewLogin) {

                // The visibility checks stop a repeated call from restarting the fade or
                // re-showing a blind that is already up.
                if (shouldSet && blinderView.getVisibility() != View.VISIBLE) {
                    blinderView.setVisibility(View.VISIBLE);
                } else if (!shouldSet && (blinderView.getVisibility() == View.VISIBLE)) {
                    final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(500L);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blinderView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    blinderView.startAnimation(anim);
                }
            } else if (blinderView.getVisibility() == View.VISIBLE) {
                blinderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ログインエラーを表示する.
     */
    private void showLoginErr() {
        Toast.makeText(getApplicationContext(), R.string.messageFailedGetToken, Toast.LENGTH_LONG).show();
    }

    /**
     * メニューを表示させないURLかどうか判定する.
     *
     * @param url 判定するURL
     * @return 表示させないURLか
     */
    protected boolean isPageDisableMenu(final String url) {
        // Checks against the list merged from both settings in the static initializer.
        return Util.isInclude(url, LIST_MENU_DISABLED_WORD);
    }

    /**
     * ログインページかどうか.
     *
     * @param url URL
     * @return True ＝ ログインページ / False ＝ ログインページではない
     */
    protected final boolean isLoginPage(final String url) {
        return Util.isInclude(url, LIST_LOGIN_DOMAIN);
    }

    /**
     * 外部リンク（http or https）かどうか判定する.
     *
     * @param url URL
     * @return 外部リンクか
     */
    protected final boolean isHttpScheme(final String url) {
        // A case-sensitive prefix check on the scheme only.
        return url.startsWith("http:") || url.startsWith("https:");
    }

    /**
     * ローカルファイル（assets）かどうか判定する.
     *
     * @param url URL
     * @return ローカルファイルか
     */
    protected final boolean isLocalHtmlScheme(final String url) {
        return url.startsWith("file:///android_asset/");
    }

    /**
     * リダイレクトかどうか判定する.
     *
     * @param view URL View
     * @return リダイレクトか
     */
    protected final boolean isRedirect(final WebView view) {
        // Treated as a redirect when the WebView has no hit-test result, or its type is
        // UNKNOWN_TYPE or lower, meaning the load is not tied to a touched link or element.
        return (null == view.getHitTestResult()
                || view.getHitTestResult().getType() <= WebView.HitTestResult.UNKNOWN_TYPE);
    }

    /**
     * ブラウザ起動するドメインかチェック.
     *
     * @param url URL
     * @return 指定ドメインか
     */
    protected final boolean needsOpenWithBrowser(final String url) {
        // Only the host part of the URL is checked against the blacklist from NativeApi.
        String domain = Uri.parse(url).getHost();
        return Util.isInclude(domain, NativeApi.getBlackList());
    }

    /**
     * ゲーム起動時に処理を行う.
     */
    protected void processInBootStrap() {
        LogUtil.d(TAG, "processInBootStrap() START.");
        // Reached through processResultPoint for "newRegist". Subclasses that override this should
        // call super so the registration events are still sent.
        GpNotiSendEvent.newRegist();
        GoogleAnalyticsManager.gaTrackingNewRegist();
    }

    /**
     * チュートリアル終了時に処理を行う.
     */
    protected void processInTutorialFinished() {
        LogUtil.d(TAG, "processInTutorialFinished() START.");
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = true;
        // The back key first closes an open sidebar. Otherwise it goes back in WebView history,
        // and at the start of history it asks whether to quit. Every back press is consumed.
        if (isOpenSideBar && keyCode == KeyEvent.KEYCODE_BACK) {
            openSideBar(false, "");
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isWebviewCanGoBack()) {
                // 終了確認を出す
                showCloseAlert();
            } else {
                // バック前にアニメーション
                if (enableBackKeyAnimation()) {
                    // Set before goBack so that setCurrentImg and the picture listener see a back
                    // navigation and slide in that direction.
                    setWebViewPushBack(true);
                }
                goBackWebview();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * アプリ終了時の確認ダイアログ.
     */
    public void showCloseAlert() {
        // Confirming finishes the activity. The negative button and cancelling both just close the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertDialogCloseConfirmTitle);
        builder.setMessage(R.string.alertDialogCloseConfirmMessage);
        builder.setPositiveButton(R.string.alertDialogCloseConfirmButtonTextPositive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.alertDialogCloseConfirmButtonTextNegative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * オプションメニュー生成。
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // オプションメニュー構築処理を行う
        // ここでaddするメニューが、表示されるようになる。
        LogUtil.d(TAG, "onCreateOptionsMenu() called!!!");
        menu.add(0, MENU_ID_RULES, 0, R.string.optionMenuRules);

        // デバッグ用メニュー
        if (BaseConfig.isDebug()) {
            // Added only in debug builds. onOptionsItemSelected checks debug mode again before
            // acting.
            menu.add(0, MENU_ID_LOGOUT, 0, "ログアウト");
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * オプションメニュー選択時。
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = true;

        // 選択されたItemに応じて処理を振り分け
        switch (item.getItemId()) {
            case MENU_ID_RULES:
                // The rules link opens through startOtherApp rather than inside the game WebView.
                startOtherApp(GamePlatformSetting.RULES_URL);
                break;
            case MENU_ID_LOGOUT:
                // デバッグ版のみ許可するログアウト処理
                if (BaseConfig.isDebug()) {
                    onMenuLogoutSelected();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * ログアウト選択時の処理
     */
    protected abstract void onMenuLogoutSelected();

    /**
     * アクティビティ復帰時の呼び出し。
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // なにもしない。
    }
//********************************JSBridgeに関するメソッド***********************************//

    /**
     * JSBridgeのコールバックを呼び出す.
     *
     * @param sendData 送信するJSON
     */
    protected final void executeNativeBridgeCallback(final String sendData) {
        // sendData holds both call arguments. For example, "{status:'success'},3" becomes
        // javascript:nativeBridge.executeCallback({status:'success'},3); so the page receives the
        // result and callback id 3.
        executeJSFunction(JS_EXECUTE_CALLBACK + "(" + sendData + ")");
    }

    protected final void executeJSFunction(final String functionName) {
        // An empty name is ignored. Otherwise the code is wrapped as a javascript: URL and loaded
        // into the game WebView, which runs it in the current page.
        if (!TextUtils.isEmpty(functionName)) {
            String url = "javascript:" + functionName + ";";
            LogUtil.d(TAG, "executeJSFunction() CALL!! URL : " + url);
            loadWebViewUrl(url);
        }
    }

    /**
     * JSBridge呼び出し時のJSON解析
     *
     * @param url JSON内包のURL
     * @throws JSONException パース時の例外
     */
    protected final void nativeJsBridge(final String url)
            throws JSONException {
        LogUtil.d(TAG, "nativeJsBridge() CALL!! URL : " + url);
        String decodedUrl;
        try {
            // The bridge URL arrives percent-encoded and is decoded as UTF-8 before parsing. The
            // fallback only applies if the UTF-8 charset is missing.
            decodedUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodedUrl = "{'method':''}";
        }
        LogUtil.d(TAG, "nativeJsBridge() Decode URL : " + decodedUrl);
        String jsonStr = decodedUrl.replaceAll(JS_BRIDGE_STRING, "");
        JSONObject object = new JSONObject(jsonStr);
        // "method" and "params" are both required. A missing one throws JSONException to the
        // caller before anything is dispatched.
        String method = object.getString("method");
        JSONObject params = object.getJSONObject("params");

        int callBackId = -1;
        // Checks the raw JSON text for "callbackId" but reads the value from params. -1 means no
        // callback id was sent.
        if (jsonStr.contains("callbackId")) {
            callBackId = params.getInt("callbackId");
        }


        if (!nativeBridge(method, params, callBackId)) {
            // An unknown method still gets a callback, so the page learns it is unsupported
            // instead of waiting forever.
            executeNativeBridgeCallback(String.format("{status:'unsupported'},%d", callBackId));
            LogUtil.w(TAG, "nativeJsBridge() : Method isn't Defined!! JSON String = " + jsonStr);
        }
    }

    /**
     * JSBridgeのJSON解析
     *
     * @param method     呼ばれるメソッド
     * @param params     パラメータ
     * @param callBackId コールバックid
     * @return 呼び出し可能のメソッドかどうか
     * @throws JSONException パース時の例外
     */
    protected final boolean nativeBridge(final String method, final JSONObject params, final int callBackId)
            throws JSONException {
        // Returns false only for an unknown method or for switchUnitSoundState without "state".
        // Every other branch returns true, even when it ends early, as memInfo does without a
        // WebView.
        boolean result = true;

        if (method.equals("playSoundEffect")) {

            String seFileName = params.getString("seId");
            // The default volume is 1. A missing or non-numeric "toVolume" plays at 1.
            float volume = 1;
            if (params.has("toVolume")) {
                try {
                    volume = Float.parseFloat(params.getString("toVolume"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    volume = 1;
                }
            }
            getSeManager().playSe(seFileName, volume);

        } else if (method.equals("fadeBackgroundMusic")) {

            // The answer is null plus the callback id. When BGM is off or no controller exists
            // yet, it is sent at once so the page is not left waiting for a fade that will never
            // run.
            final String callback = String.format("null,%d", callBackId);
            if (!SoundEnableUtil.getSoundEnable(getApplicationContext(), SoundEnableUtil.KEY_BGM)
                    || bgmController == null) {

                executeNativeBridgeCallback(callback);

            } else {

                float toVolume = Float.parseFloat(params.getString("toVolume"));
                float time = Float.parseFloat(params.getString("fadeTime"));
                // fadeTime is in seconds. For example, 1.5 becomes 1500 ms. The callback fires
                // when BgmController reports the fade finished.
                final long duration = (long) (time * 1000);

                getBgmController().fade(duration, toVolume, new BgmController.BGMCallback() {
                    @Override
                    public void onFinish(Object... obj) {
                        executeNativeBridgeCallback(callback);
                    }
                });
            }

        } else if (method.equals("playBackgroundMusic")) {

            String soundFileName = params.getString("bgmId");
            // JSONの値が変更されていたら再生時設定
            if (params.has("volume")) {
                // The volume is applied before playback starts. A bad number is reported as a
                // non-fatal exception and playback goes on at the previous volume.
                try {
                    float volume = Float.parseFloat(params.getString("volume"));
                    setBgmVolume(volume);
                } catch (NumberFormatException e) {
                    CrashReportManager.sendLogNonFatalException(e);
                    e.printStackTrace();
                }
            }
            // The "bgmId" string is passed to the controller as the track to start.
            getBgmController().start(soundFileName);

        } else if (method.equals("stopBackgroundMusic")) {

            stopBGM();

        } else if (method.equals("switchUnitSoundState")) {

            if (params.has("state")) {
                // Saves the setting and starts or stops the music, then answers with success and
                // the callback id.
                boolean enable = params.getBoolean("state");
                switchBgmSeEnable(enable);
                executeNativeBridgeCallback(String.format("{status:'success'},%d", callBackId));
            } else {
                result = false;
            }

        } else if (method.equals("setLocalNotification")) {

            // All four fields are required. A missing one throws JSONException out of the bridge.
            int messageId = params.getInt("messageId");
            String message = params.getString("message");
            long notificationTime = params.getLong("notificationTime");
            String soundId = params.getString("soundId");
            LocalNotificationManager.setLocalNotification(messageId, message, notificationTime, soundId, this);

        } else if (method.equals("cancelLocalNotification")) {

            int messageId = params.getInt("messageId");
            LocalNotificationManager.cancelLocalNotification(messageId, this);

        } else if (method.equals("sendResultPoint")) {

            if (params.has("resultPoint")) {
                // A resultPoint runs the matching hook, and an unknown value only logs a warning.
                // Without resultPoint, the tag and event fields are handled by sendGrowthPush.
                String resultPoint = params.getString("resultPoint");
                if( !processResultPoint(resultPoint) ) {
                    LogUtil.w(TAG, "nativeJsBridge() : sendResultPoint() : resultPoint isn't Defined!! ");
                }
            } else {
                sendGrowthPush(params);
            }

        } else if (method.equals("refreshWebView")) {
            // A null URL makes refreshWebView reload the current page.
            String tmpUrl = null;
            if (params.has("url")) {
                tmpUrl = params.getString("url");
            }
            refreshWebView(tmpUrl);

        } else if (method.equals("memInfo")) {
            // WebViewが初期化されていない
            if (null == getGameWebView()) {
                // Returns true without sending any callback when there is no WebView.
                return true;
            }

            // Sums total PSS, in kilobytes, for this process's pid. The answer looks like
            // {mem:'52000'},4 with the callback id last.
            long totalPss = 0;
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memInfos = activityManager
                    .getProcessMemoryInfo(new int[]{android.os.Process.myPid()});

            for (Debug.MemoryInfo info : memInfos) {
                totalPss += info.getTotalPss();
            }
            executeNativeBridgeCallback(String.format("{mem:'%d'},%d", totalPss, callBackId));

        } else {
            result = false;
        }

        return result;
    }

    /**
     * &tag=value or &event=event あるいは両方を送れるようにする
     *
     * @param params JSONObjectのオブジェクト
     */
    private void sendGrowthPush(final JSONObject params) throws JSONException {
        // "tag" may be an object or a plain string. For {"level":"5"} the name is "level" and the
        // value is "5". A plain string becomes the name with an empty value.
        if (params.has("tag") && !params.isNull("tag")) {
            JSONObject json = null;
            // When "tag" is a string, getJSONObject throws. The exception is swallowed so json
            // stays null and the string branch below runs.
            try {
                json = params.getJSONObject("tag");
            } catch (JSONException e) {
            }
            String tagName = "";
            String tagValue = "";
            if (json != null) {
                Iterator ite = json.keys();
                if (ite != null && ite.hasNext()) {
                    // Only the first key returned by keys() is sent. Any further keys in the tag
                    // object are ignored.
                    tagName = (String) ite.next();
                    tagValue = json.getString(tagName);
                }
            } else {
                tagName = params.getString("tag");
            }

            if (!TextUtils.isEmpty(tagName)) {
                GpNotiSendEvent.sendTag(tagName, tagValue); // 送信
            }
        }

        if (params.has("event")) {
            String eventName = params.getString("event");
            if (!TextUtils.isEmpty(eventName)) {
                GpNotiSendEvent.sendEvent(eventName); // 送信
                // The event name is also run through processResultPoint, so an event named
                // "newRegist" or "tutorialFinish" triggers the matching hook too.
                processResultPoint(eventName);
            }
        }
    }

    /**
     * 成果点を送る.
     *
     * @param resultPoint Value of ResultPoint
     * @return 成果点を送れるかどうか
     */
    private boolean processResultPoint(final String resultPoint) {
        boolean ret = true;
        // Maps the two known names to their hooks. Any other value returns false so the caller can
        // log it.
        if ("newRegist".equals(resultPoint)) {
            processInBootStrap();
        } else if ("tutorialFinish".equals(resultPoint)) {
            processInTutorialFinished();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Webviewの更新
     */
    private void refreshWebView(String url) {

        // A missing WebView only logs; nothing is rebuilt.
        if (!isGameWebviewEnable()) {
            LogUtil.d(TAG, "refreshWebView webView is null");
        } else {
            GameWebView webView = getGameWebView();

            if (null != currentWebImg) {
                // Clears the old page snapshot so a stale image is not shown over the new WebView.
                currentWebImg.setImageDrawable(null);
            }
            if (TextUtils.isEmpty(url)) {
                url = getGameWebView().getUrl();
            }
            LogUtil.d(TAG, "refreshWebView URL " + url);

            Bundle bundle = new Bundle();
            // State is saved before the old view is destroyed and restored into the new one below,
            // which carries the back history across the swap.
            webView.saveState(bundle);
            // Detaches the listener and clients first so the dying view sends no callbacks while
            // it is torn down.
            webView.setPictureListener(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            // WebViewクラス(web表示領域)　
            FrameLayout webviewLayout = (FrameLayout) findViewById(R.id.webView1);
            webviewLayout.removeView(webView);
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.destroy();

            // generateWebView(true) configures whatever getGameWebView returns, so the subclass
            // must make this new instance the one its getGameWebView returns. Otherwise the
            // settings would go to the destroyed view.
            webView = createGameWebView();
            webView.setBackgroundColor(Color.BLACK);
            // 新しいWebViewをレイアウトに追加
            webviewLayout.addView(webView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // Hook for subclasses to prepare the new view before it is configured and loaded.
            refreshedWebView(webView);

            // Refresh mode skips adding a second progress bar and a second copy of the view to the
            // frame.
            generateWebView(true);

            webView.restoreState(bundle);
            // Loads the requested URL, or the old current URL, after the restored state.
            webView.loadUrl(url);
        }
    }

    /**
     * Webviewのリフレッシュ時に読み込む処理.
     * @param webView 新規の Webview
     */
    protected void refreshedWebView(GameWebView webView) {

    }
//********************************音声再生に関するメソッド***********************************//

    /**
     * BGMの停止
     */
    protected void stopBGM() {
        // getBgmController creates the controller if needed, so this always has one to stop.
        getBgmController().stop();
    }

    /**
     * SEの停止と再生成
     */
    protected void stopSE() {
        if (null != seMgr) {
            // The old manager is destroyed and replaced with a new one. This stops all effects and
            // leaves a usable manager for the next playSoundEffect.
            seMgr.destroy();
        }
        seMgr = new SoundEffectManager(getApplicationContext());
    }
// ##################### WebView アニメーション ########################################//

    /**
     * アニメーションの画像を取得する.
     */
    private void setCurrentImg() {
        if (isGameWebviewEnable() && enableBackKeyAnimation()) {
            GameWebView webView = getGameWebView();
            // A snapshot is taken only during a flagged navigation, so ordinary loads do no bitmap
            // work.
            if (webView.pushBack || webView.pushForward) {
                // 最新のキャッシュを引っ張ってくるため一度キャッシュを中止し再度キャッシュを実施する
                webView.setDrawingCacheEnabled(false);
                // Turning the drawing cache off and on again forces a fresh cache of the page as
                // it looks now, instead of an older one.
                webView.setDrawingCacheEnabled(true);
                // ドローイングキャッシュをビットマップに
                try {
                    // If no cache bitmap is available, or reading it throws, the method returns
                    // and the clone image keeps its previous content.
                    if (webView.getDrawingCache() == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Bitmap currentWebBitmap = ImageUtil
                        .createBitmap(webView.getDrawingCache());
                // The bitmap from ImageUtil is set on the clone image before destroyDrawingCache
                // releases the cache.
                currentWebImg.setImageBitmap(currentWebBitmap);
                webView.destroyDrawingCache();
            }
        }
    }

    /**
     * 音声の有効／無効フラグを変更する.
     *
     * @param enable true=有効, false=無効
     */
    protected void switchBgmSeEnable(final boolean enable) {
        LogUtil.d(TAG, "setBgmSeSwitch() : enable : " + enable);

        // 音の設定を保存
        SoundEnableUtil.setSoundEnable(getApplicationContext(), enable, SoundEnableUtil.KEY_BGM);

        // sidebarのトグルボタン設定
        if (sideBar != null) {
            // Keeps the sidebar's toggle button in line with the setting when the change comes
            // from the page rather than from the sidebar.
            sideBar.findViewById(R.id.sidebarBgmSwitch).setSelected(enable);
        }

        if (enable) { // BGM許可の場合 BGM再開
            enableBGM();
        } else { // BGM非許可の場合 BGM停止
            disableBGM();
        }
    }

    /**
     * 設定ONになった場合のBGM処理.
     */
    public final void enableBGM() {
        // If the BGM JSON turns music off, any running controller is stopped. Otherwise the track
        // for the current page URL is looked up and started, and a JSON lookup failure stops
        // playback instead.
        if (!getBgmJsonManager().getBgmEnable()) {
            if (null != bgmController) {
                getBgmController().stop();
            }
        } else {
            // Fetches the shared instance directly, which refills the field that disableBGM may
            // have cleared.
            bgmController = BgmController.getInstance(getApplicationContext());
            try {
                int bgmJsonId = getBgmJsonManager().getIdFromUrl(getWebViewUrl());
                bgmController.start(bgmJsonId);
            } catch (JSONException e) {
                bgmController.stop();
                e.printStackTrace();
            }
        }
    }

    /**
     * 設定OFFになった場合のBGM処理.
     */
    public final void disableBGM() {
        // Acts only when the BGM JSON enables music. Nulling the field makes onPause and onStop
        // skip the controller until something fetches it again.
        if (getBgmJsonManager().getBgmEnable()) {
            if (null != bgmController) {
                bgmController.stop();
                bgmController = null;
            }
        }
    }

    /**
     * サイドバーの開閉処理.
     * コンテンツ内のオーバーレイ化されたサイドバー部分を表示・非表示にする.
     */
    protected final void openSideBar(final boolean open, final String url) {
        // 表示状態、再生されているアニメーション判定、サイドバーのタグからの表示非表示切り替え
        if (null != sideBar && open != isOpenSideBar && !sideBarAnimating) {

            // Without the mask or scroll view there is nothing to animate, so the call does
            // nothing.
            if (null == maskView || null == scrollView) {
                return;
            }
            LogUtil.d(TAG, "openSideBar() sidebar: " + (open ? "OPEN" : "CLOSE"));
            // The open state changes at the start, so back-key and mask-touch handling see the new
            // state at once. sideBarAnimating blocks overlapping open or close calls until the
            // animation ends.
            isOpenSideBar = open;
            sideBarAnimating = true;
            TranslateAnimation anim;
            AlphaAnimation maskAnim;
            if (open) {
                // Before opening, the sidebar is laid out just past the left edge and then slid
                // right by its own width. For a 600 px sidebar, it goes from -600..0 to 0..600.
                // Closing slides it left by the same width.
                scrollView.layout(-scrollView.getWidth(), scrollView.getTop(),
                        0, scrollView.getBottom());
                scrollView.setVisibility(View.VISIBLE);
                anim = new TranslateAnimation(0, scrollView.getWidth(), 0, 0);
                maskAnim = new AlphaAnimation(0.0f, 1.0f);
            } else {
                anim = new TranslateAnimation(0, -scrollView.getWidth(), 0, 0);
                maskAnim = new AlphaAnimation(1.0f, 0.0f);
            }

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The begin hooks run when the slide starts, and the finish hooks run after
                    // the final layout and any URL load.
                    if (open) {
                        beginOpenSideBar();
                    } else {
                        beginCloseSideBar();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (null == maskView || null == scrollView) {
                        return;
                    }
                    // layoutによる位置変更と表示・非表示切り替え
                    if (open) {
                        // At the end, the real layout is moved to the final position and the
                        // animation is removed. Without this, the fill-after offset would shift
                        // the view a second time and touches would land on the old position.
                        scrollView.layout(0, scrollView.getTop(),
                                scrollView.getWidth(), scrollView.getBottom());
                    } else {
                        scrollView.layout(-scrollView.getWidth(), scrollView.getTop(),
                                0, scrollView.getBottom());
                        // After closing, the sidebar is hidden and the mask's fill-after fade is
                        // dropped.
                        scrollView.setVisibility(View.INVISIBLE);
                        maskView.setAnimation(null);
                    }
                    // アニメーションを解除する（重複処理回避とボタン反応対応）
                    scrollView.setAnimation(null);
                    isOpenSideBar = open;

                    // The URL chosen from a sidebar cell is loaded only after the sidebar has
                    // closed.
                    if (StringUtils.isNotEmpty(url)) {
                        loadWebViewUrl(url);
                    }

                    if (open) {
                        finishOpenSideBar();
                    } else {
                        finishCloseSideBar();
                    }
                    // Cleared last so no new open or close can begin while the end handling is
                    // still running.
                    sideBarAnimating = false;
                }
            });
            // The sidebar and mask both animate over 400 ms. Fill-after holds the final frame
            // until onAnimationEnd moves the layout.
            anim.setDuration(400);
            anim.setFillAfter(true);
            maskAnim.setDuration(400);
            maskAnim.setFillAfter(true);

            // アニメーション実行
            scrollView.startAnimation(anim);
            maskView.startAnimation(maskAnim);
        }
    }

    /**
     * サイドバーが開かれる直前に処理.
     */
    protected void beginOpenSideBar() {
    }

    /**
     * サイドバーが閉じられる直前に処理.
     */
    protected void beginCloseSideBar() {
    }

    /**
     * サイドバーが開かれた直後に処理.
     */
    protected void finishOpenSideBar() {
    }

    /**
     * サイドバーが閉じられた直後に処理.
     */
    protected void finishCloseSideBar() {
    }

    /**
     * キャンペーントラッキング処理に必要な番号を取得する.
     *
     * @param str 対象となるURL
     * @return トラッキング番号 (該当なしの場合は-1)
     */
    protected final int getCampTrackingNumber(final String str) {
        // The first tracking URL contained in str gives an index, and the number at that index is
        // parsed. For example, URLs ["/campA","/campB"] with numbers ["10","20"] and a str
        // containing "/campB" return 20. No match returns -1.
        int idx = getIndex(str, LIST_CAMP_TRACKING_URL);
        if (-1 != idx) {
            // The number setting must be numeric text, because Integer.parseInt throws
            // NumberFormatException otherwise.
            idx = Integer.parseInt(LIST_CAMP_TRACKING_NUMBERS.get(idx));
        }
        return idx;
    }

    /**
     * 対象文字列を含む候補のインデックスを取得する.
     *
     * @param str 対象となる文字列
     * @param candidates 候補の文字列
     * @return インデックス (該当なしの場合は-1)
     */
    protected final int getIndex(final String str, final List<String> candidates) {
        int i = 0;
        // A substring test against each candidate in list order. The first match wins, even if a
        // later candidate would also match.
        for (i = 0; i < candidates.size(); i++) {
            final String elm = candidates.get(i);
            if (str.contains(elm)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 対象urlが外部リンクかどうか確認する.
     * @param url 対象となるurl
     * @return 外部リンク領域に対してtrueを返します。
     */
    protected boolean isExternalDomain(final String url) {
        boolean ret = false;
        // The URL's own host (and port), not text anywhere in it, must be the game domain. A
        // basic-auth user:pass@ part is not part of the host.
        final Uri uri = Uri.parse(url);
        // An explicit port is kept in the compared value. For example, host game.test on port 8080
        // is compared as "game.test:8080", so the game domain setting must include the port when
        // one is used.
        final String domain = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        // The comparison ignores case. A URL with no host gives null, which never equals the game
        // domain, so it counts as external.
        if (!GameSetting.GAME_DOMAIN.equalsIgnoreCase(domain)) {
            ret = true;
        }
        return ret;
    }

    /**
     * アプリ再開時のイベントレシーバーの登録
     */
    private void registerAppResumeReceiver() {
        // アプリ再開時にBGMを再開する
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered with this activity's context, so onDestroy must unregister it.
        registerReceiver(mResumeReceiver, intentFilter);
    }

    /**
     * アプリ再開時のイベントレシーバーの解除
     */
    private void unregisterAppResumeReceiver() {
        // アプリ再開時のレシーバを解除
        if (null != mResumeReceiver) {
            unregisterReceiver(mResumeReceiver);
        }
    }

    /**
     * BGMの再生音量をセットする
     *
     * @param volume volume
     */
    public void setBgmVolume(float volume) {
        if (bgmController != null) {
            // With no controller, the volume is stored in BgmVolumeManager so that it applies when
            // playback starts later.
            bgmController.setBgmVolume(volume);
        } else {
            BgmVolumeManager.getInstance().setVolume(volume);
        }
    }

    /**
     * ウィンドウへのフォーカスが変化した際に呼び出されます.
     *
     * @param hasFocus このウィンドウが新しいフォーカスを得たかどうか
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, after layout, so the sidebar can be fitted to the real
        // window size through the subclass hook.
        if (sideBar != null) {
            setFillSidebarSpace(sideBar);
        }
    }

    /**
     * サイドバーの位置を調整する.
     * @param sidebar 位置調整をするView
     */
    protected void setFillSidebarSpace(final SideBarView sidebar) {

    }

    /**
     * ステータスバーの高さを取得します.
     * @return ステータスバーの高さ
     */
    public int getStatusBarHeight() {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the window's visible display frame is taken as the status bar height in
        // pixels.
        return rect.top;
    }

    /**
     * WebViewのクライアントを生成 各プラットフォームNativeSupport用引数.
     *
     * @return WebViewのクライアント
     */
    protected abstract WebViewClient createWebViewClient();

    /**
     * ゲーム用のWebViewを取得する 各プラットフォームNativeSupport用引数
     */
    protected abstract GameWebView getGameWebView();

    /**
     * WebViewのインスタンス生成 各プラットフォームNativeSupport用引数.
     */
    protected abstract GameWebView createGameWebView();

    /**
     * フッタ部フラグメントの取得する.
     * 非表示にしたい場合はnullを返してください
     */
    protected abstract LinearLayout getFooterLayout();

    /**
     * ヘッダ部フラグメントの取得する.
     * 非表示にしたい場合はnullを返してください
     */
    protected abstract LinearLayout getHeaderLayout();

    /**
     * 基本認証をセットする
     * 各プラットフォームNativeSupport用引数
     */
    protected abstract void setBasicAuthorize();

    /**
     * Webviewの読み込み状態表示にプログレスバーを使うか否か.
     *
     * @return True = 使用する / False = 使用しない
     */
    protected abstract boolean isWebProgressBarEnable();

    /**
     * Webviewの読み込み状態表示に使うプログレスバーの色.
     *
     * @return 色コード
     */
    protected abstract int getWebProgressBarColor();

    /**
     * Webviewの読み込み状態表示に使うプログレスバーの高さ.
     *
     * @return 高さ
     */
    protected abstract int getWebProgressBarHeight();

    /**
     * 機能制限の確認を行うか否か.
     *
     * @return True = 確認する / False = 確認しない
     */
    protected abstract boolean hasRestrictFunction();

    /**
     * 制限対象の機能リスト.
     *
     * @param restriction 制限リスト
     */
    protected abstract void restrictedList(final List<String> restriction);

    /**
     * 機能制限の取得失敗時の処理.
     *
     * @param statusCode ステータスコード
     */
    protected abstract void restrictFailed(final int statusCode);

    /**
     * バックキーを押下した際のアニメーションを有効にするか否か.
     * @return True ＝ 有効 / False = 無効
     */
    protected abstract boolean enableBackKeyAnimation();

}
