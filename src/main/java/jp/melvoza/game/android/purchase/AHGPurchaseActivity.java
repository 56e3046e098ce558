/*
 * Hosts the purchase flow on screen. On create it registers itself with AHGPurchaseLogic and shows
 * a centered progress spinner. Every activity result is forwarded to AHGPurchase, and on destroy
 * the activity unregisters and marks the async work as ended. Results that arrive after the facade
 * was destroyed are reported as failures instead.
 */
package jp.melvoza.game.android.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.exception.UninitializedException;
import jp.melvoza.game.android.purchase.log.Logger;
import jp.melvoza.game.android.purchase.res.RString;

public class AHGPurchaseActivity extends FragmentActivity {
    /** TAG */
    private static final String TAG = AHGPurchaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate() => START");
        super.onCreate(savedInstanceState);

        // Registers this activity with AHGPurchaseLogic; onDestroy removes it again with
        // clearInternalActivity.
        AHGPurchaseLogic.setInternalActivity(this);

        // 中央にプログレスバーを表示する
        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        pb.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        pb.setVisibility(View.VISIBLE);

        // No setContentView is called, so the spinner goes straight into the window's content
        // frame, and the FrameLayout.LayoutParams with CENTER gravity place it in the middle.
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        vg.addView(pb);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart() => START");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume() => START");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ") => START");
        
        // Purchase インスタンス破棄後の返り値について
        if (AHGPurchase.isCreated()) {
            // isCreated does not check auth info, and handleActivityResult uses getInstance(null),
            // so a missing auth info or test key throws UninitializedException from here,
            // uncaught. A false return means the logic did not handle the request, and the result
            // goes to the superclass.
            if (!AHGPurchase.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Logger.d(TAG, "onActivityResult handled by IABUtil.");
            }
        } else {
            // With the facade gone there is no callback to pass, so null is given, and the failure
            // carries a message built from RString.errorOtherRetry.
            AHGPurchaseLogic.notifyCallbackFailure(null, new AHGPurchaseException(StatusCode.API_UNINITIALIZED_ERROR,
                "Purchase instance is destroyed in the method of PurchaseActivity.", AHGPurchaseLogic.messageFormat(
                    RString.errorOtherRetry(), new Object[]{"Purchase instance is destroyed."})));
            Logger.e(TAG, "Purchase instance is destroyed in the method of PurchaseActivity.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause() => START");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy() => START");
        
        try {
            // Cleared first, so the activity is unregistered even when the next line throws.
            AHGPurchaseLogic.clearInternalActivity();
            // getInstance(null) throws UninitializedException when the facade is not created or
            // not initialized; that case is only logged as a warning.
            AHGPurchase.getInstance(null).getLogic().flagEndAsync();
        } catch (UninitializedException e) {
            Logger.w(TAG, e.getMessage());
        }
    }
}
