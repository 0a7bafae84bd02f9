/*
 * Stand-in for the VAMP ad SDK. There is no ad network here: in test mode an ad is always in
 * stock, otherwise none is.
 */
package jp.supership.vamp;

public interface VAMPListener {
    void onReceive(String appId, String adsId);
    void onFailedToLoad(VAMPError error, String appId);
    void onFailedToShow(VAMPError error, String appId);
    void onOpen(String appId, String adsId);
    void onComplete(String appId, String adsId);
    void onClose(String appId, String adsId, boolean isComplete);
    void onExpired(String appId);
}
