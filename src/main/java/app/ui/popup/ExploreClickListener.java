/*
 * Logs dispatch event 605 and then starts ExploreActivity from the dispatch popup's context; the
 * log call always runs before the activity is launched.
 */
package app.ui.popup;

import android.content.Intent;
import android.view.View;

import app.util.AppViewUtils;

import com.cydatra.jwz.ExploreActivity;

public final class ExploreClickListener implements View.OnClickListener {
    public final DispatchPopup popup;

    @Override
    public final void onClick(View view) {
        AppViewUtils.logDispatchEvent(popup.context, 605);
        popup.context.startActivity(new Intent(popup.context, ExploreActivity.class));
    }

    public ExploreClickListener(DispatchPopup popup) {
        super();
        this.popup = popup;
    }
}
