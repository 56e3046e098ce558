/*
 * The default splash screen. It initialises the notification API before the base class's onCreate
 * runs. Once the API is initialised, it checks the GCM registration id, and for a logged-in user
 * it registers the parrot user id and runs first-boot processing. It adds no splash tasks and
 * hands over to AHGMainActivity.
 */
package jp.melvoza.game.android.ahg.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.melvoza.game.android.ahg.base.activity.AbstractSplashActivity;
import jp.melvoza.game.android.ahg.base.executor.SplashTaskExecutor;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.ahg.notification.AHGGpNotiApi;

/**
 * ゲームアプリで用いるデフォルトのスプラッシュ画面Activity。<br>
 */
public class AHGSplashActivity extends AbstractSplashActivity {

    private static final String TAG = AHGSplashActivity.class.getSimpleName();

    private Runnable checkUserTokenTask = new Runnable() {

        final SplashTaskExecutor executor = SplashTaskExecutor.getInstance();


        @Override
        public void run() {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "-> onCreate()");

        // 未初期化なら通知APIを初期化する
        if (! AHGGpNotiApi.isAHGInitialized()) {
            // Initialised before super.onCreate, so the notification API is set up before the base
            // splash logic runs.
            AHGGpNotiApi.initialize(getApplicationContext());
        }


        super.onCreate(savedInstanceState);

        // Checked again because initialisation may not have completed; if it hasn't, registration
        // and first-boot processing are skipped.
        if (AHGGpNotiApi.isAHGInitialized()) {
            // GCM登録IDを確認する
            checkGCMRegistrationId();
            // ログイン済みならParrotUserIdを通知ユーザとして登録する
            if (AHGUserData.isAlreadyLogin(getApplicationContext())) {
                // The notification user is the parrotUserId of the stored Parrot user, registered
                // only when logged in.
                AHGGpNotiApi.registerGpNotiUser(AHGUserData.getAHGParrotUser(getApplicationContext()).parrotUserId);

                // 初回起動時の処理
                AHGGpNotiApi.firstBootProcess();
            }
        }
    }

    @Override
    protected List<Runnable> getSplashTask() {
        return new ArrayList<>();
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
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "-> onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "-> onDestroy()");
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        // The activity opened after the splash.
        return AHGMainActivity.class;
    }

}
