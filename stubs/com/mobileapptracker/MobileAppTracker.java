/*
 * Stand-in for the TUNE (MobileAppTracker) measurement SDK. No measurement server is here; each
 * call logs what it was given.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker sInstance;

    /**
     * The context is ignored here, and nothing measured through this instance ever leaves the
     * device, unlike the real SDK, which sends sessions and actions to its server.
     */
    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        Log.d(TAG, "init " + advertiserId + " " + conversionKey);
        sInstance = new MobileAppTracker();
        return sInstance;
    }

    public static MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        Log.d(TAG, "setGoogleAdvertisingId " + adId + " " + isLATEnabled);
    }

    public void setAndroidId(String androidId) {
        Log.d(TAG, "setAndroidId " + androidId);
    }

    public void setReferralSources(Activity activity) {
        Log.d(TAG, "setReferralSources " + activity.getCallingPackage());
    }

    public void measureSession() {
        Log.d(TAG, "measureSession");
    }

    public void measureAction(String eventName) {
        Log.d(TAG, "measureAction " + eventName);
    }

    public void measureAction(String eventName, double revenue, String currencyCode) {
        Log.d(TAG, "measureAction " + eventName + " " + revenue + " " + currencyCode);
    }

    public void measureAction(String eventName, double revenue, String currencyCode, String refId) {
        Log.d(TAG, "measureAction " + eventName + " " + revenue + " " + currencyCode + " " + refId);
    }
}
