/*
 * Stand-in for the VAMP ad SDK. There is no ad network here: in test mode an ad is always in
 * stock, otherwise none is.
 */
package jp.supership.vamp;

import android.app.Activity;
import android.util.Log;

public class VAMP {
    private static final String TAG = "VAMP";
    private static boolean sTestMode = false;

    private final String mAppId;
    private final String mAdsId;
    private VAMPListener mListener;
    private AdvancedListener mAdvancedListener;
    private boolean mLoaded = false;

    private VAMP(Activity activity, String adsId) {
        mAppId = activity.getPackageName();
        mAdsId = adsId;
    }

    public static VAMP getVampInstance(Activity activity, String adsId) {
        return new VAMP(activity, adsId);
    }

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static void setDebugMode(boolean debugMode) {
        Log.d(TAG, "debug mode " + debugMode);
    }

    public void setVAMPListener(VAMPListener listener) {
        mListener = listener;
    }

    // Spelled as the callers spell it.
    public void setAdvancedListner(AdvancedListener listener) {
        mAdvancedListener = listener;
    }

    public void load() {
        // Both listeners are called at once on the caller's thread, while the real SDK loads over
        // the network and answers later.
        mAdvancedListener.onLoadStart(mAppId, mAdsId);
        if (sTestMode) {
            mLoaded = true;
            mAdvancedListener.onLoadResult(mAdsId, true, "test", "test ad in stock");
            mListener.onReceive(mAppId, mAdsId);
        } else {
            mAdvancedListener.onLoadResult(mAdsId, false, "none", "no ad in stock");
            mListener.onFailedToLoad(VAMPError.NO_ADSTOCK, mAppId);
        }
    }

    /**
     * No ad is shown here: open, complete and close fire at once, and close always reports the ad
     * as watched to the end.
     */
    public void show() {
        if (!mLoaded) {
            mListener.onFailedToShow(VAMPError.NOT_LOADED_AD, mAppId);
            return;
        }
        mLoaded = false;
        mListener.onOpen(mAppId, mAdsId);
        mListener.onComplete(mAppId, mAdsId);
        mListener.onClose(mAppId, mAdsId, true);
    }
}
