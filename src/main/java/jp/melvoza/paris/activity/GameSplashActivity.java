/*
 * Splash screen that asks its base splash class to open the browser on first boot and names
 * StartPageActivity as the next screen through getNextActivity. It also sends analytics conversion
 * and session events through FoxAnalyticsManager. During creation it pulls an invitation code from
 * a VIEW intent's data URI and stores it through InvitedReceiver.
 */
package jp.melvoza.paris.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.melvoza.game.android.ahg.activity.AHGSplashActivity;
import jp.melvoza.game.android.ahg.base.analytics.FoxAnalyticsManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.paris.receiver.InvitedReceiver;

public class GameSplashActivity extends AHGSplashActivity {

    private static final String TAG = GameSplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "PARIS@ SplashActivity -> onCreate()");
        // The flag is set before super.onCreate, so it is already in place while the base class
        // creates itself.
        super.setBrowserStartOnFirstBoot(true);

        super.onCreate(savedInstanceState);

        FoxAnalyticsManager.foxSendConversion(this);
        saveInvitedCode();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "PARIS@ SplashActivity -> onResume()");
        super.onResume();

        // These run on every resume, not only on creation, so each return to the splash reports
        // again.
        FoxAnalyticsManager.foxSendReengagementConversion(this);
        FoxAnalyticsManager.foxSendStartSession(this);
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        return StartPageActivity.class;
    }

    /**
     * Each of the three guards logs and returns without calling setCode, so any code stored
     * earlier stays as it was.
     */
    private void saveInvitedCode() {
        Intent intent = getIntent();
        if (intent == null) {
            LogUtil.d(TAG, "PARIS@ saveInvitedCode intent is null");
            return;
        }
        String action = intent.getAction();
        // Comparing from the constant's side also handles a null action, which is logged and
        // rejected like any other non-VIEW action.
        if (Intent.ACTION_VIEW.equals(action) == false) {
            LogUtil.d(TAG, "PARIS@ saveInvitedCode action " + action);
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            LogUtil.d(TAG, "PARIS@ saveInvitedCode url is null");
            return;
        }
        // getQueryParameter gives null when the URI has no code parameter, and that null is passed
        // to setCode as it is.
        InvitedReceiver.setCode(getApplication(), uri.getQueryParameter("code"));
    }
}
