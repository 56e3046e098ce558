/*
 * Runs in-app coin purchases by pairing a purchase server API (PurchaseApi) with Google Play
 * billing through IabHelper, and reports outcomes to a Callback and, when an output message
 * exists, to a dialog. Public entry methods usually bring up AHGPurchaseActivity, then chain
 * asynchronous steps. Server calls deliver response arrays to AHGPurchaseListener instances, and
 * Google calls go through executeIabHelperWithSetup, which lazily creates and sets up the one
 * helper before dispatching. A purchase runs a limit check, a security key request with a local
 * duplicate check, the Google purchase flow with that key as payload, a server grant, a Google
 * consume and a detail lookup. The host activity, internal activity and test signature are static
 * and shared by all instances, while the helper is per instance and its async flag blocks
 * overlapping calls.
 */
package jp.melvoza.game.android.purchase;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.purchase.AHGPurchase.AHGPurchaseListener;
import jp.melvoza.game.android.purchase.AHGPurchase.Callback;
import jp.melvoza.game.android.purchase.api.PurchaseApi;
import jp.melvoza.game.android.purchase.api.PurchaseApiRequest;
import jp.melvoza.game.android.purchase.api.PurchaseApiResponse;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseExceptionModel;
import jp.melvoza.game.android.purchase.exception.UninitializedException;
import jp.melvoza.game.android.purchase.log.Logger;
import jp.melvoza.game.android.purchase.payload.PayloadDao;
import jp.melvoza.game.android.purchase.res.RString;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.BalanceDeka;
import jp.melvoza.game.android.purchase.result.Campaign;
import jp.melvoza.game.android.purchase.result.Exchange;
import jp.melvoza.game.android.purchase.result.Product;
import jp.melvoza.game.android.purchase.result.ProductInfo;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.game.android.purchase.util.IabHelper;
import jp.melvoza.game.android.purchase.util.IabResult;
import jp.melvoza.game.android.purchase.util.Inventory;
import jp.melvoza.game.android.purchase.util.Purchase;
import jp.melvoza.game.android.purchase.util.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private engine behind AHGPurchase; its static notify helpers are also called from
 * outside instance methods, so they touch only static state.
 */
class AHGPurchaseLogic {

    /**
     * Used as the log tag and as the tag passed to UninitializedException when no activity is
     * registered.
     */
    public static final String TAG = AHGPurchaseLogic.class.getSimpleName();
    /**
     * Sent instead of the caller's product id whenever PurchaseApi.isProduction() is false;
     * purchaseLimitProcess makes that swap for the whole purchase chain.
     */
    private static final String TEST_PRODUCT_ID = "android.test.purchased"; // for SANDBOX Purchase

    /**
     * Static, so each new instance's constructor replaces it for every instance; destroy sets it
     * to null, after which getContext throws and helper calls report a context error.
     */
    private static WeakReference<FragmentActivity> mActivity;
    /**
     * Activity handed to launchPurchaseFlow; every success or failure notification finishes it and
     * drops the reference through clearInternalActivity.
     */
    private static WeakReference<FragmentActivity> mInternalActivity;
    /**
     * Created on first need in executeIabHelperWithSetup and dropped in destroy; its
     * async-in-progress flag is what checkInProgress tests to reject overlapping calls.
     */
    private IabHelper mHelper;

    /**
     * Sent as the in-app data signature in grant requests outside production, in place of the
     * signature Google returns with each purchase.
     */
    private static String mInappDataSignatureForTEST = null;

    /**
     * Because mActivity is static, the newest instance's activity becomes the context for all
     * instances.
     */
    AHGPurchaseLogic(WeakReference<FragmentActivity> activity) {
        mActivity = activity;
    }

    /**
     * Order matters: initPayload only deletes stored payloads while mActivity is still set, so it
     * runs before mActivity is cleared at the end.
     */
    void destroy() {
        Logger.d(TAG, "Destroy.");
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
                Logger.e(TAG, "Dispose failured.", e);
            } finally {
                // Nulled even when dispose throws, so the next helper call builds and sets up a
                // fresh helper instead of reusing a broken one.
                mHelper = null;
            }
        }

        initPayload();

        mInappDataSignatureForTEST = null;

        clearInternalActivity();

        mActivity = null;
    }

    /**
     * Passes no listener, so after setup executeIabHelper falls through to its last branch and
     * reports success with a null value.
     */
    void setup(final Callback<Void> callback) {
        setupIabHelper(callback);
    }

    /**
     * Forwards the purchase screen's result so the helper can invoke the pending
     * OnIabPurchaseFinishedListener; mHelper must already exist, as it does after a purchase flow
     * started.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    static String getRsaPublicKeyForTEST() {
        return mInappDataSignatureForTEST;
    }

    static void setRsaPublicKeyForTEST(String rsaPublicKey) {
        mInappDataSignatureForTEST = rsaPublicKey;
    }

    /**
     * Any previously registered internal activity is finished first, so at most one is tracked.
     */
    static void setInternalActivity(FragmentActivity activity) {
        clearInternalActivity();
        mInternalActivity = new WeakReference<>(activity);
    }

    /**
     * Finishes the tracked activity if it is still alive, then forgets it; called at the start of
     * every success and failure notification.
     */
    static void clearInternalActivity() {
        if (mInternalActivity != null && mInternalActivity.get() != null) {
            mInternalActivity.get().finish();
        }
        mInternalActivity = null;
    }

    /**
     * duplication API call is not allowed. this notifies a failure to the callback.
     *
     * @param callback
     *            Required
     * @return true ok. not in progress.
     */
    boolean checkInProgress(Callback callback) {
        // A null helper means no Google operation can be running, so the call is allowed; a busy
        // helper yields API_IN_PROGRESS_ERROR and false.
        if (mHelper != null && mHelper.isAsyncInProgress()) {
            final AHGPurchaseException exception =
                    new AHGPurchaseException(
                            StatusCode.API_IN_PROGRESS_ERROR,
                            "AHGPurchase is running the other API.",
                            null);
            notifyCallbackFailure(callback, exception);
            return false;
        }

        return true;
    }

    /**
     * Stage one asks the server for its product list; stage two checks those ids against Google
     * Play and keeps matching products.
     */
    void getProductList(final Callback<ProductInfo> callback) {
        if (checkInProgress(callback)) {
            startPurchaseActivity();
            productListFromNativeApi(callback);
        }
    }

    /**
     * The nested getProductList runs checkInProgress and startPurchaseActivity again;
     * FLAG_ACTIVITY_SINGLE_TOP keeps the second start from stacking a new activity when one is
     * already on top.
     */
    void getPurchaseInfo(final Callback<Map<String, PurchaseInfo>> callback) {
        if (checkInProgress(callback)) {
            startPurchaseActivity();
            getProductList(new Callback<ProductInfo>() {
                @Override
                public void onSuccess(ProductInfo info) {
                    final Product[] products = info.getProducts();

                    // An empty server-and-Google match leaves nothing to describe, so the caller
                    // gets API_NOT_FOUND_PRODUCTLIST_ERROR instead of an empty map.
                    if (products == null || products.length == 0) {
                        notifyCallbackFailure(
                                callback,
                                new AHGPurchaseException(
                                        StatusCode.API_NOT_FOUND_PRODUCTLIST_ERROR, "Product List is Not Found.", null));
                        return;
                    }

                    // Collects each product's Google purchase from the inventory so purchaseInfo
                    // can look up SkuDetails by its sku.
                    final List<Purchase> purchases = new ArrayList<>();
                    for (final Product product : products) {
                        purchases.add(product.getPurchase());
                    }
                    purchaseInfo(purchases, callback);
                }

                @Override
                public void onFailure(AHGPurchaseException exception) {
                    // Rewraps the inner failure with a null output message, so only the inner
                    // failure's dialog is shown, not a second one.
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(
                                    StatusCode.API_NOT_FOUND_PRODUCTLIST_ERROR, exception.getMessage(), null));
                }
            });
        }
    }

    /**
     * Entry point of the full purchase chain: limit check, security key, Google purchase flow,
     * grant and consume.
     */
    void startPurchaseProcess(String productId, Callback<Map<String, PurchaseInfo>> callback) {
        if (checkInProgress(callback)) {
            startPurchaseActivity();
            purchaseLimitProcess(productId, callback);
        }
    }

    /**
     * Server-only query; it does not consult checkInProgress and never touches the helper.
     */
    void getBalance(final Callback<Balance> callback) {
        startPurchaseActivity();
        balance(callback);
    }

    void getDekaBalance(final Callback<BalanceDeka> callback) {
        startPurchaseActivity();
        balanceDeka(callback);
    }

    /**
     * Requests a security key for the product and passes it to isOverlapPayload, which stores a
     * new key; a non-success HTTP status becomes a mapped failure.
     */
    void getSecurity(final String productId, final Callback<BalanceDeka> callback) {
        startPurchaseActivity();

        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();
        purchaseApiRequest.setProductId(productId);

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                // Single-request APIs deliver a one-element array, so only index 0 is read.
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                    // isOverlapPayload returns true when the key is empty, already stored or could
                    // not be stored, and false after storing a new one.
                    if (isOverlapPayload(result.getSecurityKey(), callback)) {
                        Logger.d(TAG, result.toString());
                    }
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().securityKey(purchaseApiRequest, purchaseListener);
    }

    /**
     * Asks the server's purchaseLimit endpoint about the product; a non-success status is mapped
     * to a failure by getExceptionModelFromApiResponse.
     */
    void checkLimit(final String productId, final Callback<BalanceDeka> callback) {
        startPurchaseActivity();

        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();
        purchaseApiRequest.setProductId(productId);

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                    Logger.d(TAG, result.toString());
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().purchaseLimit(purchaseApiRequest, purchaseListener);
    }

    /**
     * The amount travels as a string in the request; the reply's paid and earned amounts become
     * the Exchange result.
     */
    void exchangeDekaCoin(final String amount, final Callback<Exchange> callback) {
        startPurchaseActivity();
        exchangeCoin(amount, callback);
    }

    /**
     * With silently true no activity is started, and later failures carry no output message, so no
     * dialog appears.
     */
    void getUnConsumeList(final Callback<Map<String, Purchase>> callback, final boolean silently) {

        if (checkInProgress(callback)) {
            if (!silently) {
                startPurchaseActivity();
            }
            unConsumePurchaseList(callback, silently);
        }
    }

    /**
     * Re-grants and consumes purchases Google still lists as owned; silently suppresses the
     * activity and the failure dialogs, as in getUnConsumeList.
     */
    void retryPurchase(final Callback<Map<String, PurchaseInfo>> callback, final boolean silently) {
        if (checkInProgress(callback)) {
            if (!silently) {
                startPurchaseActivity();
            }
            retryQueryInventory(callback, silently);
        }
    }

    /**
     * Sends the birthday string to the server, which echoes the registered value back to the
     * callback on success.
     */
    void registerBirthday(final String birthday, final Callback<String> callback) {
        if (checkInProgress(callback)) {
            startPurchaseActivity();
            birthday(birthday, callback);
        }
    }

    /**
     * Throws when no activity was ever registered or after destroy; a reference cleared by the
     * garbage collector still yields null here.
     */
    private static FragmentActivity getContext() {
        if (mActivity == null) {
            throw new UninitializedException(TAG, "Activity is dead.");
        }

        return mActivity.get();
    }

    /**
     * Null when nothing is registered or the activity was collected; this value goes to
     * launchPurchaseFlow as-is.
     */
    private static FragmentActivity getInternalContext() {
        return mInternalActivity == null ? null : mInternalActivity.get();
    }

    /**
     * Single-top means repeated calls reuse an AHGPurchaseActivity already at the top of the stack
     * instead of opening another.
     */
    private void startPurchaseActivity() {
        final FragmentActivity activity = getContext();
        final Intent i = new Intent(activity, AHGPurchaseActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);
    }

    /**
     * Every server call builds a new request from AHGPurchase's current auth info, so later auth
     * changes apply to the next call.
     */
    private PurchaseApiRequest getPurchaseApiRequest() {
        return new PurchaseApiRequest(AHGPurchase.getAuthInfo());
    }

    /**
     * A new PurchaseApi per call; no client state is kept between requests here.
     */
    private PurchaseApi purchaseApi() throws UninitializedException {
        return new PurchaseApi();
    }

    /**
     * Marks the asynchronous operation of the helper as finished.
     */
    void flagEndAsync() {
        if (mHelper != null) {
            mHelper.flagEndAsync();
        }
    }

    // ------------ internal use ------------
    /**
     * synchronized.
     *
     * @param payload
     *            input developer payload string.
     * @param callback
     *            if contextError, receive on the AHGPurchaseException.
     * @return false no overlap payload.
     */
    private synchronized boolean isOverlapPayload(String payload, Callback callback) {

        // No activity means no database context; the context error goes to the callback and true
        // stops the caller's flow.
        if (mActivity == null) {
            notifyContextError(callback);
            return true;
        }

        // An empty key counts as overlapping, so a purchase can never start with a blank payload.
        if (TextUtils.isEmpty(payload)) {
            Logger.e(TAG, "Payload is Empty");
            return true;
        }

        // Payload records live in a store reached through the application context, so they survive
        // activity restarts until initPayload clears them.
        final PayloadDao dao = new PayloadDao(getContext().getApplicationContext());

        try {

            if (Logger.isDebug()) {
                //
                // debug
                //
                final Map<Long, String> payloadMap = dao.selectAll();
                for (final Map.Entry<Long, String> entry : payloadMap.entrySet()) {
                    Logger.d(TAG, "Saved payload: ID=" + entry.getKey()
                            + ", PAYLOAD=" + entry.getValue());
                }
            }

            // A key seen before is refused; reusing it would let one server key back two Google
            // purchases.
            if (dao.isExistPayload(payload)) {
                Logger.d(TAG, "Payload already Exist");
                //
                //  overlap. ignore payload data.
                //  do not use again.
                //
                return true;
            }

            //
            // save payload.
            //
            dao.insertPayload(payload);

        } catch (Exception e) {
            // Any storage error also returns true, since a key that was not recorded can't be
            // checked for reuse later.
            Logger.e(TAG, "Save payload error occurred, payload: " + payload, e);
            //
            // can`t save payload.
            //  we have to stop purchase flow.
            //
            return true;
        }

        // Only reached after a new key was stored, the sole case where the purchase may continue.
        return false;
    }

    /**
     * Deletes every stored payload; runs when a helper is created and on destroy, and does nothing
     * once mActivity is null.
     */
    private synchronized void initPayload() {
        if (mActivity != null) {
            try {
                final PayloadDao dao = new PayloadDao(getContext().getApplicationContext());
                dao.deleteAll();
            } catch (Exception e) {
                Logger.e(TAG, "Payload record can't delete all." , e);
            }
        }
    }

    /**
     * Empty parameter and no listeners: only helper creation and setup happen, then a null
     * success.
     */
    private void setupIabHelper(Callback callback) {
        final IabParameter param = new IabParameter();
        executeIabHelperWithSetup(callback, null, null, null, param);
    }

    /**
     * Queries the Google inventory first; the listener then fetches the server product list and
     * matches owned purchases against it.
     */
    private void unConsumePurchaseList(Callback<Map<String, Purchase>> callback, boolean silently) {
        final IabParameter param = new IabParameter();
        final IabHelper.QueryInventoryFinishedListener listener = new UnConsumeListInventoryFinishedListener(callback, silently);
        executeIabHelperWithSetup(callback, listener, null, null, param);
    }

    /**
     * Same inventory-then-server order as unConsumePurchaseList, but the listener goes on to grant
     * and consume what it finds.
     */
    private void retryQueryInventory(Callback<Map<String, PurchaseInfo>> callback, boolean silently) {
        final IabParameter param = new IabParameter();
        final IabHelper.QueryInventoryFinishedListener listener = new RetryQueryInventoryFinishedListener(callback, silently);
        executeIabHelperWithSetup(callback, listener, null, null, param);
    }

    /**
     * 購入済み商品の付加情報取得
     * - 各Purchaseのプロダクトidに対応したSkuDetailsからPurchaseInfoを作る
     */
    private void purchaseInfo(final List<Purchase> purchaseList,
                              final Callback<Map<String, PurchaseInfo>> callback) {

        // A null list is an internal error; an empty list still queries Google and ends with an
        // empty map.
        if (purchaseList == null) {
            notifyCallbackFailure(callback,
                    new AHGPurchaseException(StatusCode.API_INTERNAL_ERROR, "Purchase List that got args is null.", null));
            return;
        }

        final IabHelper.QueryInventoryFinishedListener listener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Requires both a successful result and an inventory; either missing becomes
                // API_GOOGLE_RESULT_ERROR with a retry dialog.
                if (result.isSuccess() && inventory != null) {
                    final Map<String, PurchaseInfo> purchaseInfoMap = new HashMap<>();
                    for (final Purchase purchase : purchaseList) {
                        PurchaseInfo purchaseInfo;
                        final String productId = purchase.getSku();
                        // Products Google has no details for still get an entry, an empty
                        // PurchaseInfo, so every purchased sku appears in the map.
                        if (inventory.hasSkuDetails(productId)) {
                            final SkuDetails skuDetails = inventory.getSkuDetails(productId);
                            // Order and item type come from the purchase; sku, type, numeric
                            // price, title and description come from Google's SkuDetails.
                            purchaseInfo = new PurchaseInfo(
                                    purchase.getItemType(),
                                    purchase.getOrderId(),
                                    skuDetails.getSku(),
                                    skuDetails.getType(),
                                    getPriceFromSkuDetail(skuDetails),
                                    skuDetails.getTitle(),
                                    skuDetails.getDescription(),
                                    null);
                            Logger.d(TAG, "purchaseInfo() OK : " + purchaseInfo);
                        } else {
                            purchaseInfo = new PurchaseInfo();
                            Logger.d(TAG, "purchaseInfo() NG : " + purchaseInfo);
                        }

                        // Keyed by sku, so two purchases of the same sku leave only the last one's
                        // info.
                        purchaseInfoMap.put(productId, purchaseInfo);
                    }
                    notifyCallbackSuccess(callback, purchaseInfoMap, null);

                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(
                                    StatusCode.API_GOOGLE_RESULT_ERROR,
                                    result.getMessage(),
                                    messageFormat(
                                            RString.errorOtherRetry(),
                                            new Object[] {"Inventory of Querying Result is Null"})));
                }
            }
        };

        // Google is asked for details only on the skus of the given purchases.
        final List<String> productIdList = new ArrayList<>();
        for (Purchase purchase : purchaseList) {
            productIdList.add(purchase.getSku());
        }

        // Arguments are purchase list, activity, product ids and payload; an inventory query needs
        // only the ids.
        final IabParameter param = new IabParameter(null, null, productIdList, null);

        executeIabHelperWithSetup(callback, listener, null, null, param);
    }

    /**
     * 第1段階 プロダクトリストをAPIから取得する。
     */
    private void productListFromNativeApi(final Callback<ProductInfo> callback) {

        // Only a successful server reply moves on to the Google stage; any other status is mapped
        // and fails the callback.
        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                    productListFromGoogle(result, callback);
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().productList(getPurchaseApiRequest(), purchaseListener);
    }

    /**
     * 第２段階 GooglePlayからプロダクトの詳細を取得する。
     */
    private void productListFromGoogle(final PurchaseApiResponse response, final Callback<ProductInfo> callback) {

        //
        // execute Google API
        //
        final IabHelper.QueryInventoryFinishedListener listener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query or a missing inventory fails the whole list rather than returning
                // a partial one.
                if (result.isSuccess() && inventory != null) {
                    //
                    // parse Products from products
                    //
                    final List<Product> productList = new ArrayList<>();
                    // Keeps a server product only when Google knows the id and the prices agree as
                    // strings; for example, server price 1200 and Google price "1,200" give "1200"
                    // on both sides and the product is kept.
                    for (final PurchaseApiResponse.ProductList elm : response.getProductLists()) {
                        final String productId = elm.getProductId();
                        if (inventory.hasSkuDetails(productId)
                                && (elm.getPriceJPY().toString().equals(getPriceFromSkuDetail(inventory.getSkuDetails(productId))))) {
                            // The purchase taken from the inventory is null for products not
                            // currently owned.
                            productList.add(new Product(
                                    elm.getProductId(),
                                    elm.getPaidAmount(),
                                    elm.getEarnedAmount(),
                                    elm.getPriceJPY(),
                                    inventory.getPurchase(productId)));
                        }
                    }

                    // Campaign data comes from the server reply, not from Google.
                    final ProductInfo productInfo = new ProductInfo(
                            productList.toArray(new Product[productList.size()]),
                            new Campaign(response.getCampaignInfo())
                    );
                    notifyCallbackSuccess(callback, productInfo, null);
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(
                                    StatusCode.API_GOOGLE_RESULT_ERROR,
                                    result.getMessage(),
                                    messageFormat(
                                            RString.errorOtherRetry(),
                                            new Object[] {result.getMessage()})));
                }
            }
        };

        // The query covers every id the server listed, including ones the filter later drops.
        final List<String> productList = new ArrayList<>();
        for (final PurchaseApiResponse.ProductList product : response.getProductLists()) {
            productList.add(product.getProductId());
        }

        final IabParameter param = new IabParameter(null, null, productList, null);

        executeIabHelperWithSetup(callback, listener, null, null, param);
    }

    /**
     * Success builds Balance from the account's purchased and earned balances.
     */
    private void balance(final Callback<Balance> callback) {
        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                    final Balance balance = new Balance(
                            result.getAccountInfo().getPurchasedBalance(),
                            result.getAccountInfo().getEarnedBalance());
                    notifyCallbackSuccess(callback, balance, null);
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().accountInfo(purchaseApiRequest, purchaseListener);
    }

    /**
     * Success copies total, purchased, earned and bonus balances and the closed and disabled flags
     * into BalanceDeka.
     */
    private void balanceDeka(final Callback<BalanceDeka> callback) {
        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                    final BalanceDeka balance = new BalanceDeka(
                            result.getAccountInfo().getBalance(),
                            result.getAccountInfo().getPurchasedBalance(),
                            result.getAccountInfo().getEarnedBalance(),
                            result.getAccountInfo().getBonusBalance(),
                            result.getAccountInfo().isClosed(),
                            result.getAccountInfo().isDisabled());
                    notifyCallbackSuccess(callback, balance, null);
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().dekaAccountInfo(purchaseApiRequest, purchaseListener);
    }

    /**
     * The exchange request carries only the amount besides auth info; the reply's account info
     * supplies the paid and earned amounts.
     */
    private void exchangeCoin(final String amount, final Callback<Exchange> callback) {

        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();
        purchaseApiRequest.setAmount(amount);

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                    final Exchange exchange = new Exchange(
                            result.getAccountInfo().getPaidAmount(),
                            result.getAccountInfo().getEarnedAmount());
                    notifyCallbackSuccess(callback, exchange, null);
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().exchangeCoin(purchaseApiRequest, purchaseListener);
    }

    /**
     * The id chosen here, real or test, is the one later used for the security key and the Google
     * purchase flow.
     */
    private void purchaseLimitProcess(final String productId, final Callback<Map<String, PurchaseInfo>> callback) {

        //
        // Production or Test 本番かテストの状態でproductIdを変更する
        // SANDBOXモードで有効なproductIdに置き換えているので注意
        //
        final String purchaseProductId = PurchaseApi.isProduction() ? productId : TEST_PRODUCT_ID;

        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();
        purchaseApiRequest.setProductId(purchaseProductId);

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {

                    // The server's verdict string chooses the next step; only "OK" continues to
                    // the security key step.
                    switch (result.getAccountInfo().getCheckResult()) {
                        case "OK":
                            //
                            // check ok. next process.
                            //
                            securityKeyProcess(purchaseProductId, callback);
                            break;
                        case "NG":
                            // The log text is the limit pattern run through knownErrorMessage, and
                            // the dialog is the same pattern formatted with "NG".
                            notifyCallbackFailure(
                                    callback,
                                    new AHGPurchaseException(new AHGPurchaseExceptionModel(
                                            StatusCode.API_BAD_REQUEST_LIMIT_AMOUNT_ERROR,
                                            knownErrorMessage(RString.errorPurchaseLimit(), StatusCode.API_BAD_REQUEST_LIMIT_AMOUNT_ERROR),
                                            messageFormat(RString.errorPurchaseLimit(), new Object[] {"NG"}), null)));
                            break;
                        case "INPUT":
                            // No output message, so no dialog; the caller sees the "INPUT" message
                            // and the limit status.
                            notifyCallbackFailure(
                                    callback,
                                    new AHGPurchaseException(new AHGPurchaseExceptionModel(
                                            StatusCode.API_BAD_REQUEST_LIMIT_AMOUNT_ERROR, "INPUT", null, null)));
                            break;
                        default:
                            // Any other verdict is mapped from the reply's HTTP status, which is a
                            // success status in this branch, so it lands in the mapper's default
                            // case.
                            notifyCallbackFailure(
                                    callback,
                                    new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                            break;
                    }
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().purchaseLimit(purchaseApiRequest, purchaseListener);
    }

    /**
     * Second purchase step: asks the server for a key that becomes the Google developer payload
     * for this purchase.
     */
    private void securityKeyProcess(
            final String productId, final Callback<Map<String, PurchaseInfo>> callback) {

        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();
        purchaseApiRequest.setProductId(productId);

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                    // An empty, already used or unstorable key ends the flow here in a failure,
                    // before Google Play is launched.
                    if (isOverlapPayload(result.getSecurityKey(), callback)) {
                        final String message = "Security Key OverlapPayload:" + result.getSecurityKey();
                        notifyCallbackFailure(callback, new AHGPurchaseException(StatusCode.API_OTHER_ERROR, message,
                                messageFormat(RString.errorOtherRetry(), new Object[] {message})));
                    } else {
                        // The key was newly stored, so it goes to the Google purchase flow as
                        // payload.
                        purchaseFlowProcess(productId, result.getSecurityKey(), callback);
                    }
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().securityKey(purchaseApiRequest, purchaseListener);
    }

    /**
     * Google result handling: checkIabResult reports any failure itself; on success a non-null
     * purchase goes straight to the server grant.
     */
    void purchaseFlowProcess(final String productId, final String payload, final Callback<Map<String, PurchaseInfo>> callback) {

        final IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (checkIabResult(result, callback, RString.errorGooglePurchase())) {

                    // A successful result without purchase data cannot be granted, so it fails as
                    // API_INTERNAL_ERROR with the purchase dialog.
                    if (purchase == null) {
                        notifyCallbackFailure(
                                callback,
                                new AHGPurchaseException(
                                        StatusCode.API_INTERNAL_ERROR,
                                        "Purchase Data that comes from GooglePlay is null.",
                                        messageFormat(
                                                RString.errorGooglePurchase(),
                                                new Object[] {"Purchase Data that comes from GooglePlay is null."})));
                    } else {
                        // A single purchase is wrapped in a list because granting accepts several.
                        grantCoinProcess(Arrays.asList(purchase), callback);
                    }
                }
            }
        };

        // The internal activity launches the flow; only the first product id is used, with the
        // security key as payload.
        final IabParameter param = new IabParameter(
                null, getInternalContext(), Arrays.asList(productId), payload);

        executeIabHelperWithSetup(callback, null, listener, null, param);
    }

    /**
     * Defaults to showing dialogs.
     */
    void grantCoinProcess(final List<Purchase> purchases, final Callback<Map<String, PurchaseInfo>> callback) {
        grantCoinProcess(purchases, callback, false);
    }

    /**
     * Sends every purchase to the server grant in one request, then consumes on Google only those
     * the server accepted.
     */
    void grantCoinProcess(final List<Purchase> purchases, final Callback<Map<String, PurchaseInfo>> callback, final boolean silently) {

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                // Stays true unless at least one response matches one of the purchases.
                boolean isAllError = true;
                final List<Purchase> consumePurchases = new ArrayList<>();
                PurchaseApiResponse errorResponse = null;

                for (final PurchaseApiResponse result : resultArray) {
                    // A conflict reply with code "purchase.conflict" counts as granted, so the
                    // matching Google purchase is still consumed.
                    if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS
                            || (result.getStatus() == StatusCode.HTTP_CONFLICT_ERROR && "purchase.conflict".equals(result.getCode()))) {
                        for (final Purchase purchase : purchases) {
                            // Matching is by sku, so every purchase with that sku is consumed for
                            // one accepted response.
                            if (purchase.getSku().equals(result.getInappPurchaseProductId())) {
                                consumePurchases.add(purchase);
                                isAllError = false;
                            }
                        }
                    } else {
                        // Only the last failing response is kept and used for the error when
                        // nothing succeeded.
                        errorResponse = result;
                    }
                }
                // For example, with purchases A and B where A succeeds and B fails, only A is
                // consumed; if both fail, B's response becomes the error.
                if (isAllError) {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(errorResponse, null, silently)));
                } else {
                    consumeProcess(consumePurchases, callback, silently);
                }
            }
        };

        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();
        final List<PurchaseApiRequest.PurchaseData> list = new ArrayList<>();
        for (Purchase elm : purchases) {
            // Each entry carries the sku, the purchase's original JSON and its payload, which the
            // server can check against the key it issued.
            final PurchaseApiRequest.PurchaseData purchaseData = purchaseApiRequest.newPurchaseData();
            purchaseData.setProductId(elm.getSku());
            purchaseData.setInappPurchaseData(elm.getOriginalJson());

            // Production sends Google's signature; otherwise the value from setRsaPublicKeyForTEST
            // is sent.
            if (PurchaseApi.isProduction()) {
                purchaseData.setInappDataSignature(elm.getSignature());
            } else {
                purchaseData.setInappDataSignature(mInappDataSignatureForTEST);
            }

            purchaseData.setSecurityKey(elm.getDeveloperPayload());
            list.add(purchaseData);
        }
        purchaseApiRequest.setPurchaseDataList(list);

        purchaseApi().grant(purchaseApiRequest, purchaseListener);
    }

    /**
     * Defaults to showing dialogs.
     */
    void consumeProcess(final List<Purchase> purchases, final Callback<Map<String, PurchaseInfo>> callback) {
        consumeProcess(purchases, callback, false);
    }

    void consumeProcess(final List<Purchase> purchases, final Callback<Map<String, PurchaseInfo>> callback, final boolean silently) {
        // An empty list fails with API_CONFLICT_UNCONSUMED_ERROR before the helper is used.
        if (purchases == null || purchases.size() == 0) {
            notifyCallbackFailure(
                    callback,
                    new AHGPurchaseException(StatusCode.API_CONFLICT_UNCONSUMED_ERROR,
                            "Purchases List is Empty.", null));
            return;
        }

        final IabHelper.OnConsumeMultiFinishedListener listener = new IabHelper.OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

                // Collects the purchases Google confirmed consumed; only these get detail lookup.
                final List<Purchase> purchaseList = new ArrayList<>();

                boolean isAllError = true;
                int counter = 0;
                final JSONArray errorMessage = new JSONArray();

                for (final IabResult result : results) {
                    if (result.isSuccess()) {
                        // Results line up with the listener's purchases by index; for example,
                        // results [ok, fail, ok] keep purchases 0 and 2 and record one error
                        // object.
                        purchaseList.add(purchases.get(counter));
                        isAllError = false;
                    } else {
                        // Each failed consume adds its response code and message as a JSON object,
                        // and the joined array becomes the error text.
                        try {
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("response", result.getResponse());
                            jsonObject.put("message", result.getMessage());
                            errorMessage.put(jsonObject);
                        } catch (JSONException e) {
                            Logger.e(TAG, e.getMessage(), e);
                        }
                    }
                    counter++;
                }

                // Only a total failure fails the callback; a partial failure continues with the
                // consumed ones.
                if (isAllError) {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(
                                    StatusCode.API_CONFLICT_UNCONSUMED_ERROR,
                                    errorMessage.toString(),
                                    silently ? null : messageFormat(
                                            RString.errorGrant(), new Object[] {errorMessage.toString()})));
                } else {
                    // Shows the success dialog before the detail lookup, which then reports its
                    // own result to the callback.
                    notifyMessage(RString.successCoinPurchase(), false);
                    purchaseInfo(purchaseList, callback);
                }
            }
        };

        // Consume needs only the purchase list in the parameter.
        final IabParameter param = new IabParameter(purchases, null, null, null);

        executeIabHelperWithSetup(callback, null, null, listener, param);
    }

    /**
     * On success the callback receives the birthday as returned by the server, not the input
     * string.
     */
    private void birthday(final String birthday, final Callback<String> callback) {
        final PurchaseApiRequest purchaseApiRequest = getPurchaseApiRequest();
        purchaseApiRequest.setBirthday(birthday);

        final AHGPurchaseListener<PurchaseApiResponse[]> purchaseListener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] resultArray) {
                final PurchaseApiResponse result = resultArray[0];
                if (result.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                    notifyCallbackSuccess(callback, result.getBirthday(), null);
                } else {
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(getExceptionModelFromApiResponse(result, null)));
                }
            }
        };

        purchaseApi().registBirthday(purchaseApiRequest, purchaseListener);
    }

    // ------------ IabHelperExecute

    private void executeIabHelperWithSetup(
            final Callback callback,
            final IabHelper.QueryInventoryFinishedListener inventoryListener,
            final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener,
            final IabHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener,
            final IabParameter param) {

        // Reports a context error instead of creating a helper without an activity.
        if (mActivity == null) {
            notifyContextError(callback);
            return;
        }

        // A new helper also clears stored payloads, so keys recorded under an earlier helper no
        // longer block a purchase.
        if (mHelper == null) {
            Logger.d(TAG, "IabHelper is Null.");
            initPayload();
            mHelper = new IabHelper(getContext());
            // Helper debug logging follows AHGPurchase's debug setting.
            mHelper.enableDebugLogging(AHGPurchase.isDebug());
        }

        // Already set up: the operation runs now; otherwise it runs inside the setup callback.
        if (mHelper.isSetup()) {
            Logger.d(TAG, "Setup already finished.");
            executeIabHelper(callback, inventoryListener, purchaseFinishedListener, consumeMultiFinishedListener, param);
        } else {
            Logger.d(TAG, "IabHelper Starting setup.");
            try {
                //
                // Setup works asynchronous.
                //
                mHelper.startSetup(
                        new IabHelper.OnIabSetupFinishedListener() {

                            @Override
                            public void onIabSetupFinished(IabResult result) {
                                Logger.d(TAG, "IabHelper Setup finished.");

                                // A failed setup is a Google account error by default; one exact
                                // message from the helper marks billing as unsupported instead.
                                if (!result.isSuccess()) {
                                    int status = StatusCode.API_GOOGLE_ACCOUNT_ERROR;
                                    if ("Error checking for billing v3 support.".equals(result.getMessage())) {
                                        status = StatusCode.API_GOOGLE_UNSUPPORTED_ERROR;
                                    }
                                    final String message = "Problem setting up in-app billing: "
                                            + result.getMessage();
                                    Logger.d(TAG, "Problem setting up in-app billing: " + result);
                                    notifyCallbackFailure(
                                            callback,
                                            new AHGPurchaseException(
                                                    status,
                                                    message,
                                                    messageFormat(
                                                            RString.errorGoogleSetup(),
                                                            new Object[] {message})));
                                } else {
                                    Logger.d(TAG, "Setup successful.");
                                    // Runs the requested operation only after setup succeeds, so
                                    // executeIabHelper's setup check passes.
                                    executeIabHelper(callback, inventoryListener, purchaseFinishedListener, consumeMultiFinishedListener, param);
                                }
                            }
                        });
            } catch (NullPointerException e) {
                // A NullPointerException from startSetup becomes API_OTHER_ERROR with a setup
                // dialog instead of escaping to the caller.
                final String reason = "Don't run in the emulator? Can't run in the emulator.";
                final String message = "Problem setting up in-app billing: "
                        + reason;
                Logger.e(TAG, reason);
                notifyCallbackFailure(
                        callback,
                        new AHGPurchaseException(
                                StatusCode.API_OTHER_ERROR,
                                message,
                                messageFormat(
                                        RString.errorGoogleSetup(),
                                        new Object[] {message})));
            }
        }
    }

    private void executeIabHelper(final Callback callback,
                                  final IabHelper.QueryInventoryFinishedListener inventoryListener,
                                  final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener,
                                  final IabHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener,
                                  final IabParameter param) {

        // Guards against callers that skip setup or a helper disposed in between.
        if (mActivity == null
                || mHelper == null || !mHelper.isSetup()) {
            final String message = "IabHelper is not setup. Call executeIabHelperWithSetup before this.";
            Logger.e(TAG, message);
            notifyCallbackFailure(
                    callback,
                    new AHGPurchaseException(
                            StatusCode.API_INTERNAL_ERROR,
                            message,
                            messageFormat(
                                    RString.errorOtherInquiry(),
                                    new Object[]{message})));
            return;
        }

        // Dispatch order is inventory, then purchase, then consume; the first non-null listener
        // wins and the rest are ignored.
        if (inventoryListener != null) {
            //
            // Google API
            //
            Logger.d(TAG, "executeIabHelper: queryInventoryAsync() " + param.toString());
            try {
                // Listeners later read SkuDetails and purchases for the ids in the parameter from
                // the resulting inventory.
                mHelper.queryInventoryAsync(true, param.getProductIds(), inventoryListener);
            } catch (IllegalStateException e) {
                // The helper throws IllegalStateException when it refuses the call, such as when
                // another operation is running, and it becomes a state error on the callback.
                notifyStateError(callback, e);
            }
        } else if (purchaseFinishedListener != null) {
            //
            // purchase flow before mHelper.flagEndAsync() executed,
            // we can`t run multiple purchase.
            //
            // Google API
            //
            Logger.d(TAG, "executeIabHelper: launchPurchaseFlow() " + param.toString());
            try {
                // The request code ties the later activity result, delivered through
                // handleActivityResult, to this flow.
                mHelper.launchPurchaseFlow(
                        param.getActivity() ,
                        param.getProductIds().get(0),
                        AHGPurchase.PURCHASE_REQUEST_CODE ,
                        purchaseFinishedListener,
                        param.getPayload());
            } catch (IllegalStateException e) {
                notifyStateError(callback, e);
            }
        } else if (consumeMultiFinishedListener != null) {
            //
            // consume
            //
            // Google API
            //
            Logger.d(TAG, "executeIabHelper: consumeAsync() " + param.toString());
            try {
                // The listener receives the purchases with one result each, in the same order.
                mHelper.consumeAsync(param.getPurchaseList(), consumeMultiFinishedListener);
            } catch (IllegalStateException e) {
                notifyStateError(callback, e);
            }
        } else {
            // No listener means setup only, so success is reported with no value.
            notifyCallbackSuccess(callback, null, null);
        }
    }

    /**
     * Returns true only when a helper exists and the result succeeded. Otherwise the callback has
     * already received the failure. messagePattern is the dialog pattern, and {0} is filled with the
     * reason.
     */
    private boolean checkIabResult(IabResult result, final Callback callback, String messagePattern) {

        // A null pattern becomes empty so messageFormat has text to format.
        messagePattern = messagePattern == null ? "" : messagePattern;
        if (mHelper == null) {
            Logger.e(TAG, "Helper is null.");
            notifyCallbackFailure(
                    callback,
                    new AHGPurchaseException(StatusCode.API_GOOGLE_STATE_ERROR, "Helper is null.", messageFormat(messagePattern, new Object[] {"Helper is null."})));
        } else if (result.isFailure()) {
            Logger.e(TAG, "IabResult is Failure. result:[" + result + "]");
            notifyCallbackFailure(
                    callback,
                    new AHGPurchaseException(
                            StatusCode.API_GOOGLE_RESULT_ERROR,
                            "IabResult is Failure. result:[" + result + "]",
                            messageFormat(messagePattern, new Object[] {result.getMessage()})));
        } else {
            return true;
        }

        return false;
    }

    // ------------ utility method

    /**
     * 価格文字列から円記号とカンマを除いた数値文字列を返す。数値でなければ空文字を返す
     */
    public static String getPriceFromSkuDetail(SkuDetails sku) {
        // Starts empty, so a null sku returns "".
        String price = "";

        if (sku != null) {
            price = sku.getPrice();
            try {
                // Strips the escaped character and commas, then tests the rest as an int; for
                // example "1,200" returns "1200", while "1.99" fails parsing and returns "".
                price = price.replace("\uffe5", "").replace(",", "");
                Integer.parseInt(price);
            } catch (NumberFormatException ignore) {
                return "";
            }
        }

        return price;
    }

    // ------------ Notify to Callback

    static void notifyContextError(Callback callback) {
        // Failure for a missing host activity with a retry dialog.
        notifyCallbackFailure(
                callback,
                new AHGPurchaseException(
                        StatusCode.API_UNINITIALIZED_ERROR, "Activity is dead. ", messageFormat(RString.errorOtherRetry(), new Object[] {"Activity is dead. "})));
    }

    /**
     * Same as notifyContextError but for the internal activity.
     */
    static void notifyInternalContextError(Callback callback) {
        notifyCallbackFailure(
                callback,
                new AHGPurchaseException(
                        StatusCode.API_UNINITIALIZED_ERROR, "InternalActivity is dead. ", messageFormat(RString.errorOtherRetry(), new Object[] {"InternalActivity is dead. "})));
    }

    /**
     * Keeps the thrown exception as the cause so it is preserved in the AHGPurchaseException.
     */
    static void notifyStateError(Callback callback, final Throwable th) {
        final String message = "Illegal state error occurred in IabHelper: " + th.getMessage();
        notifyCallbackFailure(
                callback,
                new AHGPurchaseException(
                        StatusCode.API_GOOGLE_STATE_ERROR,
                        message,
                        messageFormat(RString.errorOtherRetry(), new Object[] {message}),
                        th));
    }

    /**
     * Order: log, finish the internal activity, record the exception in Crashlytics, show any
     * output message as an error dialog, then call the callback if present.
     */
    static void notifyCallbackFailure(final Callback callback, final AHGPurchaseException exception) {
        Logger.e(TAG, "[AHGPurchase] Callback in FAILURE. " + exception.getMessage());

        clearInternalActivity();

        Crashlytics.getInstance().core.logException(exception);

        // An empty or null output message, as in silent mode, means no dialog.
        if (!TextUtils.isEmpty(exception.getOutputMessage())) {
            notifyMessage(exception.getOutputMessage(), true);
        }

        if (callback != null) {
            callback.onFailure(exception);
        }
    }

    /**
     * Finishes the internal activity first, then shows the message if non-empty, then hands the
     * value to the callback if present.
     */
    static <T> void notifyCallbackSuccess(
            final Callback<T> callback, final T outputValue, final String message) {
        Logger.d(TAG, "[AHGPurchase] Callback in SUCCESS. ");

        clearInternalActivity();

        notifyMessage(message, false);

        if (callback != null) {
            callback.onSuccess(outputValue);
        }
    }

    /**
     * Needs the host activity's fragment manager, so getContext throws when none is registered.
     */
    private static void notifyMessage(final String message, final boolean isError) {

        if (!TextUtils.isEmpty(message)) {
            AHGPurchaseDialogFragment.showPurchaseDialog(
                    getContext().getSupportFragmentManager(), message, isError);
        }
    }

    /**
     * Defaults to showing a dialog.
     */
    private static AHGPurchaseExceptionModel getExceptionModelFromApiResponse(
            final PurchaseApiResponse response, final Throwable throwable) {
        return getExceptionModelFromApiResponse(response, throwable, false);
    }

    /**
     * Turns a server reply into a status code, a console message and an optional dialog text;
     * silently drops the dialog text.
     */
    private static AHGPurchaseExceptionModel getExceptionModelFromApiResponse(
            final PurchaseApiResponse response, final Throwable throwable, final boolean silently) {

        int status;
        String logMessage = "";
        String outputMessage = "";

        // First switch on the HTTP status, then for several statuses a second switch on the
        // server's error code string.
        switch (response.getStatus()) {
            //
            // Client Error
            //
            case StatusCode.HTTP_BAD_REQUEST_ERROR: {

                // An empty error code takes the generic status with the inquiry dialog for this
                // HTTP status.
                if (TextUtils.isEmpty(response.getCode())) {
                    status = StatusCode.API_BAD_REQUEST_OTHER_ERROR;
                    outputMessage = RString.errorOtherInquiry();
                    logMessage = "Response Code is Empty.";
                    break;
                }

                // Codes map to indexes 0 to 3 first, and unrecognized codes keep -1, which falls
                // into the default case.
                int error = -1;
                switch (response.getCode()) {
                    case "purchase.overflowing":
                        error = 0;
                        break;
                    case "purchase.insufficient":
                        error = 1;
                        break;
                    case "purchase.exceededLimitAmount":
                        error = 2;
                        break;
                    case "api.invalidParameter":
                        error = 3;
                        break;
                }
                switch (error) {
                    case 0:
                        status = StatusCode.API_BAD_REQUEST_OVERFLOW_ERROR;
                        outputMessage = RString.errorOverflowing();
                        break;
                    case 1:
                        status = StatusCode.API_BAD_REQUEST_INSUFFICIENT_ERROR;
                        outputMessage = RString.errorInsufficient();
                        break;
                    case 2:
                        status = StatusCode.API_BAD_REQUEST_LIMIT_AMOUNT_ERROR;
                        outputMessage = RString.errorPurchaseLimit();
                        break;
                    case 3:
                        status = StatusCode.API_BAD_REQUEST_INVALID_PARAMETER_ERROR;
                        outputMessage = RString.errorInvalidParameter();
                        break;
                    default:
                        status = StatusCode.API_BAD_REQUEST_OTHER_ERROR;
                        outputMessage = RString.errorOtherInquiry();
                        logMessage = "Other Error.";
                        break;
                }
                break;
            }

            // Both statuses become one unauthorized error.
            case StatusCode.HTTP_UNAUTHORIZED_ERROR:
            case StatusCode.HTTP_FORBIDDEN_ERROR: {
                status = StatusCode.API_UNAUTHORIZED_ERROR;
                outputMessage = RString.errorUnauthorized();
                logMessage = "Unauthorized Error.";
                break;
            }

            case StatusCode.HTTP_NOT_FOUND_ERROR: {

                // Not-found replies use the same empty-code fallback as bad requests.
                if (TextUtils.isEmpty(response.getCode())) {
                    status = StatusCode.API_NOT_FOUND_OTHER_ERROR;
                    outputMessage = RString.errorOtherInquiry();
                    logMessage = "Response Code is Empty.";
                    break;
                }

                int error = -1;
                switch (response.getCode()) {
                    // A data-not-found code shows the already-exchanged message.
                    case "purchase.dataNotFound":
                        error = 0;
                        break;
                    case "purchase.userDataBirthday":
                        error = 1;
                        break;
                    case "purchase.userDiffer":
                        error = 2;
                        break;
                }
                switch (error) {
                    case 0:
                        status = StatusCode.API_NOT_FOUND_DATA_NOT_FOUND_ERROR;
                        outputMessage = RString.errorAlreadyExchanged();
                        break;
                    case 1:
                        status = StatusCode.API_NOT_FOUND_USER_DATA_BIRTHDAY_ERROR;
                        outputMessage = RString.errorNotExistBirthday();
                        break;
                    case 2:
                        status = StatusCode.API_NOT_FOUND_USER_DIFFER_ERROR;
                        outputMessage = RString.errorUserDiffer();
                        break;
                    default:
                        status = StatusCode.API_NOT_FOUND_OTHER_ERROR;
                        outputMessage = RString.errorOtherInquiry();
                        logMessage = "Other Error.";
                        break;
                }
                break;
            }

            case StatusCode.HTTP_METHOD_NOT_ALLOW_ERROR: {

                // Both known codes here still show the inquiry message; only the status code
                // differs.
                if (TextUtils.isEmpty(response.getCode())) {
                    status = StatusCode.API_METHOD_NOT_ALLOW_OTHER_ERROR;
                    outputMessage = RString.errorOtherInquiry();
                    logMessage = "Response Code is Empty.";
                    break;
                }

                int error = -1;
                switch (response.getCode()) {
                    case "purchase.methodNotAllowed":
                        error = 0;
                        break;
                    case "purchase.unsupportedMediaType":
                        error = 1;
                        break;
                }
                switch (error) {
                    case 0:
                        status = StatusCode.API_METHOD_NOT_ALLOW_ERROR;
                        outputMessage = RString.errorOtherInquiry();
                        break;
                    case 1:
                        status = StatusCode.API_METHOD_NOT_ALLOW_UNSUPPORTED_MEDIA_ERROR;
                        outputMessage = RString.errorOtherInquiry();
                        break;
                    default:
                        status = StatusCode.API_METHOD_NOT_ALLOW_OTHER_ERROR;
                        outputMessage = RString.errorOtherInquiry();
                        logMessage = "Other Error.";
                        break;
                }
                break;
            }

            case StatusCode.HTTP_REQUEST_TIMEOUT_ERROR: {
                if (TextUtils.isEmpty(response.getCode())) {
                    status = StatusCode.API_REQUEST_TIMEOUT_OTHER_ERROR;
                    outputMessage = RString.errorOtherInquiry();
                    logMessage = "Response Code is Empty.";
                    break;
                }

                // Every timeout variant shows the network retry message.
                switch (response.getCode()) {
                    case "purchase.timeout":
                        status = StatusCode.API_REQUEST_TIMEOUT_TIMEOUT_ERROR;
                        outputMessage = RString.errorNetworkRetry();
                        break;
                    default:
                        status = StatusCode.API_REQUEST_TIMEOUT_OTHER_ERROR;
                        outputMessage = RString.errorNetworkRetry();
                        logMessage = "Other Error.";
                        break;
                }
                break;
            }

            case StatusCode.HTTP_CONFLICT_ERROR: {
                if (TextUtils.isEmpty(response.getCode())) {
                    status = StatusCode.API_CONFLICT_OTHER_ERROR;
                    outputMessage = RString.errorOtherInquiry();
                    logMessage = "Response Code is Empty.";
                    break;
                }

                // Only "purchase.conflict" maps to a retry message here; grantCoinProcess treats
                // that same reply as success.
                switch (response.getCode()) {
                    case "purchase.conflict":
                        status = StatusCode.API_CONFLICT_CONFLICT_ERROR;
                        outputMessage = RString.errorOtherRetry();
                        break;
                    default:
                        status = StatusCode.API_CONFLICT_OTHER_ERROR;
                        outputMessage = RString.errorOtherInquiry();
                        logMessage = "Other Error.";
                        break;
                }
                break;
            }

            //
            // Internal server error
            //
            case StatusCode.HTTP_INTERNAL_ERROR: {
                // Server errors and network errors share this status code; only the dialog text
                // differs.
                status = StatusCode.API_INTERNAL_HTTP_ERROR;
                outputMessage = RString.errorOtherInquiry();
                logMessage = "Internal Server Error.";
                break;
            }

            //
            // Service maintenance
            //
            case StatusCode.HTTP_MAINTENANCE_ERROR: {
                status = StatusCode.API_MAINTENANCE_HTTP_ERROR;
                outputMessage = RString.errorMaintenance();
                logMessage = "The Service is during Maintenance.";
                break;
            }

            //
            // Network error
            //
            case StatusCode.HTTP_NETWORK_TIMEOUT_ERROR:
            // Network timeouts and access failures both ask the user to retry.
            case StatusCode.HTTP_NETWORK_ACCESS_ERROR: {
                status = StatusCode.API_INTERNAL_HTTP_ERROR;
                outputMessage = RString.errorNetworkRetry();
                logMessage = "Network Error.";
                break;
            }

            //
            // Other Error
            //
            default: {
                // Any unlisted HTTP status, including a success status, lands here.
                status = StatusCode.API_OTHER_ERROR;
                outputMessage = RString.errorOtherInquiry();
                logMessage = "Other Error.";
                break;
            }
        }

        // Logs the chosen status with the full reply for diagnosis.
        Logger.w(TAG, "getExceptionModelFromApiResponse() [apiStatus:" + status + ", " + response.toString() + "]");

        // for output console
        String exceptionMessage;
        // Known cases wrap the server's message as "(Error): m (s)"; unknown ones give "(Unknown
        // Error): Other Error. (s)" and the exception text adds " : m", where m is the reply's
        // message and s its HTTP status.
        if (TextUtils.isEmpty(logMessage)) {
            logMessage = knownErrorMessage( response.getMessage(), response.getStatus());
            exceptionMessage = logMessage;
        } else {
            logMessage = unknownErrorMessage(logMessage, response.getStatus());
            exceptionMessage = logMessage + " : " + response.getMessage();
        }

        // The dialog text puts the log message in the pattern's {0}; silently leaves it null so no
        // dialog is shown.
        return new AHGPurchaseExceptionModel(
                status,
                exceptionMessage,
                silently ? null : messageFormat(outputMessage, new Object[] {logMessage}),
                throwable);
    }

    /**
     * Prefix for errors the mapper recognized.
     */
    private static String knownErrorMessage(String errMsg, int status) {
        return errorMessage("(Error): ", errMsg, status);
    }

    /**
     * Prefix for errors that fell into a fallback case.
     */
    private static String unknownErrorMessage(String errMsg, int status) {
        return errorMessage("(Unknown Error): ", errMsg, status);
    }

    /**
     * Builds "prefix message (status)"; a null message becomes the text "null" in the
     * concatenation.
     */
    private static String errorMessage(String prefix, String errMsg, int status) {
        try {
            errMsg = prefix + errMsg + " (" + status + ")";
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
        return errMsg;
    }

    /**
     * On any formatting error the pattern is returned unformatted; MessageFormat also treats
     * single quotes in the pattern as quoting.
     */
    static String messageFormat(String message, Object[] arguments) {
        try {
            message = MessageFormat.format(message, arguments);
        } catch (Exception e) {
            Logger.w(TAG, "**** MessageFormat Error: " + message);
        }
        return message;
    }

    // Listener that`s called when we finish querying the items and subscriptions we own
    class UnConsumeListInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

        private Callback<Map<String, Purchase>> callback;
        private boolean silently;

        /**
         * Inner, not static, so it can reach the enclosing instance's helper checks and API
         * methods.
         */
        public UnConsumeListInventoryFinishedListener(Callback<Map<String, Purchase>> callback, boolean silently) {
            this.callback = callback;
            this.silently = silently;
        }

        /**
         * Runs after the Google inventory query; the server product list then decides which owned
         * purchases are reported.
         */
        public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
            Logger.d(TAG, "UnConsume Query inventory finished. result:" + result);
            // checkIabResult already reported a failure, so a false result only ends here.
            if (checkIabResult(result, callback, RString.errorOtherRetry())) {
                Logger.d(TAG, "Query inventory was successful.");

                // A successful query without an inventory fails, with its dialog suppressed in
                // silent mode.
                if (inventory == null) {
                    Logger.d(TAG, "Inventory is Null.");
                    notifyCallbackFailure(
                            callback,
                            new AHGPurchaseException(StatusCode.API_GOOGLE_RESULT_ERROR, "Inventory is Null.",
                                    silently ? null : messageFormat(RString.errorOtherRetry(),
                                            new Object[] {"Inventory of Querying Result is Null"})));
                    return;
                }

                final AHGPurchaseListener<PurchaseApiResponse[]> listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
                    @Override
                    public void onInternalFinished(PurchaseApiResponse[] content) {
                        final PurchaseApiResponse response = content[0];
                        if (response.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                            final Map<String, Purchase> purchaseMap = new HashMap<>();

                            // Only server-listed ids count, so purchases of other products Google
                            // reports are ignored.
                            for (final PurchaseApiResponse.ProductList product : response.getProductLists()) {
                                if (inventory.hasPurchase(product.getProductId())) {
                                    final String productId = product.getProductId();
                                    final Purchase unConsumePurchase = inventory.getPurchase(productId);
                                    Logger.d(TAG, "unConsumePurchase:" + productId + ":" + unConsumePurchase);
                                    if (unConsumePurchase != null) {
                                        purchaseMap.put(product.getProductId(), unConsumePurchase);
                                    }
                                }
                            }
                            // An empty map is still a success, meaning no unconsumed purchases.
                            notifyCallbackSuccess(callback, purchaseMap, null);
                        } else {
                            notifyCallbackFailure(
                                    callback,
                                    new AHGPurchaseException(getExceptionModelFromApiResponse(response, null, silently)));
                        }
                    }
                };

                purchaseApi().productList(getPurchaseApiRequest(), listener);
            }
        }
    }

    // Listener that`s called when we finish querying the items and subscriptions we own
    class RetryQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

        private Callback<Map<String, PurchaseInfo>> callback;
        private boolean silently;

        /**
         * silently is applied to every failure this listener produces.
         */
        public RetryQueryInventoryFinishedListener(Callback<Map<String, PurchaseInfo>> callback, boolean silently) {
            this.callback = callback;
            this.silently = silently;
        }

        /**
         * Same start as the unconsumed-list listener, but failures use the grant dialog and
         * matches go on to grant and consume.
         */
        public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
            Logger.d(TAG, "UnConsume Query inventory finished. result:" + result);

            if (!checkIabResult(result, callback, RString.errorGrant())) {
                return;
            }

            Logger.d(TAG, "Query inventory was successful.");
            if (inventory == null) {
                // A successful query without an inventory is reported as a failure.
                Logger.d(TAG, "Inventory is Null. SUCCESS ? FAILURE ?");
                notifyCallbackFailure(
                        callback,
                        new AHGPurchaseException(StatusCode.API_GOOGLE_RESULT_ERROR, "Inventory is Null. SUCCESS ? FAILURE ?",
                                silently ? null : messageFormat(RString.errorOtherRetry(),
                                        new Object[]{"Inventory of Querying Result is Null"})));
                return;
            }

            final AHGPurchaseListener<PurchaseApiResponse[]> listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
                @Override
                public void onInternalFinished(PurchaseApiResponse[] content) {
                    final PurchaseApiResponse response = content[0];
                    if (response.getStatus() == StatusCode.HTTP_STATUS_SUCCESS) {
                        final List<Purchase> unConsumePurchases = new ArrayList<>();

                        // A purchase is retried only when the server lists its id and Google has
                        // both the purchase and its details.
                        for (final PurchaseApiResponse.ProductList product : response.getProductLists()) {
                            if (inventory.hasPurchase(product.getProductId())) {
                                final String productId = product.getProductId();
                                final Purchase unConsumePurchase = inventory.getPurchase(productId);
                                final SkuDetails unConsumeSkuDetail = inventory.getSkuDetails(productId);
                                Logger.d(TAG, "unConsumePurchase:" + productId + ":" + unConsumePurchase);

                                if (unConsumePurchase != null && unConsumeSkuDetail != null) {
                                    Logger.d(TAG, "We have coin. Consuming it.:" + productId);
                                    unConsumePurchases.add(unConsumePurchase);
                                }
                            }
                        }

                        // Nothing to retry ends in success with an empty map.
                        if (unConsumePurchases.size() == 0) {
                            notifyCallbackSuccess(callback, new HashMap<String, PurchaseInfo>(), null);
                        } else {
                            // Reuses the grant-then-consume path, passing silently through to its
                            // error reporting.
                            grantCoinProcess(unConsumePurchases, callback, silently);
                        }
                    } else {
                        notifyCallbackFailure(
                                callback,
                                new AHGPurchaseException(getExceptionModelFromApiResponse(response, null, silently)));
                    }
                }
            };

            purchaseApi().productList(getPurchaseApiRequest(), listener);
        }
    }
}
