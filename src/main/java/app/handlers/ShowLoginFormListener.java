/*
 * Reverses LoginModeToggleListener: the version panel becomes visible again and the new-version
 * tag is hidden. INVISIBLE keeps the tag's space, so the layout does not shift.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.LoginActivity;

public final class ShowLoginFormListener implements View.OnClickListener {

    // reference to activity
    public final LoginActivity activity;

    // show the version panel again
    @Override
    public final void onClick(View v) {
        //show version panel
        this.activity.verLayout.setVisibility(View.VISIBLE);
        //hide new-version tag
        this.activity.newVerTagView.setVisibility(View.INVISIBLE);
    }

    // build param
    public ShowLoginFormListener(LoginActivity oActivity) {
        this.activity = oActivity;
    }
}
