/*
 * Checks the callbacks the ad loader sends to native code. With test mode on, one load reports
 * receipt, then completion with status 1, then close, and debug mode shows in the log. Without
 * test mode, the load completes with status 0 and NO_ADSTOCK.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;

public class AdGenerationTest extends GameTestBase {
    @Test
    public void aTestAdIsReceivedShownCompletedAndClosed() {
        launch();
        // Test mode is set before the load; the second test shows that a load without it finds no
        // ad in stock.
        AdGeneration.staticSetTestMode(true);
        AdGeneration.staticSetDebugMode(true);
        AdGeneration.staticLoadAdGeneration();
        idle();

        assertEquals(List.of("onReceiveAdGenerationCallback", "onCompleteAdGenerationCallback 1 ", "onCloseAdGenerationCallback"), calls);
        assertTrue(log("VAMP").contains("debug mode true"));
    }

    @Test
    public void withoutAnAdInStockTheLoadFails() {
        launch();
        AdGeneration.staticLoadAdGeneration();
        idle();

        assertEquals(List.of("onCompleteAdGenerationCallback 0 NO_ADSTOCK"), calls);
    }
}
