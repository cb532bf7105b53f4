// Stand-in for in-app billing's Inventory (Play billing is a service this host lacks): the
// purchases the user owns, by product id. The stand-in's billing answers with an empty inventory
// (unpaid).
package vimo.co.seven.trainer.subscription.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** The purchase of the given product, or null when the user does not own it. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
