/*
 * Drives FwWebView's static calls and the page view's WebViewClient to check showing, loading,
 * script calls, clearing and hiding; the reload and close buttons; custom URL schemes; mailto
 * links; and history clearing. Each test idles after the static calls before asserting. Client
 * callbacks and button clicks are checked right away, except for the custom URL callbacks, which
 * appear only after idle.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import java.util.List;

import jp.co.pelvimex.webview.FwWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends GameTestBase {
    private WebViewClient client() {
        // Read from the page view's shadow on each call, so it is always the client currently set
        // on that view.
        return shadowOf(pageView()).getWebViewClient();
    }

    @Test
    public void gameShowsLoadsClearsAndHidesThePage() {
        launch();
        FwWebView.staticShow();
        FwWebView.staticSetViewType(1);
        FwWebView.staticLoadUrl("https://example.com/news");
        idle();
        ShadowWebView page = shadowOf(pageView());
        assertEquals(View.VISIBLE, strikersWebView().getVisibility());
        assertEquals("https://example.com/news", page.getLastLoadedUrl());

        FwWebView.staticLoadJavascript("refresh()");
        FwWebView.staticClearCache(true);
        FwWebView.staticClearView();
        FwWebView.staticHide();
        idle();
        // The script runs as a "javascript:" URL load. Because it is the last URL loaded after
        // this batch, loadUrl calls keep their order.
        assertEquals("javascript:refresh()", page.getLastLoadedUrl());
        assertTrue(page.wasClearCacheCalled());
        // Passing true to clearCache must also remove disk files.
        assertTrue(page.didClearCacheIncludeDiskFiles());
        assertTrue(page.wasClearViewCalled());
        assertEquals(View.GONE, strikersWebView().getVisibility());
    }

    @Test
    public void reloadButtonReloadsAndCloseButtonHides() {
        launch();
        FwWebView.staticShow();
        idle();

        // The buttons are fields of StrikersWebView and are clicked directly. A click acts without
        // idle.
        strikersWebView()._reloadImageButton.performClick();
        assertEquals(1, shadowOf(pageView()).getReloadInvocations());
        assertEquals(View.VISIBLE, strikersWebView().getVisibility());

        strikersWebView()._closeImageButton.performClick();
        assertEquals(View.GONE, strikersWebView().getVisibility());
    }

    @Test
    public void listedSchemesGoToTheGameAndOtherUrlsLoad() {
        launch();
        // The list is separated by "|", so this sets the schemes "game" and "shop".
        FwWebView.staticSetCustomUrlSchemaListToJs("game|shop");
        idle();

        assertTrue(client().shouldOverrideUrlLoading(pageView(), "shop://item/3"));
        assertFalse(client().shouldOverrideUrlLoading(pageView(), "https://example.com/"));
        // Schemes match in full, so "gamex" is not taken for "game". A false return lets the
        // WebView load the URL itself.
        assertFalse(client().shouldOverrideUrlLoading(pageView(), "gamex://item/3"));
        assertTrue(client().shouldOverrideUrlLoading(pageView(), "game://stage/2"));
        idle();

        // Only matched URLs reach the game, in the order they were tried.
        assertEquals(List.of("responseCustomUrl shop://item/3", "responseCustomUrl game://stage/2"), calls);
    }

    @Test
    public void mailtoOpensTheMailerInsteadOfLoading() {
        launch();

        // A mailto URL is handled by starting an ACTION_SENDTO activity with the same URI rather
        // than loading it.
        assertTrue(client().shouldOverrideUrlLoading(pageView(), "mailto:support@example.com"));

        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
    }

    @Test
    public void historyIsClearedOnceAfterTheGameLoadsAPage() {
        launch();
        // A page that finishes before the game has loaded anything leaves history alone. The
        // finish after staticLoadUrl clears it.
        client().onPageFinished(pageView(), "https://example.com/a");
        assertFalse(shadowOf(pageView()).wasClearHistoryCalled());

        FwWebView.staticLoadUrl("https://example.com/b");
        idle();
        client().onPageFinished(pageView(), "https://example.com/b");
        assertTrue(shadowOf(pageView()).wasClearHistoryCalled());
    }
}
