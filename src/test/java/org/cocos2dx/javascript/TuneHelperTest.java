/*
 * Checks that TuneHelper's three measure calls, taking one to three extra arguments, reach the
 * tracker, read back through the "MobileAppTracker" log tag, and that a launch measures the
 * session exactly once.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class TuneHelperTest extends GameTestBase {
    @Test
    public void gameMeasureCallsReachTheTrackerAndResumeMeasuresTheSession() {
        launch();
        // Counted rather than checked with contains, so a second measureSession during setup would
        // fail the test.
        assertEquals(1, log("MobileAppTracker").stream().filter("measureSession"::equals).count());

        TuneHelper.staticMeasureAction1("tutorial_done");
        TuneHelper.staticMeasureAction2("purchase", 120.0, "JPY");
        TuneHelper.staticMeasureAction3("purchase", 120.0, "JPY", "order-1");
        idle();

        List<String> log = log("MobileAppTracker");
        assertTrue(log.contains("measureAction tutorial_done"));
        assertTrue(log.contains("measureAction purchase 120.0 JPY"));
        assertTrue(log.contains("measureAction purchase 120.0 JPY order-1"));
    }
}
