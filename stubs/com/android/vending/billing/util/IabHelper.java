/*
 * Stand-in for the Play Store billing helper. The store's billing service is not here: it answers
 * unpaid, and only a test's own call makes it pay or gives it product details.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public boolean mAsyncInProgress = false;

    private final Map<String, Purchase> mOwned = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> mStoreSkuDetails = new HashMap<String, SkuDetails>();
    private boolean mPaid = false;

    private int mRequestCode;
    private String mPurchasingSku;
    private String mPurchasingPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * This stub ignores the context and the public key. The real helper binds to the billing
     * service and checks purchase signatures with that key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: whether the store takes the user's money. */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    /** For tests only: the product details the store knows. */
    public void addSkuDetails(SkuDetails details) {
        mStoreSkuDetails.put(details.getSku(), details);
    }

    /**
     * This stub reports success at once on the caller's thread. The real helper binds to the
     * service first and reports later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        inventory.mPurchaseMap.putAll(mOwned);
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (mStoreSkuDetails.containsKey(sku)) {
                    inventory.mSkuMap.put(sku, mStoreSkuDetails.get(sku));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (mOwned.get(purchase.getSku()) == purchase) {
            mOwned.remove(purchase.getSku());
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (mOwned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned"), null);
            return;
        }
        mAsyncInProgress = true;
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingPayload = extraData;
        mPurchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /**
     * This stub ignores resultCode and data and decides only by setPaid. The real helper reads the
     * purchase from data and verifies its signature.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mAsyncInProgress || requestCode != mRequestCode) {
            return false;
        }
        mAsyncInProgress = false;
        if (!mPaid) {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
            return true;
        }
        Purchase purchase = new Purchase(mPurchasingSku, mPurchasingPayload, "GPA." + UUID.randomUUID());
        mOwned.put(mPurchasingSku, purchase);
        mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void dispose() {
        mAsyncInProgress = false;
        mPurchaseListener = null;
    }
}
