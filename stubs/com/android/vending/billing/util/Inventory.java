/*
 * Stand-in for the Play Store billing helper. The store's billing service is not here: it answers
 * unpaid, and only a test's own call makes it pay or gives it product details.
 */
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();
    final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(mSkuMap.values());
    }
}
