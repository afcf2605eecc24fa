/*
 * Closes ExploreActivity's prop popup on click. The null and isShowing checks make the click do
 * nothing when the popup was never created or is already closed.
 */
package app.handlers;

import android.view.View;
import android.widget.PopupWindow;

import com.cydatra.jwz.ExploreActivity;

public final class PopupDismissListener implements View.OnClickListener {

    // reference to activity
    public final ExploreActivity activity;

    // check popup window
    @Override
    public final void onClick(View v) {
        PopupWindow popup = this.activity.propPopup;
        if (popup != null && popup.isShowing()) {
            this.activity.propPopup.dismiss();
        }
    }

    // build
    public PopupDismissListener(ExploreActivity oActivity) {
        this.activity = oActivity;
    }
}
