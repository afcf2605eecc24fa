/*
 * On click, logs the user out through LoginManager.forceLogout and then records account event 202
 * via AppViewUtils, in the same order as ChargeCenterListener.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.helper.LoginManager;
import app.util.AppViewUtils;

public final class ChargeCenterSecondListener implements View.OnClickListener {
    public final UserPanel popup;

    @Override
    public final void onClick(View view) {
        Context context = popup.context;
        // The panel's context must be an Activity for this cast to succeed.
        LoginManager.forceLogout(context, (Activity) context);
        AppViewUtils.logAccountEvent(popup.context, 202);
    }

    public ChargeCenterSecondListener(UserPanel userPanel) {
        super();
        this.popup = userPanel;
    }
}
