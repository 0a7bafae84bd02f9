/*
 * Runs FpsController at 20 fps on the main looper for half a second of real time, counting
 * renderer steps through mFrameCount. It then checks that stop ends the stepping, allowing at most
 * one more step.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FpsControllerTest {
    @Test
    public void stepsTheRendererAboutOncePerFrameUntilStopped() throws Exception {
        Cocos2dxRenderer renderer = new Cocos2dxRenderer();
        FpsController controller = new FpsController(new Cocos2dxGLSurfaceView(RuntimeEnvironment.getApplication()), renderer, 20);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        controller.start();
        // The loop is bounded by wall-clock time, so the count reflects the controller's own
        // pacing rather than a fixed number of tasks.
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(500);
        while (System.nanoTime() < end) {
            looper.runOneTask();
        }
        int steps = renderer.mFrameCount;
        // 20 fps for half a second: at most 11 frames, the first at once.
        assertTrue("steps: " + steps, steps >= 6 && steps <= 11);

        controller.stop();
        looper.idle();
        int afterStop = renderer.mFrameCount;
        // One step that was already queued when stop was called may still run.
        assertTrue(afterStop - steps <= 1);
        // 100 ms is two frame periods at 20 fps (50 ms each). The count staying the same after
        // idling shows that no further step was scheduled.
        Thread.sleep(100);
        looper.idle();
        assertEquals(afterStop, renderer.mFrameCount);
    }
}
