/*
 * Stand-in for the Google Play in-app billing helper's purchase record (no billing service
 * here): the store's purchase JSON, read for its order id, product id and developer payload, and
 * its signature.
 */
package jp.melvoza.game.android.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String developerPayload;

    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        final JSONObject json = new JSONObject(originalJson);
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
