/*
 * Stand-in for the Google Play in-app billing helper's inventory (no billing service here): the
 * product details and the owned purchases one query found, by product id.
 */
package jp.melvoza.game.android.purchase.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    public void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public boolean hasSkuDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /** null when the product is not owned. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
