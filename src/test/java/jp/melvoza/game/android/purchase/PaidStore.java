/*
 * Replaces the billing helper with one whose shop is the owned map. Purchase records a purchase in
 * it under a numbered order id, inventory reports purchases from it, and consume removes them
 * unless consumeFails is set. Install must run after the purchase module exists, as it writes this
 * store into the logic's mHelper field by reflection.
 */
package jp.melvoza.game.android.purchase;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.purchase.util.IabHelper;
import jp.melvoza.game.android.purchase.util.Inventory;
import jp.melvoza.game.android.purchase.util.Purchase;
import jp.melvoza.game.android.purchase.util.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

/** Tests only: the billing stand-in set to paid. It sells and consumes the products it lists. */
public class PaidStore extends IabHelper {
    public final Map<String, Purchase> owned = new HashMap<>();
    /**
     * Pre-incremented, so order ids are numbered from GPA.1.
     */
    int orders;
    public boolean consumeFails;

    public PaidStore(Context context) {
        super(context);
    }

    /** Puts this store in place of the helper the purchase logic would make. */
    public PaidStore install() throws ReflectiveOperationException {
        Field helper = AHGPurchaseLogic.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(AHGPurchase.getInstanceWithoutAuthInfo(null, true).getLogic(), this);
        return this;
    }

    @Override
    protected Inventory inventory(List<String> moreSkus) {
        // Owned SKUs are added to the lookup so the inventory also carries their details.
        List<String> skus = new ArrayList<>(owned.keySet()); // details of what is owned, as a store gives
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        final Inventory listed = super.inventory(skus);
        return new Inventory() {
            @Override public boolean hasSkuDetails(String sku) { return listed.hasSkuDetails(sku); }
            @Override public SkuDetails getSkuDetails(String sku) { return listed.getSkuDetails(sku); }
            // Purchases come from the owned map, not from the parent's listing.
            @Override public boolean hasPurchase(String sku) { return owned.containsKey(sku); }
            @Override public Purchase getPurchase(String sku) { return owned.get(sku); }
        };
    }

    @Override
    protected Purchase purchase(Activity act, String sku, String developerPayload) {
        try {
            Purchase purchase = new Purchase("inapp", new JSONObject().put("orderId", "GPA." + ++orders)
                    .put("productId", sku).put("developerPayload", developerPayload).toString(), "signature");
            owned.put(sku, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected boolean consume(Purchase purchase) {
        // When consumeFails is set the map is left untouched; otherwise the result is true only if
        // the SKU was owned, so a second consume of the same purchase returns false.
        return !consumeFails && owned.remove(purchase.getSku()) != null;
    }
}
