/*
 * Shows the page named by the webViewUrl extra in a WebView, with WebTitleChromeClient receiving
 * this activity; titleText is exposed publicly.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.handlers.WebTitleChromeClient;

public class WebViewActivity extends Activity
{

	public WebView webView;
	public TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Intent i = getIntent();
		String url = i.getStringExtra("webViewUrl");
		// With a missing or empty URL only a toast is shown; the activity stays open, and webView
		// and titleText stay null.
		if (url == null || url.isEmpty()) {
			Toast.makeText(this, "页面异常，请重试～", Toast.LENGTH_SHORT).show();
		} else {
			titleText = (TextView)findViewById(R.id.webViewTitleText);
			webView = (WebView)findViewById(R.id.webViewLayout);
			webView.setWebChromeClient(new WebTitleChromeClient(WebViewActivity.this));
			WebSettings settings = webView.getSettings();

			webView.loadUrl(url);

			Log.i("jwjp", "web open url"+url);
		}
	}

	static final public int NONE = 0x000;
}
