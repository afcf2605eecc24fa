/*
 * Opens a fixed URL in WebViewActivity when clicked. The login activity, reached through the given
 * CheckVersionTask, is the context. The URL is captured at construction and sent under the
 * webViewUrl key, the same key ExploreWebLinkListener uses.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydatra.jwz.LoginActivity.CheckVersionTask;
import com.cydatra.jwz.WebViewActivity;

public final class LoginWebLinkListener implements View.OnClickListener {

    // version-check task
    public final CheckVersionTask checkVersionTask;

    // web url
    public final String url;

    // open weblink
    @Override
    public final void onClick(View v) {
        //open url in webview
        Context context = this.checkVersionTask.loginActivity;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewUrl", this.url);
        context.startActivity(intent);
    }

    public LoginWebLinkListener(CheckVersionTask oTask, String oUrl) {
        this.checkVersionTask = oTask;
        this.url = oUrl;
    }
}
