/*
 * Stand-in store's catalog (no Play billing service here): the products that the store lists to
 * everyone, paid or not, with their prices in yen and their titles. The purchase stand-in
 * (stubs/server PurchaseStandIn) sells these same products at these prices.
 */
package jp.melvoza.game.android.purchase.util;

import java.util.Locale;

public enum StoreCatalog {
    COIN120("jp.melvoza.paris.coin120", 120, "100 Coins"),
    COIN1200("jp.melvoza.paris.coin1200", 1200, "1,100 Coins"),
    COIN10000("jp.melvoza.paris.coin10000", 10000, "10,000 Coins");

    public final String sku;
    public final int priceJPY;
    final String title;

    StoreCatalog(String sku, int priceJPY, String title) {
        this.sku = sku;
        this.priceJPY = priceJPY;
        this.title = title;
    }

    /** The store's details of sku, its price as the store shows it (e.g. "￥1,200"); null if not listed. */
    static SkuDetails details(String sku) {
        for (StoreCatalog product : values()) {
            if (product.sku.equals(sku)) {
                return new SkuDetails(sku, "inapp", String.format(Locale.JAPAN, "\uffe5%,d", product.priceJPY),
                        product.title, "");
            }
        }
        return null;
    }
}
