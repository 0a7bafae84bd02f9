/*
 * Stand-in for the AppsFlyer attribution SDK. No attribution server is here; each call logs what
 * it was given.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The key is only logged and the listener and context are ignored, so unlike the real SDK no
     * conversion data ever reaches the listener.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void sendDeepLinkData(Activity activity) {
        Log.d(TAG, "sendDeepLinkData " + activity.getIntent().getData());
    }

    public void enableUninstallTracking(String senderId) {
        Log.d(TAG, "enableUninstallTracking " + senderId);
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking " + application.getPackageName());
    }

    public void setCustomerUserId(String userId) {
        Log.d(TAG, "setCustomerUserId " + userId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
