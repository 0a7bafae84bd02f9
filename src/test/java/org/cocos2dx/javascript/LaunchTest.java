/*
 * Checks the two ways into the game: an activity opened from a push that forwards to
 * StrikersActivity and finishes, and a direct launch whose view tree and audio engine setup are
 * inspected.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.crickettechnology.audio.Ck;

import jp.co.gartazo.strikers.OpenPushStartActivity;
import jp.co.pelvimex.lib.FWMovie;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class LaunchTest extends GameTestBase {
    @Test
    public void pushOpenStartsTheGameActivityAndFinishes() {
        // Only create() is run, so the forwarding start and the finish must already have happened
        // inside onCreate.
        OpenPushStartActivity open = Robolectric.buildActivity(OpenPushStartActivity.class).create().get();

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(StrikersActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(open.isFinishing());
    }

    @Test
    public void gameActivityLaysOutItsViewsAndStartsTheAudioEngine() {
        launch();
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // Expected order: GL surface at index 0, web view container at 1, movie view at 2. Both
        // overlays start hidden.
        assertEquals(3, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(View.GONE, strikersWebView().getVisibility());
        assertTrue(frame.getChildAt(2) instanceof FWMovie);
        assertEquals(View.GONE, frame.getChildAt(2).getVisibility());
        // Reads Ck's private static field sContext by reflection to show that the audio engine was
        // given the application context.
        assertSame(activity.getApplicationContext(), ReflectionHelpers.getStaticField(Ck.class, "sContext"));
    }
}
