/*
 * Base for Robolectric tests that launch StrikersActivity through its full lifecycle and read the
 * native callbacks recorded by the shadows in NativeCallbacks. The @Config list swaps those
 * library classes' static callbacks for recording versions. The shared calls list is cleared
 * before each test, and after each test a launched activity that is still alive is paused, stopped
 * and destroyed. Subclasses call launch, drive the helpers, and call idle so that work posted to
 * the main looper runs before they assert. The view accessors assume a fixed layout: the game's
 * frame is the content view's first child, the web view container is the frame's second child, and
 * the page is that container's second child.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Builds StrikersActivity as the system does, reads the native callbacks, and destroys the
 * activity after each test so that the helpers' static state is released.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {
    NativeCallbacks.ShadowFWMisc.class,
    NativeCallbacks.ShadowFwWebViewClient.class,
    NativeCallbacks.ShadowFWMovie.class,
    NativeCallbacks.ShadowFWPurchaseGooglePlay.class,
    NativeCallbacks.ShadowLocationService.class,
    NativeCallbacks.ShadowPermanentStorage.class,
    NativeCallbacks.ShadowAdGeneration.class,
})
public abstract class GameTestBase {
    protected ActivityController<StrikersActivity> controller;
    protected StrikersActivity activity;
    // This is the same list object as NativeCallbacks.calls, which is static and outlives each
    // test. That is why clearCallbacks must empty it before every test.
    protected final List<String> calls = NativeCallbacks.calls;

    @Before
    public void clearCallbacks() {
        calls.clear();
    }

    @After
    public void destroyActivity() {
        // controller stays null in a test that never calls launch. A test that already destroyed
        // the activity itself is skipped, so the lifecycle is not driven a second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected StrikersActivity launch() {
        return launch(new Intent(app(), StrikersActivity.class));
    }

    protected StrikersActivity launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in order, as a system launch
        // would.
        controller = Robolectric.buildActivity(StrikersActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the helpers' handlers and the GL thread stand-in have queued. */
    protected static void idle() {
        // Runs the tasks that are due now on the main looper. Tasks posted with a later time are
        // left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        // Registering a package under the Play services name makes code that looks that package up
        // find it installed.
        info.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    protected static ShadowLocationManager locationManager() {
        return shadowOf(app().getSystemService(LocationManager.class));
    }

    /** Answers a permission request as the system does, then runs what the answer queued. */
    protected void answerPermission(int requestCode, String[] permissions, int result) {
        // The grant results array holds only this one value, so it pairs with the first permission
        // in the request.
        activity.onRequestPermissionsResult(requestCode, permissions, new int[] { result });
        idle();
    }

    protected static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // Only the message text is kept, in the order it was logged for that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected StrikersWebView strikersWebView() {
        // The casts assume the game's frame is the content view's first child and the
        // StrikersWebView is the frame's second child (index 1). A different layout makes these
        // casts throw ClassCastException.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (StrikersWebView) frame.getChildAt(1);
    }

    protected WebView pageView() {
        // The WebView that shows pages is the StrikersWebView's second child.
        return (WebView) strikersWebView().getChildAt(1);
    }
}
