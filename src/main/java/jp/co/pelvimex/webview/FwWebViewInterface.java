/*
 * One callback through which a caller hands a Runnable to its implementer.
 */
package jp.co.pelvimex.webview;

public interface FwWebViewInterface
{
	void runGLThreadFromWebView(Runnable runnable);
}
