/*
 * Stand-in for the Play Store billing helper. The store's billing service is not here: it answers
 * unpaid, and only a test's own call makes it pay or gives it product details.
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOriginalJson;

    public Purchase(String sku, String developerPayload, String orderId) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        try {
            mOriginalJson = new JSONObject()
                .put("orderId", orderId)
                .put("productId", sku)
                .put("developerPayload", developerPayload)
                .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    /** No store key signs it here. */
    public String getSignature() {
        return "";
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
