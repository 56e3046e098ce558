/*
 * Stand-in for the Google Play in-app billing helper's inventory (no billing service here): what
 * one query found, by product id. This store lists no product details and owns nothing.
 */
package jp.melvoza.game.android.purchase.util;

public class Inventory {
    public boolean hasSkuDetails(String sku) {
        return false;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    /** null when the product is not owned. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
