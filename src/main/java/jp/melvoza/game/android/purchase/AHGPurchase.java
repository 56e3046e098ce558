/*
 * Static facade over one AHGPurchase instance, which owns the AHGPurchaseLogic that does the
 * purchase work. Callers run create first, which also configures PurchaseApi, then setAuthInfo;
 * outside production they also call setRsaPublicKeyForTEST before startSetup and the operations.
 * Each operation asks getInstance for the instance. On failure getInstance reports to the
 * callback, or throws when there is none, and returns null, so the operation delegates to the
 * logic only on a non-null result. Teardown clears the static auth info and PurchaseApi.
 */
package jp.melvoza.game.android.purchase;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.purchase.api.PurchaseApi;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.exception.UninitializedException;
import jp.melvoza.game.android.purchase.log.Logger;
import jp.melvoza.game.android.purchase.res.RString;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.BalanceDeka;
import jp.melvoza.game.android.purchase.result.Exchange;
import jp.melvoza.game.android.purchase.result.ProductInfo;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.game.android.purchase.util.Purchase;

/**
 * AHGPurchase
 */
public class AHGPurchase {
    public static final String TAG = AHGPurchase.class.getSimpleName();

    /** 購入処理の遷移で使うリクエストコード */
    public static final int PURCHASE_REQUEST_CODE = 81215;

    /** 環境 */
    public enum Environment {
        /** 本番環境 */
        PRODUCTION,
        /** 検証環境 */
        STAGING,
        /** 開発環境 */
        DEVELOPMENT
    }

    /**
     * The single live instance: null before create and after destroy, which is exactly what
     * isCreated tests.
     */
    private static AHGPurchase sInstance = null;

    /** ロジックレイヤーへの参照 */
    private AHGPurchaseLogic mAHGPurchaseLogic;

    /** 認証パラメータ */
    private static AHGPurchaseAuthInfo mAHGPurchaseAuthInfo;


    // ########################################
    // # インスタンスの作成/破棄
    // ########################################

    /**
     * コンストラクタ (非公開)
     *
     * @param activity
     *        親Activity
     */
    private AHGPurchase(FragmentActivity activity) {
        // The activity is held only through a WeakReference, so this instance, reachable from the
        // static sInstance, does not keep the activity from being garbage collected.
        mAHGPurchaseLogic = new AHGPurchaseLogic(new WeakReference<FragmentActivity>(activity));
    }

    /**
     * AHGPurchaseの起動、準備、作成。<br>
     * 必ずPurchaseClientが利用される前（一番先）に呼ばれるもの。
     *
     * @param activity
     *            親Activity
     * @param env
     *            環境定義
     * @param userAgent
     *            JSON。クライアントアプリ情報
     * @param apiKey
     *            APIキー (リクエストの署名に使う)
     */
    public static void create(final FragmentActivity activity, final Environment env, final String userAgent, final String apiKey) {
        if (activity == null) {
            // Thrown before any teardown, so a null activity leaves an existing instance and its
            // auth info in place.
            throw new UninitializedException(TAG, "AHGPurchase(Activity) activity is null.");
        }

        // 既にインスタンスが存在している場合は破棄する
        if (null != sInstance) {
            // Tears down the previous logic and PurchaseApi and also clears the static auth info,
            // so setAuthInfo must be called again after re-creating; on the very first create,
            // auth info set beforehand survives.
            sInstance.internalDestroy();
        }

        // PurchaseApi is configured after this assignment and after internalDestroy above has
        // destroyed the old API, so the fresh API is not torn down.
        sInstance = new AHGPurchase(activity);

        // API URL ===============================================
        PurchaseApi.create(env, userAgent, apiKey);
    }

    public static void destroy() {
        if (sInstance != null) {
            // Same teardown as a re-create, clearing auth info and PurchaseApi; with no instance,
            // nothing is torn down and sInstance simply stays null.
            sInstance.internalDestroy();
        }
        sInstance = null;
    }

    /**
     * 認証パラメータのセットを行う。
     *
     * @param authInfo
     *        認証パラメータ
     */
    public static void setAuthInfo(final AHGPurchaseAuthInfo authInfo) {
        // Stored statically, apart from the instance; isInitialized and getAuthInfo read it, and
        // every internalDestroy clears it.
        mAHGPurchaseAuthInfo = authInfo;
    }


    // ########################################
    // # 初回呼び出し起動時の設定関連
    // ########################################

    /**
     * インスタンスやAPIが正しく初期化されているかチェックを行う
     *
     * 必須の初回設定後にtrueとなる
     */
    public static boolean isInitialized() {
        // True only when create has run and checkAuthParam accepts the stored auth info; e.g.
        // after create with an auth info whose userToken is "", this is false and every
        // auth-checked operation fails.
        return isCreated() && checkAuthParam(mAHGPurchaseAuthInfo);
    }

    /**
     * インスタンスやAPIが作成されているチェックを行う
     *
     * 必須の初回設定後にtrueとなる
     */
    public static boolean isCreated() {
        return null != sInstance;
    }

    /**
     * 認証パラメータのチェックを行う
     *
     * @return boolean 正しく設定されている場合はtrue
     */
    public static boolean checkAuthParam(final AHGPurchaseAuthInfo authParam) {
        // TextUtils.isEmpty is true for null and "", so userToken and packageName must each be
        // non-null and non-empty; the other four fields are not looked at here.
        return authParam != null
               && !TextUtils.isEmpty(authParam.getUserToken())
               && !TextUtils.isEmpty(authParam.getPackageName());
    }

    /**
    * 認証パラメータ(Deka)のチェックを行う
    *
    * @return boolean 正しく設定されている場合はtrue
    */
   public static boolean checkDekaAuthParam(final AHGPurchaseAuthInfo authParam) {
       // Requires clientId, accessToken, asId, asUserId and packageName; getInstance never calls
       // this check, only checkAuthParam through isInitialized.
       return authParam != null
              && !TextUtils.isEmpty(authParam.getClientId())
              && !TextUtils.isEmpty(authParam.getAccessToken())
              && !TextUtils.isEmpty(authParam.getAsId())
              && !TextUtils.isEmpty(authParam.getAsUserId())
              && !TextUtils.isEmpty(authParam.getPackageName());
   }


    /**
     * デバッグモードかどうかを取得する
     */
    public static boolean isDebug() {
        return Logger.isDebug();
    }

    /**
     * 公開鍵のセット。
     */
    public static void setRsaPublicKeyForTEST(final String tKey) {
        // checkForTest reads this key back: outside production, an empty key makes every
        // auth-checked getInstance fail.
        AHGPurchaseLogic.setRsaPublicKeyForTEST(tKey);
    }

    // ########################################
    // # Public method (Order of methods are shown as a screen flow)
    // ########################################

    /**
     * 開始処理
     */
    public static void startSetup() {
        // Setup runs silently, so an initialization failure reaches onFailure directly; either
        // outcome is only logged.
        startSetupInternal(new Callback<Void>() {
            @Override
            public void onSuccess(final Void object) {
                Logger.d(TAG, "startSetup success.");
            }

            @Override
            public void onFailure(final AHGPurchaseException e) {
                Logger.e(TAG, "startSetup failure.", e);
            };
        });
    }

    /**
     * 商品一覧取得
     *
     * @param callback
     *            コールバック
     */
    public static void getProductList(final Callback<ProductInfo> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        // Pattern shared by each operation below: getInstance has already reported any failure to
        // the callback, so null means stop without calling the logic.
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.getProductList(callback);
        }
    }

    /**
     * 残高取得
     *
     * @param callback
     *            コールバック
     */
    public static void getAccountStatus(final Callback<Balance> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.getBalance(callback);
        }
    }

    /**
     * 残高取得(Deka)
     */
    public static void getAccountStatusDeka(final Callback<BalanceDeka> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.getDekaBalance(callback);
        }
    }

    /**
     * セキュリティ判定取得
     */
    public static void getSecurity(final String itemToken, final Callback<BalanceDeka> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.getSecurity(itemToken, callback);
        }
    }

    /**
     * 残高チェック取得
     */
    public static void checkLimit(final String itemToken, final Callback<BalanceDeka> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.checkLimit(itemToken, callback);
        }
    }

    /**
     * 購入フロー （ユーザーからのアクションをトリガーに開始）
     *
     * @param itemToken
     *            アイテムトークン
     * @param callback
     *            コールバック
     */
    public static void purchaseCoinFlow(final String itemToken, final Callback<Map<String, PurchaseInfo>> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.startPurchaseProcess(itemToken, callback);
        }
    }

    /**
     * 金貨リトライフロー
     *
     * @param isSilently
     *            サイレントフラグ : 画面の表出有無を切り替えるフラグ。（TRUEの場合画面の表出はなし）
     */
    public static void retryGrantFlow(final Callback<Map<String, PurchaseInfo>> callback, final boolean isSilently) {
        // The silent flag is passed to getInstance as well, so an initialization failure goes
        // straight to callback.onFailure when isSilently is true.
        AHGPurchase ahgPurchase = getInstance(callback, isSilently);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.retryPurchase(callback, isSilently);
        }
    }

    /**
     * 未消費商品一覧取得
     *
     * @param isSilently
     *            サイレントフラグ : 画面の表出有無を切り替えるフラグ。（TRUEの場合画面の表出はなし）
     */
    public static void getUnConsumePurchaseList(final Callback<Map<String, Purchase>> callback, final boolean isSilently) {
        // getInstance gets no silent flag here, so an initialization failure takes the non-silent
        // path even when isSilently is true; the flag reaches only getUnConsumeList.
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.getUnConsumeList(callback, isSilently);
        }
    }

    /**
     * 未消費商品一覧を渡して消費させる
     */
    public static void consumePurchaseListForTEST(final Map<String, Purchase> unConsumePurchaseMap,
        final Callback<Map<String, PurchaseInfo>> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            // Only the map values are passed on. An empty map calls nothing, so the callback is
            // then never invoked, and a null map throws NullPointerException.
            List<Purchase> pList = new ArrayList<Purchase>();
            for (Map.Entry<String, Purchase> pEntry : unConsumePurchaseMap.entrySet()) {
                pList.add(pEntry.getValue());
            }

            if (pList.size() != 0) {
                ahgPurchase.mAHGPurchaseLogic.consumeProcess(pList, callback);
            }
        }
    }

    /**
     * 未消費商品一覧を渡しコインを再付与
     */
    public static void reGrantByPurchase(final List<Purchase> unConsumePurchaseList,
        final Callback<Map<String, PurchaseInfo>> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.grantCoinProcess(unConsumePurchaseList, callback);
        }
    }

    /**
     * 両替
     *
     * @param itemToken
     *            アイテムトークン
     */
    public static void exchangeCoin(final String itemToken, final Callback<Exchange> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.exchangeDekaCoin(itemToken, callback);
        }
    }

    /**
     * 誕生日登録
     * @param birthday 誕生日
     * @param callback コールバック
     */
    public static void registerBirthday(final String birthday, final Callback<String> callback) {
        AHGPurchase ahgPurchase = getInstance(callback);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.registerBirthday(birthday, callback);
        }
    }


    // ########################################
    // # インスタンス取得系
    // ########################################

    /**
     * 本インスタンスを取得する
     *
     * @param {@link Callback}
     *            コールバック
     * @return {@link AHGPurchase} 失敗時はNULL
     */
    static AHGPurchase getInstance(final Callback callback) {
        // Defaults to the non-silent path, with both the auth check and the test-key check.
        return getInstance(callback, false);
    }

    /**
     * 本インスタンスを取得する
     *
     * @param {@link Callback}
     *            コールバック
     * @param {@link Boolean}
     *            サイレントフラグ : コールバック不要で画面の表出有無を切り替えるフラグ。（TRUEの場合画面の表出はなし）
     * @return {@link AHGPurchase} 失敗時はNULL
     */
    static AHGPurchase getInstance(final Callback callback, final boolean isSilently) {
        return getInstance(callback, isSilently, true);
    }

    static AHGPurchase getInstanceWithoutAuthInfo(final Callback callback, final boolean isSilently) {
        // Skips the auth-info and test-key checks and only requires create to have run;
        // startSetupInternal uses this, so setup can run before setAuthInfo.
        return getInstance(callback, isSilently, false);
    }

    /**
     * 本インスタンスを取得する
     *
     * @param {@link Callback}
     *            コールバック
     * @param {@link Boolean}
     *            サイレントフラグ : コールバック不要で画面の表出有無を切り替えるフラグ。（TRUEの場合画面の表出はなし）
     * @param {@link Boolean}
     *            認証パラメータチェックフラグ : 認証パラメータが必要でcreateすら呼ばれてないポイントがあるため、それようにチェックを行う
     *            コンストラクタは１つなので、コンストラクタが呼ばれてsInstanceが作れれているかどうかを判断できるようにする
     * @return {@link AHGPurchase} 失敗時はNULL
     */
    private static AHGPurchase getInstance(final Callback callback, final boolean isSilently,
            final boolean needParamcheck) {

        // Order of checks: with needParamcheck, a missing create or bad auth info is an error, and
        // otherwise checkForTest decides; without it, only a missing create is an error. errorMsg
        // is assigned only on the two error branches, and the other branches return directly.
        final String errorMsg;

        // 初回 クライアントが何かしらの呼び出しを行う前に必須パラメータの設定が行われているかをチェックする
        // -- 実装ミス
        if (needParamcheck && !isInitialized()) {
            errorMsg = "AHGPurchase is not Initialized. (Not Created or Not Set AuthInfo)";
        } else if (!needParamcheck && !isCreated()) {
            errorMsg = "AHGPurchase is not Created.";
        } else if (!needParamcheck || checkForTest(callback, isSilently)) {
            return sInstance;
        } else {
            // checkForTest has already reported its own failure to the callback, so null is
            // returned without a second report.
            return null;
        }

        // Callers that pass null, such as handleActivityResult and AHGPurchaseActivity.onDestroy,
        // get an UninitializedException instead of a null return.
        if (null == callback) {
            // 実装ミスによって起きてしまうためExceptionにしてしまう
            throw new UninitializedException(TAG, errorMsg);
        }

        // Silent mode calls onFailure directly with no formatted message; otherwise
        // notifyCallbackFailure gets a message built from RString.errorOtherRetry, with errorMsg
        // as its argument.
        if (isSilently) {
            callback.onFailure(new AHGPurchaseException(StatusCode.API_UNINITIALIZED_ERROR, errorMsg, null));
        } else {
            AHGPurchaseLogic.notifyCallbackFailure(callback, new AHGPurchaseException(StatusCode.API_UNINITIALIZED_ERROR,
                    errorMsg, AHGPurchaseLogic.messageFormat(RString.errorOtherRetry(), new Object[]{errorMsg})));
        }
        return null;
    }

    /**
     * テストのためのチェック。<br>
     * テスト環境で、テスト用パラメータが渡されているかをチェックする。
     *
     * @param callback
     *            コールバック
     * @param isSilently
     *            サイレントか
     * @return テスト環境で問題ないか TRUE:テストで問題なし
     */
    static boolean checkForTest(final Callback callback, final boolean isSilently) {
        // Production never requires the test key; elsewhere, a null or empty key from
        // AHGPurchaseLogic fails here.
        if (!PurchaseApi.isProduction()
                && TextUtils.isEmpty(AHGPurchaseLogic.getRsaPublicKeyForTEST())) {
            final String errorMsg =
                    " ***** TEST MESSAGE ***** Parameter is not set for Test. (RSA PUBLIC KEY)";
            if (null == callback) {
                // Mirrors getInstance: with no callback the failure is thrown, and with one it is
                // reported silently or through notifyCallbackFailure before false is returned.
                throw new UninitializedException(TAG, errorMsg);
            }

            if (isSilently) {
                callback.onFailure(new AHGPurchaseException(StatusCode.API_UNINITIALIZED_ERROR, errorMsg, null));
            } else {
                AHGPurchaseLogic.notifyCallbackFailure(callback, new AHGPurchaseException(StatusCode.API_UNINITIALIZED_ERROR,
                        errorMsg, AHGPurchaseLogic.messageFormat(RString.errorOtherRetry(), new Object[]{errorMsg})));
            }
            return false;
        }
        return true;
    }


    // ########################################
    // # 破棄系
    // ########################################

    private void internalDestroy() {
        // Because the auth info and PurchaseApi are static, clearing them here also affects
        // whichever instance comes next, not only this one.
        if (null != mAHGPurchaseLogic) {
            mAHGPurchaseLogic.destroy();
        }
        mAHGPurchaseLogic = null;

        mAHGPurchaseAuthInfo = null;

        PurchaseApi.destroy();
    }


    // ########################################
    // # Getter/Setter
    // ########################################

    static AHGPurchaseAuthInfo getAuthInfo() {
        return mAHGPurchaseAuthInfo;
    }

    /**
     * 起動時の設定
     *
     * @note
     * 認証チェックをすっ飛ばして設定のみ行う
     *
     */
    static void startSetupInternal(final Callback<Void> callback) {
        // Silent and without the auth check, so a failure goes straight to callback.onFailure, and
        // setup can run before setAuthInfo.
        final AHGPurchase ahgPurchase = getInstanceWithoutAuthInfo(callback, true);
        if (null != ahgPurchase) {
            ahgPurchase.mAHGPurchaseLogic.setup(callback);
        }
    }

    AHGPurchaseLogic getLogic() {
        return mAHGPurchaseLogic;
    }

    static boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // getInstance(null) never returns null, because every failure branch throws when the
        // callback is null; it still throws UninitializedException if create ran but auth info or,
        // outside production, the test key is missing.
        return getInstance(null).mAHGPurchaseLogic.handleActivityResult(requestCode, resultCode, data);
    }


    // ########################################
    // # 内部で利用するコールバック関連
    // ########################################

    /**
     * コールバック
     *
     * @note
     * 内部処理Activity -> 本処理へ流すためのコールバック。<br>
     * ※思想として、クライアントが実装するのは {@link Callback}
     *
     * @param <T>
     *            型
     */
    public interface AHGPurchaseListener<T> {
        /**
         * 処理終了通知
         *
         * @param result
         *            結果
         */
        public void onInternalFinished(T result);
    }

    /**
     * コールバック
     *
     * @param <T>
     *            型
     */
    public interface Callback<T> {
        /**
         * 処理成功通知
         *
         * @param object
         *            結果
         */
        public void onSuccess(T object);

        /**
         * 失敗通知
         *
         * @param e
         *            失敗理由
         */
        public void onFailure(final AHGPurchaseException e);
    }
}
