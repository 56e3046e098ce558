/*
 * Connects the game's web pages to the AHGPurchase billing library. It recognises coin-purchase
 * URLs, configures the library for the build environment, sets the library's auth info before each
 * request, and turns each library result into a JSONObject passed to the shared Callback. create
 * must run first: both auth setters do nothing while mContext is null, and destroy sets it back to
 * null. Most operations are callback chains. For example, getCoinPageInfo reads the balance, then
 * the product list, and then builds one JSON. The static flag isRetriedSuccess decides whether
 * retryPurchaseSilently repeats a silent retry.
 */
package jp.melvoza.game.android.ahg.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Map;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.AHGPurchaseAuthInfo;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.BalanceDeka;
import jp.melvoza.game.android.purchase.result.Campaign;
import jp.melvoza.game.android.purchase.result.Exchange;
import jp.melvoza.game.android.purchase.result.Product;
import jp.melvoza.game.android.purchase.result.ProductInfo;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ラッパーアプリ側からのアプリ内課金に関するインターフェース実装クラス。
 */
public class AHGGamePurchase {

    /**
     * Message text of the Exception passed to Callback.onFailure when a purchase needs birthday
     * input. Callers can compare getMessage() with this constant to decide to show the birthday
     * page.
     */
    public static final String BIRTHDAY_INPUT = "birthdayInput";
    public static final String PURCHASE_ORIGINAL_URL = GameSetting.GAME_COIN_PURCHASE_PAGE_URL;
    public static final String BIRTHDAY_INPUT_ORIGINAL_URL = GameSetting.GAME_BIRTHDAY_INPUT_PAGE_URL;
    private static final String TAG = AHGGamePurchase.class.getSimpleName();
    /**
     * Application context stored by create and cleared by destroy. While it is null, the auth
     * setters and retryPurchaseSilently do nothing.
     */
    private static Context mContext;
    /**
     * Set to true only by a successful retryGrantFlow. Reset to false by create, destroy, the
     * start of every purchase flow and retry or purchase failures, so that non-forced retries run
     * again.
     */
    private static boolean isRetriedSuccess = false;

    /**
     * Set from outside and may be null. On a successful purchase it receives the PurchaseInfo of
     * the bought product, before the coin page info is refreshed.
     */
    public static PurchaseCallback purchaseCallback;

    /**
     * A null or empty url returns false before any other check. Otherwise the url matches when it
     * is a Deka buy-coin URL without a code parameter, or when it contains URL_BUY_COIN anywhere.
     */
    public static boolean isPurchaseUrl(String url) {
        return !TextUtils.isEmpty(url)
                && (isDekaBuyCoinUrl(url) || url.contains(GamePlatformSetting.URL_BUY_COIN));
    }

    /**
     * The first list entry that is a prefix of url decides the result, and later entries are not
     * checked. The url counts as a purchase start only when Util.getParamFromUrl gives an empty
     * value for "code".
     */
    private static boolean isDekaBuyCoinUrl(String url) {
        for (String dekaBuyUrl : GamePlatformSetting.DEKA_BUY_COIN_URL_LIST) {
            if (url.startsWith(dekaBuyUrl)) {
                LogUtil.d(TAG, "isDekaBuyCoinUrl() : true url: " + url + " deka_buy..url: " + dekaBuyUrl);
                String param = Util.getParamFromUrl(url, "code");
                return TextUtils.isEmpty(param);
            }
        }
        return false;
    }

    /**
     * Loads the fixed coin purchase page, whichever buy URL was requested.
     */
    public static void loadPurchaseStartPage(AHGGameWebView webView) {
        webView.loadUrl(PURCHASE_ORIGINAL_URL);
    }

    public static void loadBirthdayInputPage(AHGGameWebView webView) {
        webView.loadUrl(BIRTHDAY_INPUT_ORIGINAL_URL);
    }

    /**
     * Maps the ENVIRONMENT string to the library enum. Any value other than the three listed
     * throws IllegalStateException before mContext or the flag is touched.
     */
    static void create(@NonNull AHGMainActivity activity) {
        AHGPurchase.Environment environment;
        switch (GamePlatformSetting.ENVIRONMENT) {
            case "production":
                environment = AHGPurchase.Environment.PRODUCTION;
                break;
            case "staging":
                environment = AHGPurchase.Environment.STAGING;
                break;
            case "develop":
                environment = AHGPurchase.Environment.DEVELOPMENT;
                break;
            default:
                throw new IllegalStateException("AHGGamePurchase create() : GamePlatformSetting.ENVIRONMENT is empty.");
        }
        mContext = activity.getApplicationContext();
        isRetriedSuccess = false;

        // Initialises the library with the activity, the user agent built from the stored context,
        // and the game API key.
        AHGPurchase.create(activity, environment, AHGConfig.getUserAgent(mContext), GameSetting.GAME_API_KEY);

        // デバッグ時のみ
        if (AHGConfig.isDebug()) {
            AHGPurchase.setRsaPublicKeyForTEST(GameSetting.GAME_COIN_PURCHASE_RSA);
        }
    }

    /**
     * Tears down the library and clears the shared state, so the auth setters and silent retry
     * become no-ops until create runs again.
     */
    static void destroy() {
        AHGPurchase.destroy();
        mContext = null;
        isRetriedSuccess = false;
    }

    /**
     * Sets only the user token and package name; the four Deka fields stay null. When create has
     * not run, the auth info already set in the library is left unchanged.
     */
    static void setParrotAuthInfo() {
        if (mContext != null) {
            AHGPurchase.setAuthInfo(new AHGPurchaseAuthInfo(
                    CaBaseApi.getUserToken(),
                    AHGConfig.getPackageName(mContext),
                    null, null, null, null)
            );
        }
    }

    /**
     * Used before Deka balance and exchange calls. If DekaGraph is not initialised or the stored
     * asUserId is empty, it throws IllegalStateException at once, so the caller's Callback is
     * never invoked.
     */
    static void setDekaAuthInfo() {
        if (mContext != null) {
            if (!CaBaseApi.isInitializedDekaGraph() || TextUtils.isEmpty(AHGUserData.getAHGMelvozaUser(mContext).asUserId)) {
                throw new IllegalStateException("AHGGamePurchase.setAuthInfo() : DekaGraph's state is Error.");
            }
            AHGPurchase.setAuthInfo(new AHGPurchaseAuthInfo(
                    CaBaseApi.getUserToken(),
                    AHGConfig.getPackageName(mContext),
                    DekaGraph.to().getClientId(),
                    AHGUserData.getAHGMelvozaUser(mContext).accessToken,
                    AHGUserData.getAHGMelvozaUser(mContext).asId,
                    AHGUserData.getAHGMelvozaUser(mContext).asUserId)
            );
        }
    }

    /**
     * Returns without doing anything when create has not run or no user is logged in. Without
     * isForceRetry, it runs only while no successful retry has been recorded.
     */
    static void retryPurchaseSilently(boolean isForceRetry) {
        if (mContext == null || !AHGUserData.isAlreadyLogin(mContext)) {
            return; // 課金関連のAPI実行前提条件が整っていないので、購入処理を実行しない。
        }

        if (isForceRetry || !isRetriedSuccess) {
            setParrotAuthInfo();
            AHGPurchase.retryGrantFlow(new AHGPurchase.Callback<Map<String, PurchaseInfo>>() {
                @Override
                public void onSuccess(Map<String, PurchaseInfo> object) {
                    LogUtil.d(TAG, "retryPurchaseSilently() onSuccess()!!");
                    // Later non-forced calls now skip the retry until a purchase or failure clears
                    // this flag.
                    isRetriedSuccess = true;
        /*
         Map：課金処理に成功した (productId, purchaseInfo) を含むマップ
         PurchaseInfo: 課金処理結果に関する詳細情報
        */
                    for (Map.Entry<String, PurchaseInfo> entry : object.entrySet()) {
                        LogUtil.d(TAG, "AHGPurchase.retryGrantFlow() : onSuccess() : productId=" + entry.getKey() + ", " + entry.getValue().toString());
                    }
                }

                @Override
                public void onFailure(AHGPurchaseException e) {
                    LogUtil.e(TAG, "retryPurchaseSilently() onFailure() : " + e.getMessage(), e);
                    isRetriedSuccess = false;
                }
            }, true); // 画面表示無しの場合
        }
    }

    // 課金フロー開始
    static void startPurchaseFlow(@NonNull final String productId, @NonNull final Callback callback) {
        // Cleared first so that any silent retry after this purchase attempt runs again.
        isRetriedSuccess = false;

        setParrotAuthInfo();
        // On success, purchaseCallback gets the purchase result, and then the Callback gets the
        // refreshed coin page JSON, not the purchase data.
        AHGPurchase.purchaseCoinFlow(productId, new AHGPurchase.Callback<Map<String, PurchaseInfo>>() {
            @Override
            public void onSuccess(Map<String, PurchaseInfo> purchaseMap) {
                if (AHGGamePurchase.purchaseCallback != null && purchaseMap != null) {
                    // In debug builds the Google Play static test product id
                    // "android.test.purchased" takes precedence over productId when it is present
                    // in the map.
                    if (AHGConfig.isDebug() && purchaseMap.get("android.test.purchased") != null) {
                        AHGGamePurchase.purchaseCallback.onSuccessPurchase(purchaseMap.get("android.test.purchased"));
                    } else {
                        AHGGamePurchase.purchaseCallback.onSuccessPurchase(purchaseMap.get(productId));
                    }
                }
                // Runs even when purchaseCallback or purchaseMap is null, so the Callback always
                // gets page info after a successful purchase.
                AHGGamePurchase.getCoinPageInfo(callback);
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.startPurchaseFlow().　" + e.getMessage());
                // Error code 40003 with message "INPUT" becomes an Exception whose message is
                // BIRTHDAY_INPUT and whose cause is the original error. Every other error is
                // passed on unchanged.
                if ((40003 == e.getErrorCode()) && ("INPUT".equals(e.getMessage()))) {
                    callback.onFailure(new Exception(BIRTHDAY_INPUT, e));
                } else {
                    isRetriedSuccess = false;
                    callback.onFailure(e);
                }
            }
        });
    }

    // Melvoza Coinの残高などを含む、購入画面表示のための情報取得
    static void getCoinPageInfo(@NonNull final Callback callback) {
        // Gets the balance, then the product list, and reports a single JSON. A failure at either
        // step goes straight to callback.onFailure.
        setParrotAuthInfo();
        AHGPurchase.getAccountStatus(new AHGPurchase.Callback<Balance>() {
            @Override
            public void onSuccess(final Balance balance) {
                AHGPurchase.getProductList(new AHGPurchase.Callback<ProductInfo>() {
                    @Override
                    public void onSuccess(ProductInfo productInfo) {
                        LogUtil.d(TAG, "getCoinPageInfo() AHGPurchase.getProductList() : onSuccess() : " + productInfo);

                        JSONObject returnJson = new JSONObject();
                        try {
                            // balance
                            returnJson.put("totalBalance", balance.getPurchasedBalance().intValue() + balance.getEarnedBalance().intValue());
                            returnJson.put("purchasedBalance", balance.getPurchasedBalance());
                            returnJson.put("earnedBalance", balance.getEarnedBalance());
                            // products
                            Product[] products = productInfo.getProducts();
                            JSONArray productJSONArray = new JSONArray();
                            for (Product product : products) {
                                JSONObject productJson = new JSONObject();
                                productJson.put("productId", product.getProductId());
                                // The amount shown per product is paid plus earned. For example,
                                // paidAmount 500 and earnedAmount 50 give amount 550.
                                productJson.put("amount", product.getPaidAmount().intValue() + product.getEarnedAmount().intValue());
                                productJson.put("paidAmount", product.getPaidAmount());
                                productJson.put("earnedAmount", product.getEarnedAmount());
                                productJson.put("priceJPY", product.getPriceJPY());
                                productJSONArray.put(productJson);
                            }
                            returnJson.put("productList", productJSONArray);
                            // campaign
                            Campaign campaign = productInfo.getCampaign();
                            JSONArray campaignJSONArray = new JSONArray();
                            // The campaign banner fields go at the top level of the returned JSON,
                            // not inside enabledCampaigns.
                            returnJson.put("bannerUrl", campaign.getBannerUrl());
                            returnJson.put("bannerSuppText", campaign.getBannerSuppText());
                            returnJson.put("primaryCampaignMessage", campaign.getPrimaryCampaignMessage());

                            // When there are no campaigns, enabledCampaigns is still written, as
                            // an empty array.
                            if (campaign.getCampaigns() != null) {
                                Campaign.CampaignContent[] campaignArray = campaign.getCampaigns();
                                for (Campaign.CampaignContent c : campaignArray) {
                                    JSONObject campaignJson = new JSONObject();
                                    campaignJson.put("campaignId", c.getCampaignId());
                                    campaignJson.put("campaignName", c.getCampaignName());
                                    campaignJson.put("campaignMessage", c.getCampaignMessage());
                                    // ボーナス額のMapをJSON化
                                    JSONObject bonusAmountMapObject = new JSONObject(c.getBonusAmountMap());
                                    campaignJson.put("bonusAmountMap", bonusAmountMapObject);
                                    campaignJSONArray.put(campaignJson);
                                }
                            }
                            returnJson.put("enabledCampaigns", campaignJSONArray);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            // The return stops onSuccess from also being called after a conversion
                            // failure.
                            callback.onFailure(e);
                            return;
                        }
                        callback.onSuccess(returnJson);
                    }

                    @Override
                    public void onFailure(AHGPurchaseException e) {
                        LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.getProductList().　" + e.getMessage());
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.getAccountStatus().　" + e.getMessage());
                callback.onFailure(e);
            }
        });
    }

    // Parrot Balance（Purchased / Earned）の情報を取得する
    static void getParrotBalance(@NonNull final Callback callback) {
        // Reports only the two balances, without the totalBalance that getCoinPageInfo adds.
        setParrotAuthInfo();
        AHGPurchase.getAccountStatus(new AHGPurchase.Callback<Balance>() {
            @Override
            public void onSuccess(Balance balance) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("purchasedBalance", balance.getPurchasedBalance());
                    object.put("earnedBalance", balance.getEarnedBalance());
                    callback.onSuccess(object);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.getAccountStatus().　" + e.getMessage());
                callback.onFailure(e);
            }
        });
    }

    /**
     * Melvoza Coinの交換処理
     *
     * @param amount   交換するコイン数
     * @param callback 交換結果コールバック
     */
    static void exchangeMelvozaCoin(@NonNull String amount, @NonNull final Callback callback) {
        // Checks the Deka balance before exchanging: the exchange runs only when amount is not
        // more than totalBalance.
        setDekaAuthInfo();
        getDekaBalance(new Callback() {
            @Override
            public void onSuccess(JSONObject object) {
                // With no balance JSON the amount can't be checked, so the exchange is refused.
                if (object == null) {
                    callback.onFailure(new Exception("Couldn't execute Exchange API. reason: Deka Amounts is unKnown."));
                    return;
                }
                try {
                    // For example, amount "150" against totalBalance 120 fails, while "120" passes
                    // because equal is allowed. A missing totalBalance counts as "0". A
                    // non-numeric amount throws NumberFormatException and is reported as an
                    // unknown amount.
                    if (Integer.parseInt(amount) > Integer.parseInt(object.optString("totalBalance", "0"))) {
                        callback.onFailure(new Exception("Couldn't execute Exchange API. reason: Amounts unacceptable."));
                        return;
                    }
                } catch (NumberFormatException | NullPointerException e) {
                    callback.onFailure(new Exception("Couldn't execute Exchange API. reason: Deka Amounts is unKnown.", e));
                    return;
                }
                // Reached only after the balance check passes; the result reports the paid and
                // earned amounts of the exchange.
                AHGPurchase.exchangeCoin(amount, new AHGPurchase.Callback<Exchange>() {
                    @Override
                    public void onSuccess(Exchange exchange) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("paidAmount", exchange.getPaidAmount());
                            object.put("earnedAmount", exchange.getEarnedAmount());
                            callback.onSuccess(object);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(AHGPurchaseException e) {
                        LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.exchangeMelvozaCoin().　" + e.getMessage());
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * ユーザの誕生日を登録
     *
     * @param birthday
     * @param callback
     */
    static void registerUserBirthday(@NonNull String birthday, @NonNull final Callback callback) {
        // On success, the birthday string returned by the library is wrapped as {"birthday":
        // value}.
        setParrotAuthInfo();
        AHGPurchase.registerBirthday(birthday, new AHGPurchase.Callback<String>() {
            @Override
            public void onSuccess(String birthday) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("birthday", birthday);
                    callback.onSuccess(object);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.registerBirthday().　" + e.getMessage());
                callback.onFailure(e);
            }
        });
    }

    /**
     * Deka Balance（Purchased / Earned / Bonus）の情報を取得する
     */
    static void getDekaBalance(@NonNull final Callback callback) {
        // Sums three buckets, and bonus is folded into earnedBalance. For example, purchased 100,
        // earned 20 and bonus 5 give totalBalance 125 and earnedBalance 25, so earned here differs
        // from the Parrot earnedBalance.
        setDekaAuthInfo();
        AHGPurchase.getAccountStatusDeka(new AHGPurchase.Callback<BalanceDeka>() {
            @Override
            public void onSuccess(BalanceDeka balanceDeka) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("totalBalance", balanceDeka.getPurchasedBalance().intValue() + balanceDeka.getEarnedBalance().intValue() + balanceDeka.getBonusBalance().intValue());
                    object.put("purchasedBalance", balanceDeka.getPurchasedBalance());
                    object.put("earnedBalance", balanceDeka.getEarnedBalance().intValue() + balanceDeka.getBonusBalance().intValue());
                    callback.onSuccess(object);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.getAccountStatusDeka().　" + e.getMessage());
                callback.onFailure(e);
            }
        });
    }

    // 課金のセットアップを開始する
    static void startSetup() {
        // Sets Parrot auth info before the library's setup, like the other Parrot calls.
        setParrotAuthInfo();
        AHGPurchase.startSetup();
    }

    /**
     * 課金情報の価格文字列から単価を取得します。<br>
     * 「￥」と桁区切りの「,」を除去し、整数に変換できるかをチェックします。
     *
     * @param purchaseInfo 課金情報
     * @return 単価の文字列。変換に失敗した場合やpurchaseInfoがnullの場合は空文字
     */
    public static String getPriceFromSkuDetail(PurchaseInfo purchaseInfo) {
        // The parse only validates the string; the stripped string is what is returned. For
        // example, "￥1,200" gives "1200". Only the full-width "￥" is removed, so "¥1,200" or
        // "$1.99" fails to parse and gives "". A null price, or a value beyond int range, also
        // gives "".
        String amount = "";

        if (purchaseInfo != null) {
            String sPrice = purchaseInfo.getPrice();
            try {
                amount = sPrice.replace("￥", "").replace(",", "");
                Integer.parseInt(amount);
            } catch (Exception e) {
                LogUtil.e(TAG, "getPriceFromSkuDetail() Conversion Error", e);
                amount = "";
                return amount;
            }
            LogUtil.d(TAG, "getPriceFromSkuDetail() : price=" + amount);
        }
        return amount;
    }

    /**
     * 課金処理完了後のハンドリング用インターフェース
     */
    public interface PurchaseCallback {
        /**
         * Called with the entry for the purchased product id, or for the test id in debug builds,
         * which may be null if the map lacks it.
         */
        void onSuccessPurchase(PurchaseInfo purchaseInfo);
    }

    /**
     * 課金用共通コールバック
     */
    public interface Callback {
        /**
         * Receives the JSON built by each operation; each method documents its own keys.
         */
        void onSuccess(JSONObject object);

        void onFailure(Exception e);
    }
}
