/*
 * Checks in-app purchases against the billing helper used in tests. Init reports 102, and a
 * purchase opens the store screen and reports 100 with a JSON of product id, transaction and
 * receipt. Restore reports the same transaction and commit reports 103. An unpaid return gives
 * -1005 with an error JSON, and product info reports 101 for the SKUs the store knows.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.SkuDetails;

import org.cocos2dx.javascript.GameTestBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class FWPurchaseGooglePlayTest extends GameTestBase {
    private static final String SKU = "sansuma_jp_money_point_1";
    /**
     * Prefix of the success callback; the text after it is the purchase JSON.
     */
    private static final String PURCHASED = "onPuchaseCallback 100 ";

    private IabHelper store;

    @Before
    public void initStore() {
        launch();
        // The activity's _purchaseGooglePlay field is private, so reflection fetches it to reach
        // its IabHelper.
        FWPurchaseGooglePlay purchase = ReflectionHelpers.getField(activity, "_purchaseGooglePlay");
        store = purchase._helper;
        // Init runs before each test, so every test starts with the 102 SUCCESS callback in calls.
        FWPurchaseGooglePlay.staticInit();
        idle();
    }

    /** Asks for the product, checks that the store's screen opened, and returns from it. */
    private void buyThroughTheStoreScreen(String sku) {
        FWPurchaseGooglePlay.staticPurchaseProduct(sku);
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The store screen must start with request code 8286 and carry the SKU as an extra. Its
        // result is then returned as OK.
        assertEquals(8286, screen.requestCode);
        assertEquals(sku, screen.intent.getStringExtra(IabHelper.EXTRA_SKU));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    private JSONObject lastPurchase() throws Exception {
        // reduce keeps the last match, so the newest purchase is parsed; get throws if there is
        // none.
        String call = calls.stream().filter(c -> c.startsWith(PURCHASED)).reduce((a, b) -> b).get();
        return new JSONObject(call.substring(PURCHASED.length()));
    }

    @Test
    public void paidPurchaseIsReportedRestoredAndCommitted() throws Exception {
        assertEquals("onPuchaseCallback 102 SUCCESS", calls.get(0));
        // setPaid makes the helper treat the purchase as paid.
        store.setPaid(true);

        buyThroughTheStoreScreen(SKU);
        JSONObject purchase = lastPurchase();
        assertEquals(SKU, purchase.getString("product_id"));
        String transaction = purchase.getString("transaction");
        // The receipt is itself a JSON string, and its orderId equals the transaction.
        assertEquals(transaction, new JSONObject(purchase.getString("receipt")).getString("orderId"));

        FWPurchaseGooglePlay.staticRestoreTransactions();
        idle();
        assertEquals(transaction, lastPurchase().getString("transaction"));

        // Committing the transaction reports 103 with an empty tail.
        FWPurchaseGooglePlay.staticCommitTransaction(transaction);
        idle();
        assertEquals("onPuchaseCallback 103 ", calls.get(calls.size() - 1));
    }

    @Test
    public void unpaidPurchaseGivesTheErrorJson() {
        buyThroughTheStoreScreen(SKU);

        // When nothing is paid, the return maps to -1005 with the message as JSON, and no purchase
        // JSON is sent.
        assertEquals("onPuchaseCallback -1005 {\"message\":\"User cancelled.\"}", calls.get(calls.size() - 1));
        assertFalse(calls.stream().anyMatch(c -> c.startsWith(PURCHASED)));
    }

    @Test
    public void buyingAnOwnedProductAgainRestoresIt() throws Exception {
        store.setPaid(true);
        buyThroughTheStoreScreen(SKU);
        String transaction = lastPurchase().getString("transaction");
        calls.clear();

        // The SKU is already owned, so this request gives a single callback that carries the
        // earlier transaction.
        FWPurchaseGooglePlay.staticPurchaseProduct(SKU);
        idle();

        assertEquals(1, calls.size());
        assertEquals(transaction, lastPurchase().getString("transaction"));
    }

    @Test
    public void initTwiceSaysInited() {
        // A second init reports INITED instead of SUCCESS.
        FWPurchaseGooglePlay.staticInit();
        idle();

        assertEquals("onPuchaseCallback 102 INITED", calls.get(calls.size() - 1));
    }

    @Test
    public void productInfoListsTheProductsTheStoreKnows() throws Exception {
        store.addSkuDetails(new SkuDetails(SKU, "100 points", "¥120", "JPY"));

        // The unknown SKU is left out. The result is a JSON object keyed by index strings starting
        // at "0".
        FWPurchaseGooglePlay.staticRequestProductsInfo(new String[] { SKU, "unknown_sku" });
        idle();

        String call = calls.get(calls.size() - 1);
        assertTrue(call.startsWith("onPuchaseCallback 101 "));
        JSONObject info = new JSONObject(call.substring("onPuchaseCallback 101 ".length()));
        assertEquals(1, info.length());
        JSONObject item = info.getJSONObject("0");
        assertEquals(SKU, item.getString("sku"));
        assertEquals("100 points", item.getString("title"));
        assertEquals("¥120", item.getString("price"));
        assertEquals("JPY", item.getString("currency"));
    }
}
