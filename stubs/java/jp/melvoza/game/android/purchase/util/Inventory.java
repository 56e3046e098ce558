/*
 * Stand-in for the Google Play in-app billing helper's inventory (no billing service here): what
 * one query found, by product id. This store lists the details of its catalog's products and owns
 * nothing.
 */
package jp.melvoza.game.android.purchase.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    /** null when the product is not owned. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
