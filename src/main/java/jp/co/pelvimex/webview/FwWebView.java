/*
 * Overlay panel holding a close/reload button bar above a JavaScript-enabled WebView; initialize
 * builds the layout and leaves the panel hidden. Callers on any thread drive it through the static
 * methods, which wrap each request in a Message with a CALLFUNC_ code and an optional argument in
 * obj. The static handler, bound to the thread that built the latest instance, unpacks these and
 * calls the matching instance method. The FwWebViewClient made in initialize handles navigation
 * and is told to clear history on each loadUrl. The static methods need an instance that is
 * constructed and not yet released.
 */
package jp.co.pelvimex.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class FwWebView extends LinearLayout implements View.OnClickListener {
	protected static final int CALLFUNC_SHOW = 0;
	protected static final int CALLFUNC_HIDE = 1;
	protected static final int CALLFUNC_CLEARCACHE = 2;
	protected static final int CALLFUNC_SETBACKURL = 3;
	protected static final int CALLFUNC_LOADURL = 4;
	protected static final int CALLFUNC_SETVIEWTYPE = 5;
	protected static final int CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS = 6;
	protected static final int CALLFUNC_CLEARVIEW = 7;

	/**
	 * The view that had focus in the activity when this panel was built, possibly null; hide gives
	 * focus back to it.
	 */
	protected View _view;
	protected Activity _activity;
	protected FwWebViewInterface _webViewInterface;
	protected FwWebViewClient _webViewClient;
	/**
	 * Static so the static methods can reach it without an instance; each new FwWebView replaces
	 * it, so messages are handled by whichever instance was constructed last.
	 */
	protected static Handler _messageHandler;
	protected Button _closeBtn;
	protected Button _reloadBtn;
	protected WebView _webView;
	/**
	 * Empty means no fixed back target; see pushBackKey.
	 */
	protected String _backUrl = "";
	
	public FwWebView(Activity activity, FwWebViewInterface webViewInterface) {
		super(activity.getApplicationContext());
		_activity = activity;
		
		// メッセージを受け取るための Handler の生成
		createMessageHandler();
		
		_webViewInterface = webViewInterface;
		_view = _activity.getCurrentFocus();
	}
	/**
	 * Must run before show, load or cache calls, because _webView and _webViewClient stay null
	 * until here. Lays out vertically: a black button bar sized to its buttons on top, then the
	 * WebView set to fill the parent.
	 */
	public void initialize(){
		Context context = getContext();
		setClickable(true);
		setOrientation(LinearLayout.VERTICAL);
		// ボタンをのせる LinearLayout
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setBackgroundColor(Color.parseColor("#FF000000"));
		addView(buttonLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		_closeBtn = new Button(context);
		_closeBtn.setText("close");
		_closeBtn.setOnClickListener(this);
		buttonLayout.addView(_closeBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		_reloadBtn = new Button(context);
		_reloadBtn.setText("reload");
		_reloadBtn.setOnClickListener(this);
		buttonLayout.addView(_reloadBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		_webView = new WebView(_activity);
		_webView.getSettings().setJavaScriptEnabled(true);
		addView(_webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		_webViewClient = new FwWebViewClient(_webViewInterface);
		_webView.setWebViewClient(_webViewClient);
		
		this.hide();
	}
	public void release(){
		// Pending messages are dropped first so none is handled after the references below are
		// cleared.
		_messageHandler.removeCallbacksAndMessages(null);
		_messageHandler = null;
		_webViewClient.release();
		_webViewClient = null;
		_webViewInterface = null;
		_activity = null;
		_view = null;
	}
	
	protected void createMessageHandler(){
		
		//メッセージ用ハンドラー作成
        _messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case CALLFUNC_SHOW:
                	show();
                	break;
                case CALLFUNC_HIDE:
                	hide();
                	break;
                case CALLFUNC_CLEARCACHE:
                	// Each obj cast matches what the static sender boxed: Boolean here, String for
                	// URLs and script lists, Integer for the view type.
                	clearCache((Boolean)msg.obj);
                	break;
                case CALLFUNC_CLEARVIEW:
                	clearView();
                	break;
                case CALLFUNC_SETBACKURL:
                	setBackUrl((String)msg.obj);
                	break;
                case CALLFUNC_LOADURL:
                	loadUrl( (String)msg.obj);
                break;	
                case CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS:
                	setCustomUrlSchemaListToJs((String)msg.obj);
                break;
                case CALLFUNC_SETVIEWTYPE:
                    {
                    setViewType(((Integer)msg.obj).intValue());
                    }
                break;
                }
            }
        };
	}
    
    public void onPause(){
    }
    public void onResume(){
    }
	
	public void show(){
		setVisibility(VISIBLE);
		_webView.requestFocus();
		
	}
	public void hide(){
		setVisibility(GONE);
		if(_view != null){
			_view.requestFocus();
		}
	}
	public void clearCache(Boolean includeDiskFiles){
		_webView.clearCache(includeDiskFiles.booleanValue());
	}
	public void clearView(){
		_webView.clearView();
	}
	public void setBackUrl(String url){
		_backUrl = url;
	}
	public void loadUrl(String url){
		// The flag makes the client clear history when this load finishes, so the new page becomes
		// the bottom of the back stack and pushBackKey hides instead of returning to older pages.
		_webViewClient.requestClearHistory();
		_webView.loadUrl(url);
	}
	public void setCustomUrlSchemaListToJs(String urls){
		_webViewClient.setCustomUrlSchemaListToJs(urls);
	}
    static public void staticShow(){
        Message msg = new Message();
        msg.what = CALLFUNC_SHOW;
        _messageHandler.sendMessage(msg);
    }
    static public void staticHide(){
        Message msg = new Message();
        msg.what = CALLFUNC_HIDE;
        _messageHandler.sendMessage(msg);
    }
    static public void staticClearCache(boolean includeDiskFiles){
        Message msg = new Message();
        msg.what = CALLFUNC_CLEARCACHE;
        msg.obj = includeDiskFiles;
        _messageHandler.sendMessage(msg);
    }
    static public void staticClearView(){
        Message msg = new Message();
        msg.what = CALLFUNC_CLEARVIEW;
        _messageHandler.sendMessage(msg);
    }
    static public void staticSetBackUrl(String url){
        Message msg = new Message();
        msg.what = CALLFUNC_SETBACKURL;
        msg.obj = url;
        _messageHandler.sendMessage(msg);
    }
    static public void staticLoadUrl(String url){
        Message msg = new Message();
        msg.what = CALLFUNC_LOADURL;
        msg.obj = url;
        _messageHandler.sendMessage(msg);
    }
    static public void staticLoadJavascript(String jsScript){
        Message msg = new Message();
        msg.what = CALLFUNC_LOADURL;
        // Reuses the load path with a javascript: URL, so running a script also sets the
        // clear-history flag.
        msg.obj = "javascript:" + jsScript;
        _messageHandler.sendMessage(msg);
    }
    static public void staticSetViewType(int type){
        Message msg = new Message();
        msg.what = CALLFUNC_SETVIEWTYPE;
        msg.obj = type;
        _messageHandler.sendMessage(msg);
    }
    static public void staticSetCustomUrlSchemaListToJs(String urls){
    	Message msg = new Message();
        msg.what = CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS;
        msg.obj = urls;
        _messageHandler.sendMessage(msg);
    }
	//閉じる,リロードボタンが押された時の処理
	public void onClick(View view) {
		if(view == _closeBtn){
			hide();
		}else if(view == _reloadBtn){
			// The cache, disk files included, is cleared before reloading.
			_webView.clearCache(true);
			_webView.reload();
		}
	}
	//戻るキーが押された時の処理
	public void pushBackKey(){
		// Order is fixed: a set back URL is loaded on every press, even when history exists;
		// otherwise one history step back; with neither, the panel hides. E.g. after
		// setBackUrl("top.html"), each Back press reloads that URL and never hides the panel.
		if(!"".equals(_backUrl)){
			_webView.loadUrl(_backUrl);
		}else if(_webView.canGoBack()){
			_webView.goBack();
		}else{
			this.hide();
		}
	}
    public void setViewType(int type)
    {
    }
}
