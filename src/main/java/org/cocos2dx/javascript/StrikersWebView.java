/*
 * In-app browser panel shown over the game. initialize builds, in vertical order, a black bar
 * holding close and reload image buttons, then a JavaScript-enabled WebView that fills the
 * remaining space. It attaches the base class's client, which reports page events to the supplied
 * interface, and then hides the panel. This view is the click listener for both buttons, and pause
 * and resume are passed on to the inner WebView.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.pelvimex.webview.FwWebView;
import jp.co.pelvimex.webview.FwWebViewClient;
import jp.co.pelvimex.webview.FwWebViewInterface;
import jp.co.gartazo.strikers.R;

public class StrikersWebView extends FwWebView {
    protected ImageButton _closeImageButton  = null;
    protected ImageButton _reloadImageButton = null;
    
    public StrikersWebView(Activity activity, FwWebViewInterface webViewInterface) {
        super(activity, webViewInterface);
    }
    
    @Override
    public void initialize() {
        Context context = getContext();
        // A clickable view consumes touches, so taps on the panel do not reach the game view
        // beneath it.
        setClickable(true);
        setOrientation(LinearLayout.VERTICAL);
        // Opaque black in ARGB; the bar and both buttons use the same color so the panel looks
        // like one solid strip.
        setBackgroundColor(Color.parseColor("#FF000000"));

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setBackgroundColor(Color.parseColor("#FF000000"));
        addView(btnLayout, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        _closeImageButton = new ImageButton(context);
        _closeImageButton.setImageResource(R.mipmap.info_btn_close);
        _closeImageButton.setBackgroundColor(Color.parseColor("#FF000000"));
        _closeImageButton.setOnClickListener(this);
        btnLayout.addView(_closeImageButton, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        _reloadImageButton = new ImageButton(context);
        _reloadImageButton.setImageResource(R.mipmap.info_btn_reload);
        _reloadImageButton.setBackgroundColor(Color.parseColor("#FF000000"));
        _reloadImageButton.setOnClickListener(this);
        btnLayout.addView(_reloadImageButton, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        
        _webView = new WebView(context);
        _webView.getSettings().setJavaScriptEnabled(true);
        // Added after the button bar, so MATCH_PARENT height in a vertical layout gives it the
        // space left under the bar.
        addView(_webView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        
        // The client is given the interface the activity passed in, so page events go back to
        // StrikersActivity.
        _webViewClient = new FwWebViewClient(_webViewInterface);
        _webView.setWebViewClient(_webViewClient);
        // Starts hidden; the activity's back-key handling checks this visibility.
        hide();
    }
    
    @Override
    public void onClick(View view) {
        // Dispatch is by identity against the two stored buttons; clicks from any other view do
        // nothing.
        if(view == _closeImageButton) {
            hide();
        } else if(view == _reloadImageButton) {
            _webView.reload();
        }
    }
    
    @Override
    public void onPause() {
        // The base class's handling runs first; the inner WebView is then paused as well.
        super.onPause();
        _webView.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        _webView.onResume();
    }
}
