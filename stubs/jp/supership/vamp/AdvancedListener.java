/*
 * Stand-in for the VAMP ad SDK. There is no ad network here: in test mode an ad is always in
 * stock, otherwise none is.
 */
package jp.supership.vamp;

public interface AdvancedListener {
    void onLoadStart(String appId, String adsId);
    void onLoadResult(String adspotId, boolean result, String infoTag, String message);
}
