/*
 * Holds the inputs for one IabHelper operation in final fields: the purchases, the activity, the
 * product ids and a payload. Any of them may be null; the no-argument constructor sets all four to
 * null for operations that need none. The list references are kept as given, not copied.
 */
package jp.melvoza.game.android.purchase;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import jp.melvoza.game.android.purchase.util.Purchase;

/**
 * IabHelperの1回の操作(在庫照会・購入・消費)に渡すパラメータ.
 */
class IabParameter {

    private final List<Purchase> purchaseList;
    private final FragmentActivity activity;
    private final List<String> productIds;
    private final String payload;

    IabParameter() {
        this(null, null, null, null);
    }

    IabParameter(List<Purchase> purchaseList, FragmentActivity activity, List<String> productIds, String payload) {
        this.purchaseList = purchaseList;
        this.activity = activity;
        this.productIds = productIds;
        this.payload = payload;
    }

    List<Purchase> getPurchaseList() {
        return purchaseList;
    }

    FragmentActivity getActivity() {
        return activity;
    }

    List<String> getProductIds() {
        return productIds;
    }

    String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // Includes every field, so logging this prints the purchase list and the payload too.
        return "IabParameter [purchaseList=" + purchaseList + ", activity=" + activity
                + ", productIds=" + productIds + ", payload=" + payload + "]";
    }
}
