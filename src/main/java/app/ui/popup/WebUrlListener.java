/*
 * Opens WebViewActivity from the user panel's context and passes the URL given at construction
 * under the extra key webViewUrl, so each instance is tied to a single URL.
 */
package app.ui.popup;

import android.content.Intent;
import android.view.View;

import com.cydatra.jwz.WebViewActivity;

public final class WebUrlListener implements View.OnClickListener {
    public final UserPanel popup;
    public final String url;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(popup.context, WebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        popup.context.startActivity(intent);
    }

    public WebUrlListener(UserPanel userPanel, String url) {
        super();
        this.popup = userPanel;
        this.url = url;
    }
}
