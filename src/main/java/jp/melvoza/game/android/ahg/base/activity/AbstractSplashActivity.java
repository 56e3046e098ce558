/*
 * Runs the splash screen: onCreate waits up to 15 seconds for a background function-restriction
 * request, then queues a 300 ms display task, any subclass tasks and an update check on the shared
 * SplashTaskExecutor. Tasks report success or failure to that executor, and the callback given to
 * runTasks leads to splashTaskExecutorOnSuccess, which after an optional delay opens the next
 * activity, or to splashTaskExecutorOnFailure, which shows an error toast and finishes.
 * isShutdownWithNoMessage, set on the update and null-result paths, makes either outcome only end
 * the activity. A held first boot queues just the display task and finishes on onStop instead of
 * navigating.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.analytics.FoxAnalyticsManager;
import jp.melvoza.game.android.ahg.base.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.base.api.CheckUpdateResult;
import jp.melvoza.game.android.ahg.base.api.NativeApi;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.data.UserData;
import jp.melvoza.game.android.ahg.base.executor.SplashTaskExecutor;
import jp.melvoza.game.android.ahg.base.executor.SynchronizedAsyncRunnableExecutor;
import jp.melvoza.game.android.ahg.base.notification.GCMIntentService;
import jp.melvoza.game.android.ahg.base.notification.GpNotiApi;
import jp.melvoza.game.android.ahg.base.notification.GpNotiSendEvent;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * スプラッシュ画面実装クラス。
 * <p/>
 * <br/>
 * <p/>
 * スプラッシュ画面の後続画面は{@link #getNextActivity()}で取得したActivityとなる。
 * <p/>
 * <br/>
 * <p/>
 * <div>
 * スプラッシュ画面は主に以下の処理順序で表示を行う。
 * <ol>
 * <li>アプリの機能制限チェックを行う。</li>
 * <li>アプリのアップデートバージョンチェックを行う。</li>
 * </ol>
 * </div>
 */
public abstract class AbstractSplashActivity extends BaseActivity {

    /**
     * ログ出力用TAG。
     */
    private static final String TAG = AbstractSplashActivity.class.getSimpleName();

    /**
     * スプラッシュ時間（ミリ秒）。
     */
    private static final long SPLASH_DELAY_MILLS = 300;

    /**
     * {@link SynchronizedAsyncRunnableExecutor} のSingleton保持変数。
     */
    protected static SplashTaskExecutor executor = SplashTaskExecutor.getInstance();

    /**
     * スプラッシュ時間を保持し、Executorのカウント値をデクリメントするTask。
     */
    private static Runnable displaySplashTask = new Runnable() {

        // Sleeps SPLASH_DELAY_MILLS (300 ms) on the thread the executor runs it on, then reports
        // success; onCreate queues it first, so it is part of every startup.
        @Override
        public void run() {
            LogUtil.d(TAG, "displaySplashTask START");

            try {
                Thread.sleep(SPLASH_DELAY_MILLS);
            } catch (InterruptedException e) {

                // An interrupted sleep is reported as a failure rather than a success.
                LogUtil.e(TAG, "displaySplashTask countDownWithFail()");
                e.printStackTrace();

                executor.countDownWithFail();
                return;
            }

            LogUtil.d(TAG, "displaySplashTask countDownWithSuccess()");

            executor.countDownWithSuccess();
        }
    };
    /**
     * 初回起動時に、Browserの起動を止めるフラグ。
     */
    private boolean isBrowserStartOnFirstBoot = false;
    /**
     * 初回起動時にBrowser起動が止まっている状態により、Browserの起動の準備状態フラグ。
     */
    private boolean isWaitingMeasurementStart = false;

    /**
     * 強制アップデート、もしくは任意アップデート処理でダイアログの実行後にアプリを終了させるフラグ。
     * A null version check result sets it too, having shown its own message and finished, so a
     * failure shows no second message.
     */
    private boolean isShutdownWithNoMessage = false;
    /**
     * ネイティブアプリの機能制限処理の制御用カウントダウンLatch.
     */
    private CountDownLatch restrictLatch = null;
    /**
     * 機能制限処理を行うTask.
     */
    private Runnable checkRestrictTask = new Runnable() {
        // Runs on the thread started in onCreate; both callbacks count down restrictLatch, and if
        // neither runs, onCreate waits the full 15-second timeout.
        @Override
        public void run() {

            LogUtil.d(TAG, "checkRestrictTask START");

            final PackageInfo pi = BaseConfig.getPackageInfo(AbstractSplashActivity.this);
            // Uses the installed package name and version name from BaseConfig; the answer arrives
            // through one of the two callbacks below.
            NativeApi.checkFunctionRestrictionSync(pi.packageName, pi.versionName, getApplicationContext(),
                    new NativeApi.FunctionRestrictionCallback() {
                        /**
                         * APIを正常に呼び出すことができた場合、コールされる。
                         *
                         * @param restrictions 制限された機能一覧を格納したリスト。
                         */
                        @Override
                        public void restrictedListCb(List<String> restrictions) {

                            LogUtil.d(TAG, "checkRestrictTask restrictedListCb() countDownWithSuccess()");

                            if (restrictions == null || restrictions.size() == 0) {
                                LogUtil.d(TAG, "checkRestrictTask() : restrictions is Empty.");
                            } else {
                                // Only the "measurement" entry is acted on: it disables Fox
                                // analytics and clears isBrowserStartOnFirstBoot, so a first boot
                                // takes the normal path if this arrives before onCreate's wait
                                // ends. The list is logged only in debug builds and only when it
                                // holds that entry.
                                if (restrictions.contains("measurement")) {
                                    restrictMeasurement(true);
                                    isBrowserStartOnFirstBoot = false;
                                    if (BaseConfig.isDebug()) {
                                        for (String restrictName : restrictions) {
                                            LogUtil.d(TAG, "checkRestrictTask() : restrictName=" + restrictName);
                                        }
                                    }
                                }
                            }
                            // Counting down after the flag change lets onCreate, once released
                            // from await, see the updated isBrowserStartOnFirstBoot.
                            restrictLatch.countDown();
                        }

                        /**
                         * APIの呼び出しにおいてエラーとなった場合、コールされる。<br />
                         * ※この場合、従前通りの動作とする。（決め打ち対応）
                         *
                         * @param statusCode エラーコード
                         */
                        @Override
                        public void restrictFailedCb(int statusCode) {
                            LogUtil.d(TAG, "checkRestrictTask : restrictFailedCb() statusCode=" + statusCode);
                            // On an API error nothing is restricted, and startup goes on as if the
                            // list were empty.
                            restrictLatch.countDown();
                        }
                    });
        }
    };
    /**
     * 端末のアプリケーションアップデートチェックを行うTask。
     */
    private Runnable checkUpdateTask = new Runnable() {

        // Queued last by setRunnableTaskInExecutor and not queued on a held first boot; on the
        // dialog paths it reports only when the dialog's DismissCallback fires.
        @Override
        public void run() {
            LogUtil.d(TAG, "checkUpdateTask START");

            PackageInfo pi = BaseConfig.getPackageInfo(AbstractSplashActivity.this);

            NativeApi.checkUpdate(pi.packageName, pi.versionName, getApplicationContext(),
                    new NativeApi.NativeApiCallback() {

                        @Override
                        public void onSuccess(Object obj) {

                            final CheckUpdateResult checkUpdateResult = (CheckUpdateResult) obj;

                            // A null result shows its own toast and finishes;
                            // isShutdownWithNoMessage is set before the failure is reported, so
                            // splashTaskExecutorOnFailure does not add a second toast.
                            if (checkUpdateResult == null) {

                                LogUtil.d(TAG, "checkUpdateTask countDownWithFail() checkUpdateResult is NULL");
                                Toast.makeText(getApplicationContext(), R.string.messageFailedCheckVersion,
                                        Toast.LENGTH_LONG).show();
                                finish();
                                isShutdownWithNoMessage = true;
                                executor.countDownWithFail();
                                return;
                            }

                            if (checkUpdateResult.isForceUpdate()) {

                                LogUtil.d(TAG, "checkUpdateTask checkUpdateResult.isForceUpdate() is true");
                                // The forced dialog can only be left through its update button,
                                // which opens the update URL, calls this callback with false and
                                // then finishes the activity; the flag marks the run as ending
                                // without a message.
                                showForceUpdateDialog(checkUpdateResult.getUpdateUrl(), new DismissCallback() {

                                    @Override
                                    public void dismiss(boolean isContinue) {
                                        LogUtil.d(TAG,
                                                "checkUpdateTask countDownWithSuccess() checkUpdateResult.isForceUpdate() dismiss()");
                                        executor.countDownWithSuccess();
                                        isShutdownWithNoMessage = true;
                                    }
                                });
                            } else if (checkUpdateResult.isShowUpdateAlert()) {

                                LogUtil.d(TAG, "checkUpdateTask checkUpdateResult.isShowUpdateAlert() is true");
                                showOptionUpdateDialog(checkUpdateResult.getUpdateUrl(), new DismissCallback() {
                                    @Override
                                    public void dismiss(boolean isContinue) {
                                        LogUtil.d(TAG,
                                                "checkUpdateTask countDownWithSuccess() checkUpdateResult.isShowUpdateAlert() dismiss()");
                                        executor.countDownWithSuccess();
                                        // isContinue is false when the user chose to update, which
                                        // ends the run quietly. It is true when the dialog was
                                        // skipped or declined, which lets startup continue.
                                        isShutdownWithNoMessage = !isContinue;
                                    }
                                });
                            } else {

                                // No update needed: the stored dialog count becomes
                                // Integer.MAX_VALUE, so when an optional update appears later, its
                                // dialog is shown on the first run.
                                setNewestVersionApp();
                                LogUtil.d(TAG, "checkUpdateTask is Already Updated. countDownWithSuccess()");
                                executor.countDownWithSuccess();
                            }
                        }

                        @Override
                        public void onFail(int statusCode) {

                            LogUtil.d(TAG, "checkUpdateTask : NativeApi.checkUpdate() : onFail()");

                            // A failed request reports failure with the flag untouched; if the
                            // executor then reports failure, the generic error toast is shown.
                            executor.countDownWithFail();
                        }
                    });
        }
    };

    /**
     * 初回起動時の処理状態指定。
     *
     * @param isNoProcess 初回起動処理を中断する場合はtrueを指定しそれ以外はfalseを指定する。
     */
    protected void setBrowserStartOnFirstBoot(boolean isNoProcess) {
        // onCreate reads this flag when choosing which tasks to queue, so subclasses must set it
        // before super.onCreate runs; a "measurement" restriction can still clear it.
        isBrowserStartOnFirstBoot = isNoProcess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "-> onCreate()");

        setContentView(R.layout.splash);

        // Read before splashHandlerRun resets it, so the first-boot event is tracked on each
        // launch until a run reaches splashHandlerRun.
        if (PreferenceUtil.getIsFirstBoot(this)) {
            GoogleAnalyticsManager.gaTrackingFirstBoot();
        }

        /* 機能制限処理のカウントダウンLatchの初期化 */
        restrictLatch = new CountDownLatch(1);

        /* 機能制限リクエストを送信する */
        new Thread(checkRestrictTask).start();

        // Blocks onCreate on the main thread for up to 15000 ms while checkRestrictTask runs; the
        // await result is not checked, so a timeout continues as if no restriction arrived.
        try {
            LogUtil.d(TAG, "onCreate() restrictLatch.await() START");
            restrictLatch.await(15000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "onCreate() restrictLatch.await() is Interrupted!!!!!");
        }
        // A null static executor is replaced with the singleton before use; displaySplashTask is
        // then queued first on every path.
        if (executor == null) {
            LogUtil.e(TAG, "onCreate() SplashTaskExecutor is Null. Why?");
            executor = SplashTaskExecutor.getInstance();
        }

        /* スプラッシュの表示時間を表すタスクを追加 */
        executor.addRunnable(displaySplashTask);

        /* 初回起動時において * スプラッシュタスクを実行しない設定の場合 */
        if (isBrowserStartOnFirstBoot && PreferenceUtil.getIsFirstBoot(this)) {
            // Held first boot: only displaySplashTask is queued, so neither subclass tasks nor the
            // update check run, and splashHandlerRun later waits instead of navigating.
            LogUtil.d(TAG, "onCreate() : FirstBoot startup. isNoProcessOnFirstBoot=" + isBrowserStartOnFirstBoot);
        } else {
            LogUtil.d(TAG, "onCreate() : Normally startup. isNoProcessOnFirstBoot=" + isBrowserStartOnFirstBoot);
            /* スプラッシュタスクについてのExecutorへの追加 (共通処理) */
            setRunnableTaskInExecutor();
        }

        // アプリの読み込み完了時のコールバックを登録
        executor.runTasks(new SynchronizedAsyncRunnableExecutor.FinishedCallback() {

            // Registered with runTasks after all tasks are queued; the outcome is handled by the
            // overridable splashTaskExecutorOnSuccess and splashTaskExecutorOnFailure.
            @Override
            public void onSuccess() {
                LogUtil.d(TAG, "onCreate() SplashTaskExecutor.FinishedCallback() onSuccess!!");
                splashTaskExecutorOnSuccess();
            }

            @Override
            public void onFailure() {
                LogUtil.d(TAG, "onCreate() SplashTaskExecutor.FinishedCallback() onFailure!!");

                splashTaskExecutorOnFailure();
            }

        });

		/* ブラックリストの取得 */
        final PackageInfo pi = BaseConfig.getPackageInfo(AbstractSplashActivity.this);
        // Requested in parallel with the splash tasks; its result is only logged here and does not
        // affect the success or failure of startup.
        NativeApi.getBlackList(pi.packageName, this, new NativeApi.NativeApiCallback() {

            @Override
            public void onSuccess(Object obj) {
                LogUtil.d(TAG, "NativeApi.getBlackList(): SUCCESS: " + NativeApi.getBlackList());
            }

            @Override
            public void onFail(int statusCode) {
                LogUtil.d(TAG, "NativeApi.getBlackList(): FAIL: REASON: " + statusCode);
            }
        });
    }

    /**
     * Adds subclass tasks from getSplashTask in list order, then checkUpdateTask last; a null or
     * empty list adds nothing.
     */
    private void setRunnableTaskInExecutor() {
        if (executor == null) {
            executor = SplashTaskExecutor.getInstance();
        }
		/* 取得したいTaskが存在する場合、Executorへ設定 */
        List<Runnable> runnableList = getSplashTask();
        LogUtil.d(TAG, "setRunnableTaskInExecutor(): getSplashTask() : " + runnableList);

        if (runnableList != null && runnableList.size() > 0) {
            LogUtil.d(TAG, "setRunnableTaskInExecutor(): getSplashTask() : " + runnableList.size());
            for (Runnable runnable : runnableList) {
                executor.addRunnable(runnable);
            }
        }

        /* アプリのアップデートバージョンのチェックをExecuterへセット */
        executor.addRunnable(checkUpdateTask);
    }

    /**
     * SplashTaskExecutorの処理成功時のイベント。
     */
    protected void splashTaskExecutorOnSuccess() {

        // Set by the update paths; the activity ends here without a next activity or a message.
        if (isShutdownWithNoMessage) {
            finish();
            return;
        }

        /**
         * 待機時間を取得する。
         */
        long delayMillis = processBeforeSplashHandler();
        // A positive value from processBeforeSplashHandler posts SplashHandler after that many
        // milliseconds on a Handler for the current thread's looper; zero or a negative value runs
        // it at once.
        if (delayMillis > 0) {
            Handler handler = new Handler();
            /* 待機してSplashActivityの遷移先処理(子クラスごとで実装)へ進む。 */
            handler.postDelayed(new SplashHandler(), delayMillis);
        } else {
            /* 即時SplashActivityの遷移先処理(子クラスごとで実装)へ進む。 */
            new SplashHandler().run();
        }

    }

    /**
     * SplashActivityの遷移先処理(子クラスごとで実装)へ進む処理。
     */
    protected void splashHandlerRun() {
        LogUtil.d(TAG, "splashHandlerRun() START");

        // On a held first boot the activity stays on screen and onStop finishes it; the first-boot
        // flag is cleared afterwards on both paths, so the next launch is normal.
        if (isBrowserStartOnFirstBoot && PreferenceUtil.getIsFirstBoot(this)) {
            isWaitingMeasurementStart = true;
        } else {
            goNextActivity();
            finish();
        }
        PreferenceUtil.setIsFirstBoot(false, this);
    }

    /**
     * SplashTaskExecutorの処理失敗時のイベント。
     */
    protected void splashTaskExecutorOnFailure() {
        // The flag means a message was already shown or an update was chosen, so nothing more is
        // done.
        if (isShutdownWithNoMessage) {
            return;
        }
        shutdownAppWithReason();
    }

    /**
     * アプリの終了を行う。
     */
    private void shutdownAppWithReason() {
        Toast.makeText(getApplicationContext(), R.string.messageFailedOtherError, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * SplashActivityの遷移先処理前に実施したい事を記述する {@link #getSplashTask()}の実行完了後に行う処理。
     * <p/>
     * <br/>
     * <p/>
     * {@link #getSplashTask()}の実行完了後に行う処理となる。
     *
     * @return 処理の待ち時間(ミリ秒)を返却する。 <br/>
     * <p/>
     * 待ち時間を設定する場合は0より大きい値を戻り値とすること。<br/>
     * 待ち時間なしの場合は0を戻り値とし、{@link #getSplashTask()}が実行された後SplashActivityの遷移先処理（のコード）に進む。
     */
    protected long processBeforeSplashHandler() {
        // The default of zero moves to the next activity as soon as the tasks succeed; subclasses
        // return a positive delay in milliseconds.
        return 0;
    }

    /**
     * 計測系の制限・開始
     *
     * @param isRestrict (true: 制限, false: 開始)
     */
    private void restrictMeasurement(boolean isRestrict) {
        // 各分析系処理状態の設定
        FoxAnalyticsManager.disableFoxAnalyticsFunction(isRestrict);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "-> onResume()");
    }     

    @Override
    protected void onStart() {
        super.onStart();

        LogUtil.d(TAG, "-> onStart()");

        GoogleAnalyticsManager.reportActivityStart(this);
        GoogleAnalyticsManager.setScreenName(AbstractSplashActivity.class.getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "-> onStop()");

        GoogleAnalyticsManager.reportActivityStop(this);
        GoogleAnalyticsManager.setScreenName(null);

        // Set only on a held first boot; leaving the screen then finishes the splash, and the flag
        // is cleared so this fires once.
        if (isWaitingMeasurementStart) {
            LogUtil.d(TAG, "onStop() : isWaitingMeasurementStart is true, SplashActivity.this.finish()!! ");
            isWaitingMeasurementStart = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables of the splash image view and any children; cleanupView ignores a
        // missing view.
        cleanupView(findViewById(R.id.imageView1));

        LogUtil.d(TAG, "-> onDestroy()");
    }

    /**
     * GCMフレームワーク用ユーザ情報のセットアップ処理。
     *
     * @param userData フレームワークに設定するUserInfo。
     */
    private void setupGpNoti(UserData userData) {
        String id = GpNotiApi.getInstance().getUserPreference("asUserId");
        // The stored "asUserId" preference decides first versus later setup: an empty value sets
        // the user id and first tags, otherwise the tags are updated and a last-login event is
        // sent.
        if ("".equals(id)) {
            // 初回のみtagをセット
            GpNotiApi.getInstance().setUserId(userData.getId());
            GpNotiApi.getInstance().delaySetFirstTag(userData.getId(), userData.getBirthday(), userData.getGender(), userData.getLocale());
        } else {
            // 2回目以降はtagを更新し、ログインイベントを送信
            GpNotiApi.getInstance().setUserTag(userData.getId(), userData.getBirthday(), userData.getGender(), userData.getLocale());
            GpNotiSendEvent.lastLogin(this);
        }
    }

    /**
     * スプラッシュ画面からの遷移先Activityを取得する。
     *
     * @return スプラッシュ画面からの遷移先Activity
     */
    protected Class<? extends Activity> getNextActivity() {
        return AbstractMainActivity.class;
    }

    /**
     * 動画パスの取得。
     *
     * @return パスを格納したString
     */
    protected String getMoviePath() {
        return "";
    }

    /***
     * SplashActivityの遷移処理。
     * {@link #getNextActivity()}で取得したActivityに遷移する。
     */
    protected void goNextActivity() {
        // getIdentifier returns 0 when no anim resource with that name exists in this package.
        int inAnimId = getResources().getIdentifier("splash_anim_in", "anim", getPackageName());
        int outAnimId = getResources().getIdentifier("splash_anim_out", "anim", getPackageName());
        // とにかく明示的指定
        final Intent i = new Intent(getApplication(), getNextActivity());
        // スタックに前のActivityを残さない
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Push通知
        String url = GCMIntentService.getUrlExtra(getIntent());
        // A push URL carried by the launching intent is forwarded to the next activity.
        if (StringUtils.isNotEmpty(url)) {
            GCMIntentService.putUrlExtra(url, i);
        }
        // 遷移
        startActivity(i);
        // The default transition is turned off first; the custom pair is applied only when both
        // resources were found.
        overridePendingTransition(0, 0);
        if (inAnimId != 0 && outAnimId != 0) {
            overridePendingTransition(inAnimId, outAnimId);
        }
    }


    /**
     * スプラッシュ表示時に非同期で実行するスプラッシュ処理タスク。
     *
     * @return {@link Runnable}を実装したタスクリストを返却する。
     */
    protected abstract List<Runnable> getSplashTask();

    /**
     * SplashのHandler.
     */
    protected class SplashHandler implements Runnable {
        @Override
        public void run() {
            // Reads the first-boot flag only for logging; the decision is made in
            // splashHandlerRun, which subclasses may override.
            LogUtil.d(TAG, "SplashHandler run() : getIsFirstBoot = " + PreferenceUtil.getIsFirstBoot(AbstractSplashActivity.this));
            /* 処理本体はSplashActivityクラスの子クラスによってそれぞれ異なる */
            splashHandlerRun();
        }
    }
}
