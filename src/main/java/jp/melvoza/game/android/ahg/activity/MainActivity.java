package jp.melvoza.game.android.ahg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.purchase.IABilling;
import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.animation.WebViewAnimation;
import jp.melvoza.game.android.ahg.api.GameCommonApi;
import jp.melvoza.game.android.ahg.api.GetSessionApiResult;
import jp.melvoza.game.android.ahg.api.NativeApi;
import jp.melvoza.game.android.ahg.data.MelvozaUserData;
import jp.melvoza.game.android.ahg.manager.BgmJsonManager;
import jp.melvoza.game.android.ahg.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.manager.ReviewDialogManager;
import jp.melvoza.game.android.ahg.manager.SoundEffectManager;
import jp.melvoza.game.android.ahg.notification.GCMIntentService;
import jp.melvoza.game.android.ahg.notification.GpNotiApi;
import jp.melvoza.game.android.ahg.notification.GpNotiSendEvent;
import jp.melvoza.game.android.ahg.notification.LocalNotificationManager;
import jp.melvoza.game.android.ahg.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.setting.GameSetting;
import jp.melvoza.game.android.ahg.util.CookieUtil;
import jp.melvoza.game.android.ahg.util.LogUtil;
import jp.melvoza.game.android.ahg.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.util.UserUtil;
import jp.melvoza.game.android.ahg.util.Util;
import jp.melvoza.game.android.ahg.widget.BgmController;
import jp.melvoza.game.android.ahg.widget.DetectableKeyboardLinearLayout;
import jp.melvoza.game.common.guestplay.GuestPlay;
import jp.melvoza.game.common.guestplay.GuestPlayInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * テンプレートのメインアクティビティ
 */
public abstract class MainActivity extends BaseActivity {

    /**
     * Option menu item ids; onOptionsItemSelected switches on the same two values that
     * onCreateOptionsMenu adds.
     */
    private static final int MENU_ID_RULES = android.view.Menu.FIRST;
    private static final int MENU_ID_LOGOUT = android.view.Menu.FIRST + 1;

    /**
     * Filled once by the static block below and then only read. LIST_CAMP_TRACKING_URL and
     * LIST_CAMP_TRACKING_NUMBERS are parallel lists: the index that getIndex finds in the URL list
     * is used directly on the number list, so both settings must have the same length and each
     * number entry must parse as an int.
     */
    private static final List<String> LIST_MENU_DISABLED_WORD = new ArrayList<String>();
    private static final List<String> LIST_LOGIN_DOMAIN = new ArrayList<String>();
    private static final List<String> LIST_CAMP_TRACKING_URL = new ArrayList<String>();
    private static final List<String> LIST_CAMP_TRACKING_NUMBERS = new ArrayList<String>();

    /**
     * Shared by all instances, set in onCreate by setApplicationInfo and read through the static
     * getApplicationInfo(key); until it is set, every lookup returns an empty string.
     */
    private static ApplicationInfo applicationInfo = null;

    static {
        // Words from both the game and the platform settings mark pages that disable the menu;
        // isPageDisableMenu tests a URL against this combined list.
        LIST_MENU_DISABLED_WORD.addAll(GameSetting.FOOTER_LINK_DISABLE_LIST);
        LIST_MENU_DISABLED_WORD.addAll(GamePlatformSetting.FOOTER_LINK_DISABLE_LIST);

        LIST_LOGIN_DOMAIN.addAll(GamePlatformSetting.LOGIN_DOMAIN_LIST);

        LIST_CAMP_TRACKING_URL.addAll(GameSetting.CAMP_TRACKING_URL);
        LIST_CAMP_TRACKING_NUMBERS.addAll(GameSetting.CAMP_TRACKING_NUMBERS);
    }

    private static final String TAG = MainActivity.class.getCanonicalName();

    private String versionName;
    private String packageName;

    private GameWebView webView;
    private ImageView currentWebImg;

    protected boolean isOpenSideBar = false;

    /**
     * Scroll offset to restore: when it is positive, onPageFinished scrolls the page to it once
     * and sets it back to 0, except on pages opened in the browser and coin purchase pages.
     */
    private int scrollY = 0;

    /**
     * Shown by onPageStarted and hidden by onPageFinished, each only when it is not null.
     */
    private ProgressBar progressBar = null;
    /**
     * Registered for ACTION_USER_PRESENT at the end of onCreate and unregistered in onDestroy.
     */
    private AppResumeReceiver mResumeReceiver = new AppResumeReceiver();

    /**
     * True while the SDK login dialog is open, so a second page event cannot open another; both
     * the success path and onFailure set it back to false.
     */
    private boolean showEasyLogin = false;
    /**
     * Makes retryPurchaseProcess act at most once for each activity instance.
     */
    private boolean retriedPurchase = false;
    /**
     * Set only after the SDK login succeeded and the server confirmed the session; onPageFinished
     * reads it so that a login page reached afterwards does not reopen the login dialog.
     */
    private boolean successSDKLogin = false;
    /**
     * Static and protected so a subclass can switch it; when false, setBlindView hides the blind
     * view instead of showing it during login.
     */
    protected static boolean isHideWebviewLogin = true;

    private String userAgent;

    private ColorMatrixColorFilter grayScaleFilter;

    /**
     * Created in onCreate; gives the BGM enable flag, the default id, the take-over setting and
     * the mapping from page URL to BGM id.
     */
    private BgmJsonManager bgmJsonMgr = null;
    /**
     * Stays null until one of the BGM paths takes BgmController.getInstance; disableBGM sets it
     * back to null, which is why the lifecycle methods check it before use.
     */
    private BgmController bgmController = null;

    private SoundEffectManager seMgr = null;

    // サイドバーView用のインスタンス
    private SideBarView sideBar = null;

    // レイアウト用のインスタンス
    private LinearLayout layoutHeader;
    private LinearLayout layoutFooter;

    //jsインターフェースのメソッドのURL
    private final String JS_BRIDGE_STRING = "native-bridge://";

    //Jsに記述するインターフェース名
    private final String JS_INTERFACE_NAME = "androidInterface";

    /**
     * Read once when the instance is built; startGameScreen uses it to decide whether to set the
     * window's hardware acceleration flag.
     */
    private boolean _isHardwareAccelerated = Util.isHardwareAccelerated();
    private Handler mHandler = null;
    private Runnable gcRunnable = null;

    /**
     * Runs a collection at once and then every FORCE_GC_INTERVAL_SECOND seconds; with 30 the
     * runnable is posted with 30 * 1000 = 30000 ms. Settings below 20 turn the whole feature off.
     * onPageFinished calls this after every non-login page, and because pending callbacks are
     * removed before each post the countdown restarts instead of piling up. The Handler is created
     * on the first call, on the thread that calls it.
     */
    private void resetGCHandler() {
        if (GameSetting.FORCE_GC_INTERVAL_SECOND >= 20) {
            LogUtil.d("AHG@ debug MainActivity resetGCHandler() : Execute GC!!!.");

            System.gc();

            if (mHandler == null || gcRunnable == null) {
                mHandler = new Handler();
                gcRunnable = new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.d("AHG@ debug MainActivity gcRunnable run() : Execute GC!!!.");

                        System.gc();

                        // 再度GCコールバックを呼び出す
                        if (mHandler != null && gcRunnable != null) {
                            // The runnable re-posts itself only while both fields are non-null, so
                            // destroyGCHandler ends the chain by nulling them.
                            mHandler.removeCallbacks(gcRunnable);
                            mHandler.postDelayed(gcRunnable, GameSetting.FORCE_GC_INTERVAL_SECOND * 1000);
                        }
                    }
                };
            }
            mHandler.removeCallbacks(gcRunnable);
            mHandler.postDelayed(gcRunnable, GameSetting.FORCE_GC_INTERVAL_SECOND * 1000);
        }

    }

    /**
     * Called from onDestroy; removes the pending run and drops both references so a later
     * resetGCHandler would build a new pair.
     */
    private void destroyGCHandler() {
        LogUtil.d("AHG@ debug MainActivity destroyGCHandler()");
        if (mHandler != null) {
            mHandler.removeCallbacks(gcRunnable);
        }
        mHandler = null;
        gcRunnable = null;
    }

    protected final GameWebView getWebView() {
        return webView;
    }

    /**
     * Hooks for subclasses: afterOnPageFinished runs at the end of both branches of
     * onPageFinished, and afterOnPageStarted runs last in onPageStarted whether or not BGM is
     * enabled.
     */
    protected abstract void afterOnPageFinished(WebView view, String url);

    protected abstract void afterOnPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * Called first for every URL in shouldOverrideUrlLoading, but its result is returned only when
     * none of the base rules there has already handled the URL.
     */
    protected abstract boolean subclassShouldOverrideUrlLoading(WebView view, String url);

    /**
     * Called when the SDK login ends with a confirmed session and when it fails, after the base
     * class has already chosen the page to load.
     */
    protected abstract void successMelvozaEasyLogin();

    protected abstract void failureMelvozaEasyLogin();

    /**
     * Either may return null, in which case startGameScreen adds nothing to that container and
     * footer show/hide does nothing.
     */
    protected abstract LinearLayout getHeaderLayout();

    protected abstract LinearLayout getFooterLayout();


    /**
     * Order matters here: setContentView must come before any findViewById, setApplicationInfo
     * must run before setCrashlytics reads the manifest metadata, bgmJsonMgr must exist before its
     * volume seeds BgmVolumeManager, and the side bar is built before startGameScreen installs the
     * mask that closes it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("AHG@ debug MainActivity -> onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setApplicationInfo();
        setCrashlytics();

        try {
            // If the package cannot be found, both values stay null and are passed that way to
            // checkFunctionRestriction.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            packageName = pi.packageName;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            packageName = null;
            versionName = null;
        }

        ReviewDialogManager.checkBoot(this);

        // BGMファイル
        bgmJsonMgr = new BgmJsonManager(this);

        // 効果音ファイル
        seMgr = new SoundEffectManager(this);

        //前画面のサウンド設定の取得
        BgmVolumeManager.getInstance().initialize(this , bgmJsonMgr.getVolume());

        // Each launch starts by storing an empty OAuth id; onPageFinished later reads the real
        // session cookie once a game page loads.
        initCookie();
        clearOAuthId();

        setupGpNoti();

        // webViewのインスタンスを生成
        webView = (GameWebView) findViewById(R.id.webView1);
        currentWebImg = (ImageView) findViewById(R.id.webViewCloneImage);

        // WebViewコンテナの位置変更
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.webViewContainer).getLayoutParams();
        // The WebView container overlaps a transparent header or footer and is placed next to an
        // opaque one, through RelativeLayout rules on the existing layout params.
        if (!GameSetting.HEADER_TRANSPARENT) {
            //ヘッダが透過でない場合はヘッダの下に配置する
            params.addRule(RelativeLayout.BELOW, R.id._headerLayoutContainer);
        }
        if (!GameSetting.FOOTER_TRANSPARENT) {
            //フッタが透過でない場合はフッタの上に配置する
            params.addRule(RelativeLayout.ABOVE, R.id._footerLayoutContainer);
        }
        // UA取得
        userAgent = Solvoria.getUserAgent();

        // サイドバー作成処理
        buildSideBar();

        // 機種チェック
        NativeApi.checkFunctionRestriction(packageName, versionName, getApplicationContext(),
            new NativeApi.FunctionRestrictionCallback() {

                @Override
                public void restrictedListCb(List<String> restriction) {
                    MainActivity.this.restrictedList(restriction); // インターフェース経由なので名前被ってても大丈夫
                }

                @Override
                public void restrictFailedCb(int statusCode) {
                    MainActivity.this.restrictFailed(statusCode); // インターフェース経由なので名前被ってても大丈夫
                }
            });

        startGameScreen();

        // 画面オフからユーザのアクションで復帰した時に呼ばれるインテントをListen
        IntentFilter intentFilter = new IntentFilter();
        // onResume skips BGM while the lock screen is up, so this broadcast, sent when the user
        // unlocks, is what restarts the music in that case.
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mResumeReceiver, intentFilter);
    }

    /**
     * On failure only a log entry is written and the static field keeps its previous value, which
     * is null on the first run.
     */
    public void setApplicationInfo() {

        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("AHG@ debug MainActivity setApplicationInfo() : ApplicationInfo is NameNotFoundException", e);
        }
    }

    /**
     * Returns "" when the info or its metadata is missing, when the key is empty, or when the key
     * has no string value (Bundle.getString gives null for other types). For example,
     * setCrashlytics asks for the crash reporting key and treats "" as not configured.
     */
    public static String getApplicationInfo(String key) {
        String value = "";
        if (applicationInfo != null && applicationInfo.metaData != null && !TextUtils.isEmpty(key)) {
            value = applicationInfo.metaData.getString(key) == null ? "" : applicationInfo.metaData.getString(key);
        }
        return value;
    }

    /**
     * Does nothing when GP_NOTI_GAME_CODE is blank. Otherwise it initializes the notification API
     * once and then branches on the stored "asUserId" preference: a non-empty value sends the
     * last-boot event, registers the device and schedules the first user tags, while an empty
     * value sets the user tags and sends the last-login event. It runs in onCreate and again after
     * a confirmed SDK login.
     */
    private void setupGpNoti() {

        if (StringUtil.isNotBlank(GameSetting.GP_NOTI_GAME_CODE)) {
            if (!GpNotiApi.getInstance().isInitialized()) {
                GpNotiApi.getInstance().initialize(this);
            }

            MelvozaUserData userData = MelvozaUserData.getInstance(this);

            // 初回ログインか
            if (!"".equals(GpNotiApi.getInstance().getUserPreference("asUserId"))) {

                // 最終利用日更新
                GpNotiSendEvent.lastBoot(this);

                // GPLOGに登録
                GpNotiApi.getInstance().setUserId(userData.getId());
                GpNotiApi.getInstance().registDevice();

                GpNotiApi.getInstance().setContextForSendEvent(this);

                // 初回起動時のユーザタグをセット
                GpNotiApi.getInstance().delaySetFirstTag(userData.getId(), userData.getBirthday(), userData.getGender(), userData.getLocale());
            } else {
                // ユーザーデータのセット
                GpNotiApi.getInstance().setUserTag(userData.getId(), userData.getBirthday(), userData.getGender(), userData.getLocale());

                // 初回ログイン日時をセット
                GpNotiSendEvent.lastLogin(this);
            }
        }
    }

    /**
     * サイドバーのViewを生成する。
     */
    private void buildSideBar() {

        // サイドバーのインスタンスを取得する。
        sideBar = (SideBarView) getSideBarView();
        ScrollView sv = (ScrollView) findViewById(R.id.sideBarScrollView);

        // インスタンスがnullの場合はサイドバーを表示しない。
        if (sideBar != null) {
            // サイドバーのCellタイプのViewにイベント処理を設定する。
            sideBar.setSideBarEventHandler(new BaseSideBarView.SideBarEventCallback() {
                @Override
                public void clickEvent(int section, int row, View view) {
                    // cellのタイプがWebアクセスするものであれば、指定URLにアクセスする。
                    if (section == 1
                            && view.getClass() == SideBarCellView.class) {
                        openSideBar(false, ((SideBarCellView) view).getUrl());
                    }
                }
            });

            // sideBarをScrollViewに追加する。
            if (sv.getChildCount() > 0) {
                sv.removeAllViews();
            }
            sv.addView(sideBar);
        } else {
            sv.setVisibility(ScrollView.INVISIBLE);
        }
    }

    /**
     * サイドバーを取得する。
     *
     * @return サイドバーのView
     */
    public final View getSideBar() {
        return sideBar;
    }

    // SDKに新しいIntentを渡し、通知からのURLがあれば開く
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("AHG@ debug MainActivity -> onNewIntent()");
        super.onNewIntent(intent);

        // The SDK sees the new intent first; then a game-domain URL carried by a notification is
        // loaded into the existing WebView.
        Solvoria.onNewIntent(this, intent);
        openUrlFromNoti(intent);
    }

    // 画面表示時に呼ばれる
    @Override
    protected void onStart() {
        LogUtil.d("AHG@ debug MainActivity -> onStart()");
        super.onStart();

        // Paired with reportActivityStop and setScreenName(null) in onStop.
        GoogleAnalyticsManager.reportActivityStart(this);

        // 計測する画面名を指定
        GoogleAnalyticsManager.setScreenName(MainActivity.class.getName());
    }

    /**
     * Only when the BGM setting is on; the controller is fetched here as well, so the field is
     * filled even if no page has started BGM yet.
     */
    protected void resumeBgm() {

        // サウンドの設定チェック
        if (SoundEnableUtil.getSoundEnable(this, SoundEnableUtil.KEY_BGM)) {
            // アプリ前面アクティブ時に
            bgmController = BgmController.getInstance(this);
            bgmController.resume();
        }
    }


    // 画面ロック中でなければBGMを再開する
    protected void onResume() {
        LogUtil.d("AHG@ debug MainActivity -> onResume()");
        super.onResume();

        // onResume can run while the lock screen is still shown; in that case BGM waits for the
        // ACTION_USER_PRESENT broadcast handled by AppResumeReceiver.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (!km.inKeyguardRestrictedInputMode()) {
            resumeBgm();
        }
    }

    protected void onStop() {
        LogUtil.d("AHG@ debug MainActivity -> onStop()");
        super.onStop();

        // BGMを止める
        if (bgmController != null) {
            bgmController.stop();
        }

        GoogleAnalyticsManager.reportActivityStop(this);

        // 計測する画面名をnullに
        GoogleAnalyticsManager.setScreenName(null);
    }


    protected void onRestart() {
        LogUtil.d("AHG@ debug MainActivity -> onRestart()");
        super.onRestart();
    }

    protected void onPause() {
        LogUtil.d("AHG@ debug MainActivity -> onPause()");
        super.onPause();

        if (bgmController != null) {
            bgmController.pause();
        }
    }

    /**
     * Releases billing, the volume manager, the snapshot image, the GC timer and the sound effect
     * manager. mResumeReceiver is set when the object is created, so the unregister always runs
     * and matches the register done in onCreate.
     */
    protected void onDestroy() {
        LogUtil.d("AHG@ debug MainActivity -> onDestroy()");
        super.onDestroy();

        // 課金・BGM関連の解放
        IABilling.destroy();
        BgmVolumeManager.destroy();

        currentWebImg.setImageDrawable(null);

        destroyGCHandler();
        seMgr.destroy();

        if (mResumeReceiver != null) {
            unregisterReceiver(mResumeReceiver);
        }
    }


    /**
     * CookieSyncManager.createInstance has to run before getInstance, which throws otherwise;
     * cookies are then accepted and expired ones removed.
     */
    private void initCookie() {
        // Cookieの初期化

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeExpiredCookie();
    }

    protected final String getAsId() {
        return PreferenceUtil.getAsId(this);
    }

    /**
     * Crash reporting starts only when the manifest metadata holds a non-empty
     * com.crashlytics.ApiKey, which is why setApplicationInfo must run first.
     */
    private void setCrashlytics() {
        if (!TextUtils.isEmpty(MainActivity.getApplicationInfo("com.crashlytics.ApiKey"))) {
            LogUtil.d("AHG@ debug MainActivity setCrashlytics() START");
            Crashlytics.start(this);
        }
    }

    /**
     * Opens the SDK login once (guarded by showEasyLogin) unless easy login is disabled. On SDK
     * success the server session is checked: a live session loads the start URL and runs the
     * success hooks, while a missing session logs out and goes down the failure path. On failure,
     * guest play sets the guest cookie and shows the guest menu; otherwise the start URL is
     * loaded.
     */
    private void showMelvozaEasyLogin() {
        final String startUrl = getStartUrl();

        if (!showEasyLogin && !GameSetting.DISABLE_EASY_LOGIN) {
            clearOAuthId();

            if (GameSetting.USE_GUEST_PLAY) {
                String cookie = CookieManager.getInstance().getCookie(startUrl);
                if (cookie != null) {
                    // Only the part before "=" is logged, so cookie names appear in the log
                    // without their values; the two loops show the names before and after the
                    // guest auth cookie is deleted.
                    String[] cookies = cookie.split(";");
                    for (String c : cookies) {
                        LogUtil.d("dev@ debug cookie = " + c.split("=")[0]);
                    }

                }

                GuestPlay.deleteAuthCookie();
                cookie = CookieManager.getInstance().getCookie(startUrl);
                if (cookie != null) {
                    String[] cookies = cookie.split(";");
                    for (String c : cookies) {
                        LogUtil.d("dev@ debug cookie = " + c.split("=")[0]);
                    }

                }
            }
            LogUtil.d("showMelvozaEasyLogin");
            showEasyLogin = true;

            Map<String, String> params = new HashMap<String, String>();
            // The frame id is passed to the SDK login as an extra parameter under the platform's
            // parameter name.
            params.put(GamePlatformSetting.PARAM_NAME_FRM_ID, getFrmId());
            Solvoria.oAuth().addParameter(params).login(getSupportFragmentManager(), new Solvoria.Callback<Void>() {

                @Override
                public void onSuccess(Void result) {
                    LogUtil.d("AHG@ debug MainActivity showMelvozaEasyLogin() Solvoria.oAuth().login() : onSuccess() : USER : " + Solvoria.oAuth().getLoginUserId());
                    // サーバ上にSessionが存在するか判定する
                    UserUtil.checkLogin(getApplicationContext(), new UserUtil.LoginCheckCallBack() {
                        @Override
                        public void alreadyLogin(MelvozaUserData user) {
                            LogUtil.d("AHG@ debug MainActivity showMelvozaEasyLogin() Solvoria.oAuth().login() : onSuccess() : alreadyLogin() : USER : "
                                + user.getId() + " : " + user.getName());
                            webView.loadUrl(startUrl);
                            // Clearing history here keeps the back key from returning through the
                            // pages shown before login.
                            webView.clearHistory();

                            showEasyLogin = false;
                            successSDKLogin = true;
                            if (GameSetting.USE_GUEST_PLAY) {
                                GuestPlay.finishGuestPlay(MainActivity.this);
                            }
                            if (sideBar != null) {
                                sideBar.reloadUserCell();
                            }
                            // Notification registration runs again so it picks up the user data of
                            // the account that has just logged in.
                            setupGpNoti();
                            successMelvozaEasyLogin();
                        }

                        @Override
                        public void checkLoginFail(HttpRequestException e) {
                            // 未ログイン状態にするためにログアウトする。
                            UserUtil.logout(getApplicationContext(), getSupportFragmentManager(), new UserUtil.LogoutCallback() {

                                @Override
                                public void logoutSuccess() {
                                    // Both logout outcomes call onFailure(null), so the result of
                                    // the logout does not change what follows; the failure handler
                                    // must therefore accept a null exception.
                                    onFailure(null);
                                }

                                @Override
                                public void logoutFail(SolvoriaException e) {
                                    onFailure(null);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(SolvoriaException exception) {
                    LogUtil.w("AHG@ debug MainActivity showMelvozaEasyLogin() Solvoria.oAuth().login() : onFailure() :", exception);
                    if (GameSetting.USE_GUEST_PLAY) {
                        GuestPlay.setGuestCookie(MainActivity.this);
                        webView.loadUrl(GuestPlay.getGuestPlayMenuUrl());

                    }
                    showEasyLogin = false;
                    successSDKLogin = false;
                    failureMelvozaEasyLogin();
                    // In guest play the guest menu was already loaded above, so the start URL is
                    // loaded only when guest play is off.
                    if (!GameSetting.USE_GUEST_PLAY) {
                        webView.loadUrl(startUrl);
                    }
                }
            });
        }
    }

    /**
     * Creates the sync manager instance before use, as initCookie does, and then removes the
     * cookies of every domain.
     */
    private void deleteCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cookie = CookieManager.getInstance();
        cookie.removeAllCookie();
    }

    /**
     * Sets hardware acceleration, attaches the header and footer, installs the keyboard listener,
     * the filter, the WebView settings and the side bar mask, and then picks the first page. A
     * guest with an active id goes to the guest menu; otherwise basic-auth builds first load
     * AUTHORIZE_URL, and a notification URL takes precedence over the start URL.
     */
    private void startGameScreen() {
        LogUtil.d("buildmodel " + Build.MODEL);

        if (_isHardwareAccelerated) {
            if (Config.IS_DEBUG) {
                LogUtil.d("AHG@ debug MainActivity startGameScreen() : ############ GPUレンダリング ON ############");
                Toast.makeText(this, "GPU レンダリング ON", Toast.LENGTH_LONG).show();
            }

            // Mask and flag are the same value, so only the hardware acceleration bit of the
            // window flags is changed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            if (Config.IS_DEBUG) {
                LogUtil.d("AHG@ debug MainActivity startGameScreen() : ############ GPUレンダリング OFF ############");
                Toast.makeText(this, "GPU レンダリング OFF", Toast.LENGTH_LONG).show();
            }
        }


        // ヘッダ追加
        layoutHeader = getHeaderLayout();
        if (layoutHeader != null) {
            LinearLayout container = (LinearLayout) findViewById(R.id._headerLayoutContainer);
            container.addView(layoutHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        //フッター追加
        layoutFooter = getFooterLayout();
        if (layoutFooter != null) {
            LinearLayout container = (LinearLayout) findViewById(R.id._footerLayoutContainer);
            container.addView(layoutFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // キーボード検知用
        DetectableKeyboardLinearLayout mainLayout = (DetectableKeyboardLinearLayout) findViewById(R.id.mainlayout);
        // The footer is hidden while the soft keyboard is shown and restored when it closes.
        mainLayout.setListener(new DetectableKeyboardLinearLayout.OnKeyboardShownListener() {
            @Override
            public void onKeyboardShown() {
                hideLayoutFooter();
            }

            @Override
            public void onKeyboardHidden() {
                showLayoutFooter();
            }

        });


        setGrayScaleFilter();
        setWebViewInit();

        // サイドバーを使用時のマスク作成
        View maskView = findViewById(R.id.maskView);
        // While the side bar is open, a touch on the mask closes it and is consumed; when the bar
        // is closed, returning false lets the touch pass through.
        maskView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isOpenSideBar) {
                    openSideBar(false, "");
                    return true;
                }
                return false;
            }
        });

        // ログイン状態を取得
        if (!MelvozaUserData.getInstance(getApplicationContext()).getIsLogin()) {
            setBlindView(true);
        }

        if (GameSetting.USE_GUEST_PLAY && GuestPlay.hasActiveGuestId(this)) {

            webView.loadUrl(GuestPlay.getGuestPlayMenuUrl());
        } else {

            if (isUseBasicAuth()) {//審査用
                webView.loadUrl(Config.AUTHORIZE_URL);
            }

            // ゲーム起動した際に、通知からのURLかどうか判定して遷移する
            if (!openUrlFromNoti(getIntent())) {
                webView.loadUrl(getStartUrl());
            }
        }
    }

    //通知からWebアクセスする際の判定
    @SuppressWarnings("deprecation")
    private boolean openUrlFromNoti(Intent intent) {
        boolean result = false;

        String url = GCMIntentService.getUrlExtra(intent);
        LogUtil.d("AHG@ debug MainActivity openUrlFromNoti() : " + url);

        if (StringUtil.isNotBlank(url) && isGameDomainUrl(url)) {
            webView.loadUrl(url);
            result = true;
        }

        return result;
    }

    /**
     * URLがhttp(s)でゲームドメインを指しているか判定する
     */
    private boolean isGameDomainUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null || TextUtils.isEmpty(GameSetting.GAME_DOMAIN)) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (host.equalsIgnoreCase(GameSetting.GAME_DOMAIN)) {
            return true;
        }
        return uri.getPort() != -1 && (host + ":" + uri.getPort()).equalsIgnoreCase(GameSetting.GAME_DOMAIN);
    }

    /**
     * 指定のIDのViewの有効/無効を切り替える
     *
     * @param isEnable 有効にするときtrue
     */
    @SuppressWarnings("deprecation")
    private void setViewEnableById(int viewId, boolean isEnable) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setEnabled(isEnable);
        }
    }

    /**
     * Basic auth is considered configured whenever the user name is non-empty; the password may be
     * empty.
     */
    private boolean isUseBasicAuth() {
        return !TextUtils.isEmpty(GameSetting.BASICAUTH_USERNAME);
    }

    /**
     * キーボード表示時はFooterを隠す
     */
    protected void hideLayoutFooter() {
        if (layoutFooter != null) {
            layoutFooter.setVisibility(View.GONE);
        }
    }

    /**
     * キーボードが閉じた時にFooterを表示
     */
    private void showLayoutFooter() {
        if (layoutFooter != null) {
            if (layoutFooter.getChildCount() == 0) {
                hideLayoutFooter();
            } else {
                layoutFooter.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Each of the R, G and B rows uses the same three weights, so every output channel gets the
     * same value and the image turns gray; the weights add up to 1.0 and the fifth column
     * subtracts 50 from each channel. White (255, 255, 255) therefore becomes (205, 205, 205), and
     * alpha is left unchanged.
     */
    private void setGrayScaleFilter() {
        // Creating color matrix for changing image saturation
        ColorMatrix matrix = new ColorMatrix(new float[]{
            .213f, .715f, .072f, 0, -50,
            .213f, .715f, .072f, 0, -50,
            .213f, .715f, .072f, 0, -50,
            0, 0, 0, 1, 0});
        grayScaleFilter = new ColorMatrixColorFilter(matrix);
    }


    /**
     * Storage goes to the app-private directory returned by getDir("localstorage"). With basic
     * auth configured, the credentials are registered both with the WebView and with the SDK (for
     * port 80). The app cache is capped at 1024 * 1024 * 8 = 8388608 bytes, and setInitialScale
     * takes a percentage, so 1 means 1 percent.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewInit() {

        // データベースの格納先のディレクトリを取得する。
        String databasePath = getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();

        //WebView上の詳細な設定
        WebSettings ws = webView.getSettings();

        if(isUseBasicAuth()) {
            webView.setHttpAuthUsernamePassword(GameSetting.GAME_DOMAIN, "*", GameSetting.BASICAUTH_USERNAME , GameSetting.BASICAUTH_PASS);
            Solvoria.oAuth().setBasicAuthorize(GameSetting.GAME_DOMAIN, 80, "*",GameSetting.BASICAUTH_USERNAME , GameSetting.BASICAUTH_PASS);
        }

        ws.setJavaScriptEnabled(true);
        ws.setPluginsEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        //DOMストレージを有効
        ws.setDomStorageEnabled(true);

        // データベースを使用可能
        ws.setDatabaseEnabled(true);

        // データベースの格納先を指定する
        ws.setDatabasePath(databasePath);

        //webApplicationCacheを有効化
        ws.setAppCacheEnabled(true);

        // WebApplicationCache用のMax容量
        ws.setAppCacheMaxSize(1024 * 1024 * 8);

        //User Agentの設定
        ws.setUserAgentString(userAgent);

        //FormDateの保存
        ws.setSaveFormData(true);

        //Password保存
        ws.setSavePassword(true);

        //initial Scale
        webView.setInitialScale(1);

        webView.setVerticalScrollbarOverlay(true);

        webView.setWebViewClient(createWebViewClient());

        //WebViewProgressBar実装
        initWebProgress();

        // When a back or forward animation is pending, the current page is saved into
        // currentWebImg before the new content draws. Any database quota request is answered with
        // 8 MiB, whatever size was estimated.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (webView.pushBack || webView.pushForward) {
                    setCurrentImg();
                }
                updateWebViewProgress(progress);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                                long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(8 * 1024 * 1024);
            }
        };
        webView.setWebChromeClient(webChromeClient);


        // Runs the slide animation once per navigation: the saved snapshot is brought to the front
        // and animated, forward winning if both flags are set, and both flags are then cleared so
        // later pictures do not animate again.
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (webView.pushBack || webView.pushForward) {
                    // 戻るアニメーション実装
                    currentWebImg.bringToFront();

                    WebViewAnimation anim = new WebViewAnimation(
                        (RelativeLayout) findViewById(R.id.contentRelativeLayout), R.id.webView1);
                    anim.startAnimation((webView.pushForward)
                            ? WebViewAnimation.AnimationType.ANIM_TRANSRATE_FOWARD
                            : WebViewAnimation.AnimationType.ANIM_TRANSRATE_BACK, currentWebImg);
                    webView.pushForward = false;
                    webView.pushBack = false;
                }
            }
        });
    }

    //=======================================================================
    // Web Progress Bar実装
    //=======================================================================
    private View progressBarView = null;
    /**
     * Replaced by the subclass height whenever the progress view is created.
     */
    private int progressBarHeight = 5;

    protected abstract boolean isWebProgressBarEnable();

    protected abstract int getWebProgressBarColor();

    protected abstract int getWebProgressBarHeight();

    /**
     * No bar is created when it is disabled, when the color is 0 or when the height is not
     * positive. The view is added to the header container with height 0 because
     * updateWebViewProgress positions and sizes it by hand with layout().
     */
    protected void initWebProgress() {
        if (!isWebProgressBarEnable()) {
            progressBarView = null;
        } else {
            int color = getWebProgressBarColor();
            int height = getWebProgressBarHeight();

            if ((color != 0) && (height > 0)) {
                progressBarView = new View(this);
                progressBarView.setVisibility(View.INVISIBLE);
                progressBarView.setBackgroundColor(color);
                progressBarHeight = height;
                //ヘッダLayoutに追加
                LinearLayout container = (LinearLayout) findViewById(R.id._headerLayoutContainer);
                container.addView(progressBarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            }
        }
    }

    /**
     * Width grows in proportion to progress: with an app width of 1080 and progress 45 it is 1080
     * / 100.0 * 45 = 486 px. At 100 the bar is hidden after 100 ms, and each report of 100 posts
     * its own hiding runnable.
     */
    private void updateWebViewProgress(int progress) {
        if (progressBarView != null) {
            int w = Util.getAppWidth(this);
            int width = (int) (w / 100.0f * progress);
            progressBarView.layout(0, 0, width, progressBarHeight);
            progressBarView.setVisibility(View.VISIBLE);

            if (progress >= 100) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBarView.setVisibility(View.INVISIBLE);
                    }
                }, 100);
            }
        }

    }
    //=======================================================

    // WebViewのイベントハンドラを生成
    private WebViewClient createWebViewClient() {

        return new WebViewClient() {

            // Steps in order: log cookie names, handle guest-play and login URLs, show the
            // progress bar, campaign tracking, boot-strap and tutorial hooks, then choose the BGM
            // for the new URL before calling afterOnPageStarted.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d("AHG@ debug MainActivity createWebViewClient() -> onPageStarted() : URL : " + url);

                String cookie = CookieManager.getInstance().getCookie(url);
                if (!TextUtils.isEmpty(cookie)) {
                    String[] cookies = cookie.split(";");
                    for (String c : cookies) {
                        LogUtil.d("AHG@ debug MainActivity createWebViewClient() :  onPageStarted() : cookie = " + c.split("=")[0]);
                    }
                }
                if (GameSetting.USE_GUEST_PLAY) {
                    if (url.equals(GuestPlay.getFinishUrl())) {
                        LogUtil.d("dev @debug finishUrl");
                    } else if (url.equals(GuestPlay.getGuestLoginUrl())) {
                        // With a stored guest id the guest is logged in; without one a new guest
                        // is registered. Either success loads the guest play page.
                        if(GuestPlay.hasActiveGuestId(MainActivity.this)) {
                            LogUtil.d("dev @debug hasActiveGuestId check");
                            GuestPlay.loginGuest(MainActivity.this, new GuestPlayInterface() {

                                @Override
                                public void onSuccess() {
                                    LogUtil.d("dev @debug loginGuest success");
                                    webView.loadUrl(GuestPlay.getGuestPlayUrl());
                                }

                                @Override
                                public void onFailure(int statusCode) {
                                    LogUtil.d("dev @debug loginGuest failure");
                                    // A 401 on guest login falls back to registering a new guest;
                                    // any other status only shows the error toast.
                                    if (statusCode == 401) {
                                        GuestPlay.registerGuest(MainActivity.this, new GuestPlayInterface()  {

                                            @Override
                                            public void onSuccess() {
                                                LogUtil.d("dev @debug registerGuest success");
                                                webView.loadUrl(GuestPlay.getGuestPlayUrl());
                                            }

                                            @Override
                                            public void onFailure(int statusCode) {
                                                LogUtil.d("dev @debug registerGuest failure " + statusCode);
                                                Toast.makeText(MainActivity.this, R.string.guestPlayError, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        Toast.makeText(MainActivity.this, R.string.guestPlayError, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        } else {

                            GuestPlay.registerGuest(MainActivity.this, new GuestPlayInterface()  {

                                @Override
                                public void onSuccess() {
                                    LogUtil.d("dev @debug registerGuest success");
                                    webView.loadUrl(GuestPlay.getGuestPlayUrl());
                                }

                                @Override
                                public void onFailure(int statusCode) {
                                    LogUtil.d("dev @debug registerGuest failure " + statusCode);
                                    Toast.makeText(MainActivity.this, R.string.guestPlayError, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else if (url.equals(GuestPlay.getLoginUrl())) {
                        showMelvozaEasyLogin();
                    } else if (url.equals("https://user.melvoza.jp/regist/registerIntro.do")) {
                        showMelvozaEasyLogin();
                    }

                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                //キャンペーンチェック
                int idx = getIndex(url, LIST_CAMP_TRACKING_URL);
                if (idx != -1) {
                    //キャンペーン計測
                    trackCamp(Integer.parseInt(LIST_CAMP_TRACKING_NUMBERS.get(idx)));
                }

                // ブートストラップURLアクセス時の処理
                if (!TextUtils.isEmpty(GameSetting.BOOT_STRAP_URL) && url.startsWith(URL_SCHEMA + GameSetting.GAME_DOMAIN + GameSetting.BOOT_STRAP_URL)) {
                    processInBootStrap();
                }

                // チュートリアル完了時アクセス処理
                if (!TextUtils.isEmpty(GameSetting.TUTORIAL_FINISH_URL) && url.startsWith(URL_SCHEMA + GameSetting.GAME_DOMAIN + GameSetting.TUTORIAL_FINISH_URL)) {
                    processInTutorialFinished();
                }

                if (!SoundEnableUtil.getSoundEnable(MainActivity.this, SoundEnableUtil.KEY_BGM)) {
                    afterOnPageStarted(view, url, favicon);
                } else {
                    //AGP仕様 BGM サウンド設定を有効にした場合のみ
                    if (bgmJsonMgr.getBgmEnable()) {
                        bgmController = BgmController.getInstance(getApplicationContext());

                        try {
                            // getIdFromUrl returns -1 when the URL has no BGM entry. The default
                            // id is used when take-over is off, or when it is on but nothing is
                            // playing (current id -1). With take-over on and track 3 playing, a
                            // URL without an entry leaves nextPlayId at -1 and that value is
                            // passed to start(). A JSON error skips start() but still reaches
                            // afterOnPageStarted.
                            int nextPlayId = bgmJsonMgr.getIdFromUrl(url);
                            if (nextPlayId == -1
                                && (!bgmJsonMgr.isBGMTakeOver()
                                || (bgmController.getCurrentBgmJsonId() == -1 && bgmJsonMgr.isBGMTakeOver())
                            )) {
                                //URLに対応するBGMがなく、引き継ぎ無効時 or 引き継ぎ有効時かつ現在BGMが鳴っていない場合はデフォルトのIDを取得。
                                nextPlayId = bgmJsonMgr.getDefaultId();
                            }

                            bgmController.start(nextPlayId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    afterOnPageStarted(view, url, favicon);
                }

            }


            // On a login page without a confirmed SDK login, the stored OAuth id is cleared and
            // either the guest menu or the SDK login is shown. Otherwise the blind view is lifted
            // for logged-in users, the session id is captured once, the scroll position is
            // restored, and purchase setup and the GC timer run. afterOnPageFinished runs in both
            // branches.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d("AHG@ debug MainActivity createWebViewClient() -> onPageFinished() : FINISH : URL : " + url + ", isRedirect : " + isRedirect(view));

                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) {
                    String[] cookies = cookie.split(";");
                    for (String c : cookies) {
                        LogUtil.d("AHG@ debug MainActivity createWebViewClient() :  onPageFinished() : cookie = " + c.split("=")[0]);
                    }
                }

                // ProgressBarを非表示
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                webView.requestFocus(View.FOCUS_DOWN);

                // ログインページ && SDKからのログインが成功していない場合
                if (isLoginPage(url) && !successSDKLogin) {
                    clearOAuthId();
                    if (GameSetting.USE_GUEST_PLAY) {
                        webView.loadUrl(GuestPlay.getGuestPlayMenuUrl());
                    } else {
                        showMelvozaEasyLogin();
                    }
                    afterOnPageFinished(view, url);
                } else {
                    // ログイン済みの場合はBlindViewを解除
                    if (MelvozaUserData.getInstance(getApplicationContext()).getIsLogin()) {
                        setBlindView(false);
                    }

                    // OAuthIdが未保存でゲームサイトの場合
                    if (!UserUtil.isHaveOAuthId(getApplicationContext()) && isGameSite(url)) {

                        String oAuthId = CookieUtil.getCookie(GameSetting.COOKIE_NAME_SESSION, getAuthUrl());
                        // Only "****" or "" is logged, so the session id never appears in the log.
                        LogUtil.d("AHG@ debug MainActivity createWebViewClient() : onPageFinished() : OAuthId: " + (TextUtils.isEmpty(oAuthId) ? "" : "****"));
                        saveOAuthData(oAuthId);

                        AGPWindowManager.initAgpWindow(MainActivity.this);

                    }

                    if(scrollY > 0 && !needsOpenWithBrowser(url) && !isBuyCoinUrl(url)) {
                        webView.scrollTo(0, scrollY);
                        scrollY = 0;
                    }
                    afterOnPageFinished(view, url);

                    // 課金
                    retryPurchaseProcess();

                    // GCコールバック等
                    resetGCHandler();
                }
            }

            // The rules are checked in order and the first match returns true: bridge URLs,
            // non-http schemes handed to other apps, blacklisted hosts opened in the browser (only
            // for a real tap), coin purchase and the redirect after login. Anything else returns
            // the subclass result.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.d("AHG@ debug MainActivity createWebViewClient() -> shouldOverrideUrlLoading() : URL : " + url);

                boolean subclassReturn = subclassShouldOverrideUrlLoading(view, url);

                // Javaのメソッドを呼び出す(jsInterface)
                // Only a page of the game site may call it.
                if (url.startsWith(JS_BRIDGE_STRING)) {
                    // A bridge URL is always consumed, but it is executed only when the page
                    // currently shown is on the game domain; for any other page it returns true
                    // without doing anything. JSON errors are caught here and only printed.
                    if (view.getUrl() != null && isGameDomainUrl(view.getUrl())) {
                        try {
                            nativeJsBridge(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                if (!isHttpScheme(url)) {
                    startOtherApp(url);
                    return true;
                }

                // isRedirect is true when the hit test finds nothing under a tap, so a blacklisted
                // host reached by redirect stays in the WebView and only a user tap opens the
                // browser.
                if (!isRedirect(view) && needsOpenWithBrowser(url)) {
                    LogUtil.d("AHG@ debug MainActivity createWebViewClient() : shouldOverrideUrlLoading() : Start Browser URL : " + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (isBuyCoinUrl(url)) {
                    // A coin purchase link is replaced by the BUY_COIN page instead of the
                    // requested URL.
                    webView.loadUrl(GameWebView.UrlType.BUY_COIN);
                    return true;
                }
                if (isRedirectUrlAfterLogin(url)) {
                    webView.loadUrl(getStartUrl());
                    return true;
                }
                return subclassReturn;
            }

            // Credentials go only to builds where basic auth is configured; any other auth
            // challenge is cancelled.
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                LogUtil.d("AHG@ debug MainActivity createWebViewClient() -> onReceivedHttpAuthRequest()");

                // Basic認証の設定が行われた場合のみ、認証情報を渡す。
                if (isUseBasicAuth()) {
                    handler.proceed(GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
                } else {
                    handler.cancel();
                }
            }


            // The resend message is always sent, so a page reload re-posts form data without
            // asking the user.
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                LogUtil.d("AHG@ debug MainActivity createWebViewClient() -> onFormResubmission()");

                // フォームの再送信を許可する
                resend.sendToTarget();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("AHG@ debug MainActivity createWebViewClient() -> onReceivedError()");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };
    }


    /**
     * Only acts when isHideWebviewLogin is true: true shows the blind view at once, and false
     * fades it out over 500 ms and then sets it to GONE. When isHideWebviewLogin is false, a
     * visible blind view is simply hidden.
     */
    private void setBlindView(boolean isSet) {
        final View blinderView = findViewById(R.id.blindView);
        if (blinderView != null && isHideWebviewLogin) {
            // ログイン状態になっていない場合はログイン処理実行中のviewを表示してタッチさせない
            if (isSet && blinderView.getVisibility() != View.VISIBLE) {
                blinderView.setVisibility(View.VISIBLE);
            }
            // フェードアウトアニメーション実行
            else if (!isSet && blinderView.getVisibility() == View.VISIBLE) {

                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { /* 何もしない */}

                    @Override
                    public void onAnimationEnd(Animation animation) { blinderView.setVisibility(View.GONE); }

                    @Override
                    public void onAnimationRepeat(Animation anim) { /* 何もしない */}
                });
                blinderView.startAnimation(anim);
            }
        } else if (!isHideWebviewLogin && blinderView.getVisibility() == View.VISIBLE) {
            blinderView.setVisibility(View.GONE);
        }
    }

    /**
     * webviewログイン後/ログアウト後に取得するURLのチェック
     */
    private boolean isRedirectUrlAfterLogin(String url) {
        if (url.startsWith(Config.REDIRECT_URL)) {
            return true;
        }
        return false;
    }

    /**
     * True when GAME_DOMAIN occurs anywhere in the URL text, not just in the host.
     */
    private boolean isGameSite(String url) {

        if (url.indexOf(GameSetting.GAME_DOMAIN) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    protected final void reloadWebView(){
        webView.reload();
    }

    /**
     * A URL starting with DEKA_BUY_COIN_URL counts only when it has no "code" parameter, so the
     * prefix followed by ?code=x returns false; any other URL counts when it contains
     * URL_BUY_COIN.
     */
    private boolean isBuyCoinUrl(String url) {
        if (url.startsWith(GamePlatformSetting.DEKA_BUY_COIN_URL)) {
            LogUtil.d("AHG@ debug MainActivity isBuyCoinUrl() : url.startsWith(GamePlatformSetting.DEKA_BUY_COIN_URL) : true url: " + url + " deka_buy..url: " + GamePlatformSetting.DEKA_BUY_COIN_URL);
            // codeパラメータがない場合のみコイン購入URLとみなす
            String productId = Util.getParamFromUrl(url, "code");
            if (TextUtils.isEmpty(productId)) {
                return true;
            } else {
                return false;
            }
        } else {
            LogUtil.d("AHG@ debug MainActivity isBuyCoinUrl() : url.indexOf(GamePlatformSetting.URL_BUY_COIN) >= 0 : " + (url.indexOf(GamePlatformSetting.URL_BUY_COIN) >= 0));
            if (url.indexOf(GamePlatformSetting.URL_BUY_COIN) >= 0) {
                return true;
            }
            return false;
        }
    }

    private boolean isEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        return false;
    }

    private void clearOAuthId() {
        saveOAuthData("");
    }

    /**
     * Reads the session cookie, but stores it only if an OAuth id is already saved; otherwise it
     * stores an empty id, in both cases through saveOAuthData.
     */
    private void refreshAccessToken() {
        String oAuthId = CookieUtil.getCookie(GameSetting.COOKIE_NAME_SESSION, getAuthUrl());
        LogUtil.d("AHG@ debug MainActivity refreshAccessToken() : oAuthId: " + (TextUtils.isEmpty(oAuthId) ? "" : "****"));

        if (!UserUtil.isHaveOAuthId(this)) {
            oAuthId = "";
        }

        saveOAuthData(oAuthId);
    }

    /**
     * The session API result is stored together with the given id. On failure the id is still
     * stored, with the values of a freshly built GetSessionApiResult for token, expiry and as id,
     * so a failed call leaves no earlier token in place.
     */
    private void saveOAuthData(String oAuthId) {
        LogUtil.d("AHG@ debug MainActivity saveOAuthData() OAuthID : " + (TextUtils.isEmpty(oAuthId) ? "" : "****"));

        final String fOAuthId = oAuthId;
        GameCommonApi.getSessionData(oAuthId, new GameCommonApi.GameCommonApiCallback() {
            @Override
            public void onSuccess(GetSessionApiResult result) {
                PreferenceUtil.setOAuthInfo(fOAuthId, result.getAccessToken(), result.getExpireDate(), result.getAsId(), MainActivity.this.getApplicationContext());
                LogUtil.d("AHG@ debug MainActivity saveOAuthData() GameCommonApi.getSessionData() : onSuccess() : OAuthID : " + (TextUtils.isEmpty(fOAuthId) ? "" : "****"));
            }

            @Override
            public void onFailure() {
                GetSessionApiResult result = new GetSessionApiResult();
                PreferenceUtil.setOAuthInfo(fOAuthId, result.getAccessToken(), result.getExpireDate(), result.getAsId(), MainActivity.this.getApplicationContext());
                LogUtil.d("AHG@ debug MainActivity saveOAuthData() GameCommonApi.getSessionData() : onFailure() : OAuthID : " + (TextUtils.isEmpty(fOAuthId) ? "" : "****"));
            }
        });
    }

    private void showLoginErr() {
        Toast.makeText(this, R.string.messageFailedGetToken, Toast.LENGTH_LONG).show();
    }

    /**
     * The retried flag is set as soon as an OAuth id exists, even if the setup API is then skipped
     * for lack of an access token, so a token that arrives later does not start another attempt in
     * this activity.
     */
    private void retryPurchaseProcess() {
        LogUtil.d("retryPurchaseProcess()");
        if ((!retriedPurchase) && (UserUtil.isHaveOAuthId(this))) {
            retriedPurchase = true;
            LogUtil.d("exec retryProcess");

            if (UserUtil.isHaveAccessToken(this)) {
                // AccessTokenがあればSetupAPIを呼び出す
                GamePurchase.callStartSetupApi(this);
            }
        }
    }

    private long getAccessTokenExpire() {
        return PreferenceUtil.getExpireDate(this);
    }

    protected abstract void restrictedList(List<String> restriction);

    protected abstract void restrictFailed(int statusCode);

    /**
     * Substring test against the combined menu-disable word list built in the static block.
     */
    private boolean isPageDisableMenu(String url) {

        return Util.isInclude(url, LIST_MENU_DISABLED_WORD);
    }

    protected final boolean isLoginPage(String url) {

        return Util.isInclude(url, LIST_LOGIN_DOMAIN);
    }

    private boolean isHttpScheme(String url) {

        if (url.startsWith("http:") || url.startsWith("https:")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing hit test result or a type of 0 or less is read as "not started by a tap".
     */
    private boolean isRedirect(WebView view) {
        return view.getHitTestResult() == null || view.getHitTestResult().getType() <= 0;
    }

    /**
     * Only the host is checked against the blacklist from NativeApi, so the path and query do not
     * matter.
     */
    protected final boolean needsOpenWithBrowser(String url) {
        String domain = Uri.parse(url).getHost();
        return Util.isInclude(domain, NativeApi.getBlackList());
    }

    /**
     * Called both from the boot-strap URL check in onPageStarted and from the "newRegist" result
     * point of the bridge; it sends the new-registration event to the notification API and to
     * analytics.
     */
    protected void processInBootStrap() {

        LogUtil.d("AHG@ debug MainActivity processInBootStrap() START.");

        // 新規登録
        GpNotiSendEvent.newRegist();

        // Ga:新規登録
        GoogleAnalyticsManager.gaTrackingNewRegist();
    }

    protected void processInTutorialFinished() {

        LogUtil.d("AHG@ debug MainActivity processInTutorialFinished() START.");
    }

    /**
     * Back closes an open side bar first; otherwise it goes back in WebView history, flagging the
     * slide animation when enabled, and with no history it asks whether to close the app. Handled
     * back keys return true and all other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isOpenSideBar && keyCode == KeyEvent.KEYCODE_BACK) {
            openSideBar(false, "");
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!webView.canGoBack()) {
                showCloseAlert();
            } else {
                // 戻るアニメーション実装
                if (enableBackKeyAnimation()) {
                    webView.pushBack = true;
                }
                webView.goBack();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    protected abstract boolean enableBackKeyAnimation();

    //アプリ終了時の警告ダイアログ
    public void showCloseAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertDialogCloseConfirmTitle);
        builder.setMessage(R.string.alertDialogCloseConfirmMessage);
        builder.setPositiveButton(R.string.alertDialogCloseConfirmButtonTextPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 「はい」押下時の終了処理
                finish();
            }
        });
        builder.setNegativeButton(R.string.alertDialogCloseConfirmButtonTextNegative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }


    //オプションメニュー
    public boolean onCreateOptionsMenu(Menu menu) {

        // The logout item is added only in debug builds, and onOptionsItemSelected checks the same
        // flag again.
        menu.add(Menu.NONE, MENU_ID_RULES, Menu.NONE, R.string.optionMenuRules);

        if (Config.IS_DEBUG) {
            // デバッグのみ 端末からログアウトできるようする
            menu.add(Menu.NONE, MENU_ID_LOGOUT, Menu.NONE, "ログアウト");
        }
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = true;
        switch (item.getItemId()) {

            // オプションメニュー : 遊び方 押下時
            case MENU_ID_RULES:
                // The rules page is handed to startOtherApp instead of being loaded in the game
                // WebView.
                startOtherApp(GamePlatformSetting.RULES_URL);
                break;
            case MENU_ID_LOGOUT:
                if (Config.IS_DEBUG) {
                    // デバッグのみ 端末からログアウトできるようする
                    UserUtil.logout(getApplicationContext(), getSupportFragmentManager(), new UserUtil.LogoutCallback() {

                        @Override
                        public void logoutSuccess() {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.forDebugLogoutSuccess),
                                    Toast.LENGTH_LONG).show();
                            // After a successful debug logout the activity finishes; a failure
                            // only shows a toast.
                            finish();
                        }

                        @Override
                        public void logoutFail(SolvoriaException e) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.forDebugLogoutFailure),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            default:
                isSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isSelected;

    }

    /**
     * Left empty and without a call to super, so activity results reach nothing in this class.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent dataIntent) {
    }

    /**
     * JavaScriptを実行する。
     *
     * @param function 実行するJavascriptの関数文字列
     */
    protected void executeJSFunction(String function) {
        if (!TextUtils.isEmpty(function)) {
            String loadUrl = "javascript:" + function + ";";
            LogUtil.d("AHG@ debug MainActivity executeJSFunction() CALL!! " + "URL : " + loadUrl);

            webView.loadUrl(loadUrl);
        }
    }

    /**
     * @param url JSからのネイティブ呼び出しURL
     * @throws JSONException
     */

    private void nativeJsBridge(String url) throws JSONException {
        LogUtil.d("AHG@ debug MainActivity nativeJsBridge() CALL!! URL : " + url);

        String decodedUrl = "";
        try {
            decodedUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            decodedUrl = "{'method':''}";
        }

        LogUtil.d("AHG@ debug MainActivity nativeJsBridge() Decode URL : " + decodedUrl);

        // replaceAll removes every occurrence of the bridge prefix, and what remains is parsed as
        // JSON.
        String jsonStr = decodedUrl.replaceAll(JS_BRIDGE_STRING, "");

        JSONObject object = new JSONObject(jsonStr);
        String method = object.getString("method");
        JSONObject params = object.getJSONObject("params");

        int callBackId = -1;
        // The check looks at the whole JSON text, so callbackId is read from params only when the
        // word occurs somewhere; otherwise -1 is sent back to the page.
        if (jsonStr.contains("callbackId")) {
            callBackId = params.getInt("callbackId");
        }
        if (method.equals("playSoundEffect")) {
            ///Play Sound Effect
            String seFileName = params.getString("seId");
            seMgr.playSe(seFileName);

        } else if (method.equals("fadeBackgroundMusic")) {
            ///Fade Background Music

            final String callback = String.format("javascript:nativeBridge.executeCallback(null,%d)", callBackId);

            if (SoundEnableUtil.getSoundEnable(this, SoundEnableUtil.KEY_BGM) && bgmController != null) {

                float toVolume = Float.parseFloat(params.getString("toVolume"));
                float time = Float.parseFloat(params.getString("fadeTime"));
                // Seconds to milliseconds: a fadeTime of 1.5 gives 1500.
                long duration = (long) (time * 1000);

                bgmController.fade(duration, toVolume, new BgmController.BGMCallback() {

                    @Override
                    public void onFinish(Object... obj) {
                        // フェード完了後にコールバックする
                        webView.loadUrl(callback);
                    }
                });

            } else {
                webView.loadUrl(callback);
            }

        } else if (method.equals("playBackgroundMusic")) {
            ///Play Background Music
            final String soundFileName = params.getString("bgmId");

            bgmController = BgmController.getInstance(getApplicationContext());
            bgmController.start(soundFileName);

        } else if (method.equals("stopBackgroundMusic")) {
            ///Stop Background Music

            bgmController = BgmController.getInstance(getApplicationContext());
            bgmController.stop();

        } else if (method.equals("switchUnitSoundState") && params.has("state")) {
            ///SE on off

            boolean enable = params.getBoolean("state");
            switchBgmSeEnable(enable);
            String callback = String.format("javascript:nativeBridge.executeCallback({status:'success'},%d)", callBackId);
            webView.loadUrl(callback);

        } else if (method.equals("setLocalNotification")) {
            ///Make Local Notifications

            int messageId = params.getInt("messageId");
            String message = params.getString("message");
            long notificationTime = params.getLong("notificationTime");
            String soundId = params.getString("soundId");
            LocalNotificationManager.setLocalNotification(messageId, message, notificationTime, soundId, this);

        } else if (method.equals("cancelLocalNotification")) {
            //Cancel Local Notifications

            int messageId = params.getInt("messageId");
            LocalNotificationManager.cancelLocalNotification(messageId, this);

        } else if (method.equals("sendResultPoint")) { // 計測タグ送信
            String resultPoint = params.getString("resultPoint");

            if ("newRegist".equals(resultPoint)) {
                // 新規登録
                processInBootStrap();

            } else if ("tutorialFinish".equals(resultPoint)) {
                // チュートリアル完了
                processInTutorialFinished();

            } else {
                LogUtil.w("AHG@ debug MainActivity nativeJsBridge() : sendResultPoint() : resultPoint isn't Defined!! ");

            }
        } else {
            // Unknown methods still answer the page, with status 'unsupported', so a waiting
            // callback is resolved.
            String callback = String.format("javascript:nativeBridge.executeCallback({status:'unsupported'},%d)", callBackId);
            webView.loadUrl(callback);
            LogUtil.w("AHG@ debug MainActivity nativeJsBridge() : Method isn't Defined!! JSON String = " + jsonStr);

        }
    }

    /**
     * Turning the drawing cache off and on forces a fresh capture. The bitmap is copied because
     * destroyDrawingCache releases the cached one, and when no cache is available the previous
     * snapshot stays in place.
     */
    private void setCurrentImg() {
        webView.setDrawingCacheEnabled(false);
        webView.setDrawingCacheEnabled(true);
        try {
            if (webView.getDrawingCache() == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Bitmap currentWebBitmap = Bitmap.createBitmap(webView.getDrawingCache());
        currentWebImg.setImageBitmap(currentWebBitmap);
        webView.destroyDrawingCache();
    }


    /**
     * Saves the setting, keeps the side bar switch in step with it and then starts or stops the
     * BGM.
     */
    protected void switchBgmSeEnable(boolean isEnable) {
        // BGMのオンオフ処理
        LogUtil.d("AHG@ debug MainActivity setBgmSeSwitch() : enable : " + isEnable);

        // サウンド設定を保存
        SoundEnableUtil.setSoundEnable(getApplicationContext(), isEnable, SoundEnableUtil.KEY_BGM);

        // スイッチの同期
        if (sideBar != null) {
            sideBar.findViewById(R.id.sidebarBgmSwitch).setSelected(isEnable);
        }

        if (isEnable) {
            enableBGM();
        } else {
            disableBGM();
        }
    }

    /**
     * With BGM disabled in the JSON settings, any playing track is stopped. Otherwise the id for
     * the current page URL is started, with no default fallback as in onPageStarted; a JSON error
     * stops playback.
     */
    public final void enableBGM() {

        //BGM設定値がオフの場合はbgmを再生しない
        if (!bgmJsonMgr.getBgmEnable()) {
            if (bgmController != null) {
                bgmController.stop();
            }
        } else {
            bgmController = BgmController.getInstance(getApplicationContext());
            try {
                int bgmJsonId = bgmJsonMgr.getIdFromUrl(webView.getUrl());

                bgmController.start(bgmJsonId);

            } catch (JSONException e) {
                // エラー時は停止させる
                bgmController.stop();
                e.printStackTrace();

            }
        }
    }

    /**
     * Stops and drops the controller only when BGM is enabled in the JSON settings; with the
     * controller null, onPause and onStop skip it until something fetches it again.
     */
    public final void disableBGM() {

        //BGM設定値を確認してから停止する
        if (bgmJsonMgr.getBgmEnable() && bgmController != null) {
            bgmController.stop();
            bgmController = null;
        }
    }

    /*
     * サイドバーの開閉
     */
    protected final void openSideBar(boolean isOpen, String selectUrl) {
        // Ignored without a side bar, when the bar is already in the requested state, or while an
        // animation runs. With a width of 600, opening places the bar at -600..0, slides it +600
        // and at the end moves its layout to 0..600; closing reverses this and hides it. The mask
        // fades over the same 400 ms, and a selected URL loads only after the animation ends.
        if(sideBar != null && isOpen != this.isOpenSideBar && !sideBarAnimating) {
            LogUtil.d("AHG@ debug MainActivity openSideBar() sidebar: " + (isOpen ? "OPEN" : "CLOSE"));

            this.isOpenSideBar = isOpen;
            sideBarAnimating = true;

            final ScrollView scrollView = (ScrollView) findViewById(R.id.sideBarScrollView);
            final View maskView = findViewById(R.id.maskView);

            final boolean open = isOpen;
            final String url = selectUrl;
            TranslateAnimation anim = null;
            AlphaAnimation maskAnim = null;

            // サイドバーを開く。
            if(open) {
                scrollView.layout(-scrollView.getWidth(), scrollView.getTop(), 0, scrollView.getBottom());
                scrollView.setVisibility(View.VISIBLE);
                anim = new TranslateAnimation(0.0f, scrollView.getWidth(), 0.0f, 0.0f);
                maskAnim = new AlphaAnimation(0.0f, 1.0f);
            }
            // サイドバーを閉じる。
            else {
                anim = new TranslateAnimation(0.0f, -scrollView.getWidth(), 0.0f, 0.0f);
                maskAnim = new AlphaAnimation(1.0f, 0.0f);
            }
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    if(open) {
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

                    // サイドバーを開く。
                    if(open) {
                        scrollView.layout(0, scrollView.getTop(), scrollView.getWidth(), scrollView.getBottom());
                    }
                    // サイドバーを閉じる。
                    else {
                        scrollView.layout(-scrollView.getWidth(), scrollView.getTop(), 0, scrollView.getBottom());
                        scrollView.setVisibility(View.INVISIBLE);
                    }

                    // Clearing the fill-after animation stops its offset from being added on top
                    // of the new layout position.
                    scrollView.setAnimation(null);
                    isOpenSideBar = open;

                    // サイドバーのメニューで選択されたURLが設定されている場合は、そのURLにアクセスする。
                    if(StringUtil.isNotBlank(url)) {
                        webView.loadUrl(url);
                    }

                    if(open) {
                        finishOpenSideBar();
                    } else {
                        finishCloseSideBar();
                    }


                    sideBarAnimating = false;
                }

            });

            anim.setDuration(ANIM_DURATION_MILLS);
            anim.setFillAfter(true);
            maskAnim.setDuration(ANIM_DURATION_MILLS);
            maskAnim.setFillAfter(true);
            scrollView.startAnimation(anim);
            maskView.startAnimation(maskAnim);
        }
    }

    /**
     * Shared by both the bar and the mask animation; sideBarAnimating blocks new open or close
     * requests until onAnimationEnd resets it.
     */
    private final long ANIM_DURATION_MILLS = 400;
    private boolean sideBarAnimating = false;

    /**
     * Returns the index of the first element found as a substring of str, or -1; an empty element
     * matches every string.
     */
    private int getIndex(String str, List<String> list){
        for(int i=0;i<list.size();i++){
            String elm = list.get(i);
            if(str.indexOf(elm) != -1){
                return i;
            }
        }
        return -1;
    }

    /**
     * The exact inverse of isGameDomainUrl, so non-http(s) schemes and URLs without a host count
     * as external too.
     */
    protected boolean isExternalDomain(String url) {
        boolean isExternal = false;
        // The URL's own host (and port), not text anywhere in it, must be the game domain.
        if (!isGameDomainUrl(url)) {
            isExternal = true;
        }
        return isExternal;
    }

    /*
	** キャンペーン計測
	*/

    protected void trackCamp(int campaignValue) { /* ゲーム毎にオーバーライド */ }

    /**
     * With a controller the volume is applied to it directly; otherwise it is stored in
     * BgmVolumeManager for later playback.
     */
    public void setBgmVolume(float volume){
        if(bgmController != null){
            bgmController.setBgmVolume(volume);
        } else {
            BgmVolumeManager.getInstance().setVolume(volume);
        }
    }

    //------------------------------------------------------------------
    // サイドバー関連メソッド
    //------------------------------------------------------------------
    /**
     * サイドバーが開き始めた際に呼び出されるメソッド。
     */
    protected void beginOpenSideBar() { /* ゲーム毎にオーバーライド */}
    /**
     * サイドバーが閉じ始めた際に呼び出されるメソッド。
     */
    protected void beginCloseSideBar() { /* ゲーム毎にオーバーライド */}
    /**
     * サイドバーが開いた際に呼び出されるメソッド。
     */
    protected void finishOpenSideBar() { /* ゲーム毎にオーバーライド */}
    /**
     * サイドバーが閉じた際に呼び出されるメソッド。
     */
    protected void finishCloseSideBar() { /* ゲーム毎にオーバーライド */}

    /**
     * Resumes BGM once the user unlocks the screen, covering the case where onResume ran behind
     * the lock screen.
     */
    private class AppResumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("AHG@ debug MainActivity AppResumeReceiver onReceive() CALLED!!");
            resumeBgm();
        }
    }

    /**
     * サイドバーのViewを取得する。
     * @return サイドバーのView
     */
    protected abstract View getSideBarView();


}
