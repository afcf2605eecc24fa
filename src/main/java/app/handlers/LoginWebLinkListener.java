package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydatra.jwz.LoginActivity.CheckVersionTask;
import com.cydatra.jwz.WebViewActivity;

public final class LoginWebLinkListener implements View.OnClickListener {

    // reference to activity
    public final CheckVersionTask activity;

    // web url
    public final String url;

    // open weblink
    @Override
    public final void onClick(View v) {
        //open url in webview
        Context context = this.activity.loginActivity;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewUrl", this.url);
        context.startActivity(intent);
    }

    public LoginWebLinkListener(CheckVersionTask oActivity, String oUrl) {
        this.activity = oActivity;
        this.url = oUrl;
    }
}
