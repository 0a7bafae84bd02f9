/*
 * A single method hands a Runnable to whichever class implements this interface.
 */
package jp.co.pelvimex.lib;

public interface FWPurchaseGooglePlayInterface
{
	void runGLThreadFromPurchaseGooglePlay(Runnable runnable);
}
