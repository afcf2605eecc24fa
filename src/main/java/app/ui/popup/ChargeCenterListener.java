/*
 * On click, logs the user out through LoginManager.forceLogout and then records account event 202
 * via AppViewUtils, both using the user panel's context.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.helper.LoginManager;
import app.util.AppViewUtils;

public final class ChargeCenterListener implements View.OnClickListener {
    public final UserPanel popup;

    @Override
    public final void onClick(View view) {
        Context context = popup.context;
        // The cast needs the panel to have been built with an Activity context.
        LoginManager.forceLogout(context, (Activity) context);
        AppViewUtils.logAccountEvent(popup.context, 202);
    }

    public ChargeCenterListener(UserPanel userPanel) {
        super();
        this.popup = userPanel;
    }
}
