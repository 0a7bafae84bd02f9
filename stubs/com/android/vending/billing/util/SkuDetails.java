/*
 * Stand-in for the Play Store billing helper. The store's billing service is not here: it answers
 * unpaid, and only a test's own call makes it pay or gives it product details.
 */
package com.android.vending.billing.util;

public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;
    private final String mPriceCurrencyCode;

    public SkuDetails(String sku, String title, String price, String priceCurrencyCode) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
