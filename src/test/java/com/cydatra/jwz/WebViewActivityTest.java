/*
 * Launches WebViewActivity with and without a webViewUrl extra. With a URL, it checks the URL
 * given to the WebView and pushes a title through the Chrome client, because Robolectric loads no
 * page. With a missing or empty URL, it expects one toast and no WebView.
 */
package com.cydatra.jwz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the web page screen opens the given URL and takes the page title; no URL only toasts. */
public class WebViewActivityTest extends AppTestBase {

    @Test
    public void job18_opensUrlAndTakesPageTitle() {
        String url = backend.url() + "/web/rule.html";
        WebViewActivity a = launch(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("webViewUrl", url));
        assertEquals(url, shadowOf(a.webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
        // Calls onReceivedTitle directly, as a loaded page would, and the title bar must copy the
        // text.
        chrome.onReceivedTitle(a.webView, "探索规则");
        assertEquals("探索规则", a.titleText.getText().toString());
    }

    @Test
    public void job18_missingOrEmptyUrlOnlyToasts() {
        for (Intent i : new Intent[] {new Intent(app, WebViewActivity.class),
                new Intent(app, WebViewActivity.class).putExtra("webViewUrl", "")}) {
            WebViewActivity a = launch(WebViewActivity.class, i);
            assertEquals("页面异常，请重试～", toast());
            assertNull(a.webView);
        }
        // Two toasts across both launches means each bad intent toasts exactly once.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
