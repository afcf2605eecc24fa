/*
 * Copies each page title the WebView reports into WebViewActivity's titleText, after the base
 * handler runs. titleText must already exist when the first title arrives.
 */
package app.handlers;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cydatra.jwz.WebViewActivity;

public class WebTitleChromeClient extends WebChromeClient {

    // reference to container activity
    public final WebViewActivity activity;

    // react to web loading title
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        //set title
        this.activity.titleText.setText(title);
    }

    // get activity reference
    public WebTitleChromeClient(WebViewActivity oActivity) {
        this.activity = oActivity;
    }
}
