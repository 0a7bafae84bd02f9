/*
 * Navigation hook for the WebView: a URL with the mailto scheme opens a mail app, and one whose
 * scheme is in the list from setCustomUrlSchemaListToJs is passed to native code via
 * responseCustomUrl, on whatever thread runGLThreadFromWebView uses; other URLs load normally. It
 * also clears the history once, after a load flagged by requestClearHistory finishes.
 */
package jp.co.pelvimex.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FwWebViewClient extends WebViewClient{
    protected FwWebViewInterface _webViewInterface;
    protected String[] _listToJs;
    protected String _customUrl;
    boolean _requestClearHistory = false;

    public FwWebViewClient(FwWebViewInterface webViewInterface){
		_webViewInterface = webViewInterface;
    }
	public void release(){
		_webViewInterface = null;
	}
	
	public void requestClearHistory(){
		_requestClearHistory = true;
	}
	
	public void setCustomUrlSchemaListToJs(String urls){
		// Regex split, hence the escaped pipe: "game|app" gives {"game", "app"}.
		_listToJs = urls.split("\\|");
	}
	
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		// 「:」が含まれているかどうかの検索
		int colonPos = url.indexOf(":");

		// The scheme is the text before the first colon: "game:open?id=1" gives "game". A URL with
		// no colon is never intercepted.
		if(-1 < colonPos){
			// スキーマ文字列のみを抜き出し
			String schema = url.substring(0, colonPos);

			// mailtoスキーマの場合はメーラーを起動
			if(schema.equals("mailto")){
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
		        return true;
			}else if(_listToJs != null){
				// カスタムスキーマ文字列かどうかの判定
				for(int i=0;i<_listToJs.length;i++){
					if(schema.equals(_listToJs[i])){
						_customUrl = url;
						// The runnable reports this call's url. Returning true stops the WebView
						// from navigating.
						_webViewInterface.runGLThreadFromWebView(new Runnable() {
							@Override
							public void run() {
								responseCustomUrl(url);
							}
						});
		                return true;
					}
				}
			}
		}
		return false;
	}
	public void onPageFinished(WebView view, String url){
		super.onPageFinished(view, url);
		// One-shot flag, consumed by the first page finish after requestClearHistory.
		if(_requestClearHistory){
			_requestClearHistory = false;
			view.clearHistory();
		}
	}
	
	/**
	 * Implemented in native code through JNI; receives the full intercepted URL.
	 */
	static public native void responseCustomUrl(String url);

}
