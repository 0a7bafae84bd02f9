package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TuneHelperTest {
    private ActivityController<StrikersActivity> _controller;

    @After
    public void destroy() {
        _controller.pause().stop().destroy();
    }

    private static List<String> trackerLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAppTracker")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void gameMeasureCallsReachTheTrackerAndResumeMeasuresTheSession() {
        _controller = Robolectric.buildActivity(StrikersActivity.class).setup();
        assertEquals(1, trackerLog().stream().filter("measureSession"::equals).count());

        TuneHelper.staticMeasureAction1("tutorial_done");
        TuneHelper.staticMeasureAction2("purchase", 120.0, "JPY");
        TuneHelper.staticMeasureAction3("purchase", 120.0, "JPY", "order-1");
        shadowOf(Looper.getMainLooper()).idle();

        List<String> log = trackerLog();
        assertTrue(log.contains("measureAction tutorial_done"));
        assertTrue(log.contains("measureAction purchase 120.0 JPY"));
        assertTrue(log.contains("measureAction purchase 120.0 JPY order-1"));
    }
}
