/*
 * Checks the tracking bridge. A user id saved in binary storage reaches the SDK before init on the
 * next launch. Event JSON is passed as a map, and a purchase becomes an af_purchase event carrying
 * revenue and currency.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppsFlyerTest extends GameTestBase {
    @Test
    public void storedUserIdEventsAndPurchasesReachTheSdk() {
        launch();
        // Nothing is stored on the first launch, so no customer id is set.
        assertFalse(log("AppsFlyerLib").stream().anyMatch(m -> m.startsWith("setCustomerUserId")));
        PermanentStorage.staticSetBinaryStringForKey("u-42", "D_USER_ID");
        // The id is read at startup, so the activity is destroyed and the log cleared before
        // relaunching. The order is then checked: the id is set before init.
        controller.pause().stop().destroy();
        ShadowLog.clear();

        launch();
        List<String> sdk = log("AppsFlyerLib");
        assertEquals("setCustomerUserId u-42", sdk.get(0));
        assertEquals("init YOUR_APPSFLYER_DEV_KEY", sdk.get(1));

        AppsFlyer.staticTrackEvent("level_up", "{\"level\":3}");
        AppsFlyer.staticTrackPurchase("120", "JPY");
        idle();
        sdk = log("AppsFlyerLib");
        assertTrue(sdk.contains("trackEvent level_up {level=3}"));
        String purchase = sdk.get(sdk.size() - 1);
        assertTrue(purchase.startsWith("trackEvent af_purchase {"));
        assertTrue(purchase.contains("af_revenue=120"));
        assertTrue(purchase.contains("af_currency=JPY"));
    }

    @Test
    public void invalidEventJsonPassesANullMap() {
        launch();
        // Text that is not JSON gives a null attribute map, and the event is still sent.
        AppsFlyer.staticTrackEvent("level_up", "level 3");
        idle();

        assertTrue(log("AppsFlyerLib").contains("trackEvent level_up null"));
    }
}
