/*
 * Exercises StrikersActivity's lifecycle hooks, deep links and back key against the helpers it
 * drives. Location updates and the page view follow pause and resume, and destroy releases
 * location updates and stored values. A VIEW link is stored under "intentUri" at launch and on
 * each new intent; a new intent also forwards the link through onBrowserCallback. The back key
 * loads a set back URL first, otherwise goes back in history, and hides the web view when neither
 * applies.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import jp.co.pelvimex.lib.LocationService;
import jp.co.pelvimex.lib.PermanentStorage;
import jp.co.pelvimex.webview.FwWebView;

import org.junit.Test;

public class StrikersActivityTest extends GameTestBase {
    private static final String LINK = "strikers://invite?code=7";

    private boolean pressBack() {
        // Returns onKeyDown's result, where true means the activity handled the key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void showWebView() {
        FwWebView.staticShow();
        idle();
    }

    @Test
    public void pauseStopsLocationAndPausesTheWebViewAndDestroyReleasesTheHelpers() {
        // The location permission is granted up front, so starting the service registers a
        // listener without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        // The resume inside setup() has also resumed the page view.
        assertTrue(shadowOf(pageView()).wasOnResumeCalled());
        LocationService.staticStartService();
        idle();
        assertFalse(locationManager().getLocationUpdateListeners().isEmpty());

        controller.pause();
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(pageView()).wasOnPauseCalled());

        // After resuming, location is started again and a value is stored, so destroy has both to
        // release.
        controller.resume();
        LocationService.staticStartService();
        PermanentStorage.staticSetStringForKey("1", "a");
        idle();
        controller.pause().stop().destroy();
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
        // The set call takes the value "1" first and the key "a" second. After destroy, reading
        // "a" gives the empty string.
        assertEquals("", PermanentStorage.staticGetStringForKey("a"));
    }

    @Test
    public void deepLinkAtStartAndAsANewIntentIsKeptAndANewOneSentToTheGame() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK), app(), StrikersActivity.class));
        assertEquals(LINK, PermanentStorage.staticGetBinaryStringForKey("intentUri"));

        String next = "strikers://shop?item=3";
        // newIntent delivers onNewIntent. The link is stored at once, but the game callback
        // appears only after idle.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(next)));
        assertEquals(next, PermanentStorage.staticGetBinaryStringForKey("intentUri"));
        idle();
        assertTrue(calls.contains("onBrowserCallback " + next));
    }

    @Test
    public void anIntentWithoutALinkClearsTheStoredOne() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK), app(), StrikersActivity.class));

        // A MAIN intent has no data. It clears the stored link, and no callback is sent.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        idle();

        assertEquals("", PermanentStorage.staticGetBinaryStringForKey("intentUri"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void backKeyLoadsTheBackUrlWhileOneIsSet() {
        launch();
        showWebView();
        FwWebView.staticSetBackUrl("https://example.com/top");
        idle();
        // History is available, but the back URL still takes precedence: it is loaded, goBack is
        // never called, and the view stays shown.
        shadowOf(pageView()).setCanGoBack(true);

        assertTrue(pressBack());

        assertEquals("https://example.com/top", shadowOf(pageView()).getLastLoadedUrl());
        assertEquals(0, shadowOf(pageView()).getGoBackInvocations());
        assertEquals(View.VISIBLE, strikersWebView().getVisibility());
    }

    @Test
    public void backKeyGoesBackInHistoryAndThenHidesTheWebView() {
        launch();
        showWebView();
        shadowOf(pageView()).setCanGoBack(true);

        assertTrue(pressBack());
        assertEquals(1, shadowOf(pageView()).getGoBackInvocations());
        assertEquals(View.VISIBLE, strikersWebView().getVisibility());

        // With no history left, the next back press hides the web view instead of going back.
        shadowOf(pageView()).setCanGoBack(false);
        assertTrue(pressBack());
        assertEquals(View.GONE, strikersWebView().getVisibility());
    }
}
