/*
 * Gathers the game library's static native callbacks into one shared list, so tests can assert
 * which callbacks fired, in what order and with which arguments. Each nested class is a
 * Robolectric shadow whose @Implementation methods replace the library class's static methods of
 * the same name and parameters. These methods only record, so no native code runs. GameTestBase
 * registers every shadow here through @Config and clears the list before each test.
 */
package org.cocos2dx.javascript;

import java.util.ArrayList;
import java.util.List;

import jp.co.pelvimex.lib.AdGeneration;
import jp.co.pelvimex.lib.FWMisc;
import jp.co.pelvimex.lib.FWMovie;
import jp.co.pelvimex.lib.FWPurchaseGooglePlay;
import jp.co.pelvimex.lib.LocationService;
import jp.co.pelvimex.lib.PermanentStorage;
import jp.co.pelvimex.webview.FwWebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

/**
 * Test shadows of the native callbacks that the game's library would receive. Each call is kept
 * as its name and arguments joined by spaces, e.g. "onPuchaseCallback 102 SUCCESS".
 */
public class NativeCallbacks {
    /**
     * Static, so it lasts for the whole run. GameTestBase empties it before each test.
     */
    public static final List<String> calls = new ArrayList<>();

    static void record(String name, Object... args) {
        // Each argument is appended after one space using its String.valueOf form, so null appears
        // as "null". A call without arguments is just the name. Example:
        // record("onUpdateLocationCallback", 35.0, 139.5) gives "onUpdateLocationCallback 35.0
        // 139.5".
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    /**
     * Robolectric matches a shadow to its class through this annotation. It substitutes a method
     * only when the name and parameter types equal the real method's.
     */
    @Implements(FWMisc.class)
    public static class ShadowFWMisc {
        @Implementation
        protected static void onBrowserCallback(String uri) { record("onBrowserCallback", uri); }
        @Implementation
        protected static void onIDFACallback(String idfa, boolean isLATEnabled) { record("onIDFACallback", idfa, isLATEnabled); }
        @Implementation
        protected static void onRequestTextCallback(String str) { record("onRequestTextCallback", str); }
    }

    @Implements(FwWebViewClient.class)
    public static class ShadowFwWebViewClient {
        @Implementation
        protected static void responseCustomUrl(String url) { record("responseCustomUrl", url); }
    }

    @Implements(FWMovie.class)
    public static class ShadowFWMovie extends ShadowLinearLayout {
        @Implementation
        protected static void onFinishCallback() { record("onFinishCallback"); }
        @Implementation
        protected static void onTouchCallback() { record("onTouchCallback"); }
    }

    @Implements(FWPurchaseGooglePlay.class)
    public static class ShadowFWPurchaseGooglePlay {
        /**
         * The name is spelled exactly as the library's method, so assertions must use
         * "onPuchaseCallback" too.
         */
        @Implementation
        protected static void onPuchaseCallback(int tag, String json) { record("onPuchaseCallback", tag, json); }
    }

    @Implements(LocationService.class)
    public static class ShadowLocationService {
        @Implementation
        protected static void onStartServiceCallback(int resultCode) { record("onStartServiceCallback", resultCode); }
        @Implementation
        protected static void onUpdateLocationCallback(double latitude, double longitude) { record("onUpdateLocationCallback", latitude, longitude); }
        /**
         * LocationService and PermanentStorage both have onSettingCallback. The class prefix in
         * the recorded name tells the two apart.
         */
        @Implementation
        protected static void onSettingCallback(boolean enabled) { record("LocationService.onSettingCallback", enabled); }
    }

    @Implements(PermanentStorage.class)
    public static class ShadowPermanentStorage {
        @Implementation
        protected static void onRequestAvailableCallback(boolean isAvailable) { record("onRequestAvailableCallback", isAvailable); }
        @Implementation
        protected static void onSettingCallback(boolean isAvailable) { record("PermanentStorage.onSettingCallback", isAvailable); }
    }

    @Implements(AdGeneration.class)
    public static class ShadowAdGeneration {
        @Implementation
        protected static void onReceiveAdGenerationCallback() { record("onReceiveAdGenerationCallback"); }
        @Implementation
        protected static void onCloseAdGenerationCallback() { record("onCloseAdGenerationCallback"); }
        /**
         * Recorded as the result number, then the message. A null message shows as "null".
         */
        @Implementation
        protected static void onCompleteAdGenerationCallback(int result, String errMsg) { record("onCompleteAdGenerationCallback", result, errMsg); }
    }
}
