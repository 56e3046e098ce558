/*
 * Stand-in for the Google Play in-app billing helper (no Play billing service here). It answers
 * as an unpaid store: setup succeeds, inventory queries succeed with nothing owned and with the
 * details of the SKUs asked about that its catalog (StoreCatalog) lists, a purchase ends in a
 * failure result and a consume fails. Results arrive later on the
 * main looper, and one asynchronous operation runs at a time, as with the real helper.
 * inventory(), purchase() and consume() hold the store's answers.
 */
package jp.melvoza.game.android.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";

    public IabHelper(Context ctx) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public boolean isSetup() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory(moreSkus));
            }
        });
    }

    public void launchPurchaseFlow(final Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        flagStartAsync("launchPurchaseFlow");
        post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                final Purchase purchase = purchase(act, sku, extraData);
                listener.onIabPurchaseFinished(purchase != null
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                                "Billing service unavailable (stand-in store, nothing is sold)"), purchase);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        flagStartAsync("consume");
        post(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase)
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
                }
                flagEndAsync();
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /** No purchase screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        flagEndAsync();
        handler.removeCallbacksAndMessages(null);
    }

    /** The owned purchases (none in this store) and the catalog's details of moreSkus. */
    protected Inventory inventory(List<String> moreSkus) {
        Inventory inventory = new Inventory();
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                SkuDetails details = StoreCatalog.details(sku);
                if (details != null) {
                    inventory.addSkuDetails(details);
                }
            }
        }
        return inventory;
    }

    /** The purchase of sku carrying developerPayload, or null when the store refuses: always here. */
    protected Purchase purchase(Activity act, String sku, String developerPayload) {
        return null;
    }

    /** Whether the store consumed the purchase: never here, as nothing is owned. */
    protected boolean consume(Purchase purchase) {
        return false;
    }

    private void flagStartAsync(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
        if (debugLog) {
            Log.d(TAG, "Starting async operation: " + operation);
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
