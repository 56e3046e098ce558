/*
 * Wraps in-app purchasing around the billing SDK's IABilling statics. callStartSetupApi prepares
 * billing ahead of time. callPurchaseApi checks for an access token, creates and sets up billing
 * if it does not exist yet, and starts the purchase flow. On success it notifies the caller's
 * PurchaseCallback; then, if the static skuDetailCallback is set, it looks up the product details
 * for the purchased SKU with a new IabHelper and passes them with the purchase to that callback.
 * getPriceFromSkuDetail turns a formatted price into a digits-only string.
 */
package jp.melvoza.game.android.ahg.activity;

import android.app.Activity;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.purchase.IABilling;
import com.solvoria.android.sdk.purchase.util.IabHelper;
import com.solvoria.android.sdk.purchase.util.IabResult;
import com.solvoria.android.sdk.purchase.util.Inventory;
import com.solvoria.android.sdk.purchase.util.Purchase;
import com.solvoria.android.sdk.purchase.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.ahg.util.LogUtil;
import jp.melvoza.game.android.ahg.util.UserUtil;

public class GamePurchase {

	public static interface PurchaseCallback {
		void onFinishSuccessfully();
	}

	/**
	 * callPurchaseApiをするのにIABillingの初期化をする。
	 * @param activity IABiilingのcreateに渡すActivity
	 */
	public static void callStartSetupApi(Activity activity) {
		// IABillingの初期化の有無を確認する
		if (!IABilling.isCreate()) {
			// The else branch only reruns setup, for billing that was already created.
			IABilling.create(activity);
		} else {
			IABilling.startSetup();
		}
	}

	/**
	 * 購入処理を行う。
	 * @param proivdeParams IABilling.startPurchaseにparamsとして渡す
	 * @param activity IABiilingのcreate/startPurchaseに渡すActivity
	 */
	public static void callPurchaseApi(Map<String, String> proivdeParams, final Activity activity, final PurchaseCallback purchaseCallback) {
		LogUtil.d("callPurchaseApi");

		// Without an access token the call returns silently, and neither callback is invoked.
		if ( !UserUtil.isHaveAccessToken(activity.getApplicationContext()) ) {
			LogUtil.d("AHG@ debug GamePurchase callPurchaseApi() : Don't have accessToken!!");
			return;
		}

		// IABillingの初期化の有無を確認する
		if (!IABilling.isCreate()) {
			// Setup is started explicitly right after create here, whereas callStartSetupApi calls
			// only create on first use.
			IABilling.create(activity);
			IABilling.startSetup();
		}

		// 購入のダイアログを表示
		final Map<String, String> params = proivdeParams;
		IABilling.startPurchase(new Solvoria.Callback<Purchase>() {
			@Override
			public void onSuccess(Purchase data) {
				LogUtil.d("AHG@ debug GamePurchase callPurchaseApi() IABilling.startPurchase() : onSuccess()");
				//購入などを終える。
				purchaseCallback.onFinishSuccessfully();

				//購入後の処理を呼ばれる
				processAfterBuyCoin(data);

				// Read when the purchase succeeds, not when it starts, so a callback assigned
				// during the flow is still used.
				if(skuDetailCallback!=null){
					//SkuDetailCallbackの設定が有る場合のみ呼び出す
					getSkuDetailLogic(data, activity, skuDetailCallback);
				}
			}

			@Override
			public void onFailure(SolvoriaException error) {
				// Failures are only logged; purchaseCallback is not called.
				LogUtil.w("AHG@ debug GamePurchase callPurchaseApi() IABilling.startPurchase() : onFailure()", error);
			}
		}, params);
	}

	/**
	 * 購入後の処理を呼ぶダミー関数。
	 * @param purchase データ
	 */
	protected static void processAfterBuyCoin(Purchase purchase){
	}

	/**
	 * Static and shared by every purchase; assign it before purchasing to receive product details,
	 * or leave it null to skip the lookup.
	 */
	public static SkuDetailCallback skuDetailCallback;

	public static interface SkuDetailCallback{
		/**
		 * SKUDetail
		 * @param sku 商品詳細
		 * @param purchase データ
		 */
		void onQuerySkuDetailFinished(SkuDetails sku, Purchase purchase);
	}

	/**
	 * 購入データのSKUから商品詳細を問い合わせる。
	 * @param data 購入データ
	 * @param activity
	 * @param callback
	 */
	private static void getSkuDetailLogic(Purchase data,Activity activity,final SkuDetailCallback callback){
		if(data == null){
			return;
		}
		final Purchase purchase = data;

		final String productId = purchase.getSku();

		LogUtil.d("AHG@ debug GamePurchase getSkuDetailLogic() productId = " + productId);

		final List<String> moreList = new ArrayList<String>();
		moreList.add(productId);

		// A separate helper is set up for each lookup, and only a setup response of 0 goes on to
		// an inventory query for this single SKU with details requested.
		final IabHelper iabHelper = new IabHelper(activity.getApplicationContext());
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if(result != null && result.getResponse() == 0 ){
					iabHelper.queryInventoryAsync(true, moreList, new IabHelper.QueryInventoryFinishedListener(){

						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							LogUtil.d("AHG@ debug GamePurchase getSkuDetailLogic() queryInventoryAsync() onQueryInventoryFinished() START");
							// The callback fires only when the query succeeded and details exist
							// for the SKU; in any other case nothing is reported.
							if(result!= null && result.getResponse() == 0){
								if(inv!=null && inv.hasDetails(productId)){
									callback.onQuerySkuDetailFinished(inv.getSkuDetails(productId), purchase);
								}
							}
						}

					});
				}
			}
		});
	}

	public static String getPriceFromSkuDetail(SkuDetails sku) {
		String price = "";
		// A null sku yields the empty string.
		if (sku != null) {
			price = sku.getPrice();
			String priceNum;
			try {
				// Strips the escaped symbol and commas, then parses the rest only to check that it
				// is an int. For example, 1,200 becomes 1200, while text that is not a number or
				// lies outside the int range returns an empty string.
				priceNum = price.replace("\uffe5", "");
				priceNum = priceNum.replace(",", "");
				@SuppressWarnings("unused")
				int priceNumTmp = Integer.parseInt(priceNum);
			} catch (Exception e) {
				LogUtil.e("AHG@ debug GamePurchase getPriceFromSkuDetail() Conversion Error",e);
				return "";
			}
			price = priceNum;
			LogUtil.d("AHG@ debug GamePurchase getPriceFromSkuDetail() : price=" + price);
		}
		return price;
	}
}
