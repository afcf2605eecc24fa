/*
 * Opens WebViewActivity with the activity's ruleInfoUrl as the webViewUrl extra. The field is read
 * at click time, so a value set after construction is the one used.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.cydatra.jwz.ExploreActivity;
import com.cydatra.jwz.WebViewActivity;

public final class ExploreWebLinkListener implements View.OnClickListener {

    // reference to activity
    public final ExploreActivity activity;

    // webview
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, WebViewActivity.class);
        intent.putExtra("webViewUrl", activity.ruleInfoUrl);
        this.activity.startActivity(intent);
    }

    // build
    public ExploreWebLinkListener(ExploreActivity oActivity) {
        this.activity = oActivity;
    }
}
