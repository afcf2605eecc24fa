/*
 * Skips the update prompt on the login screen. If tryAutoLogin succeeds nothing else changes.
 * Otherwise the version panel is hidden and the new-version tag is shown, which
 * ShowLoginFormListener reverses.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.LoginActivity;

public final class LoginModeToggleListener implements View.OnClickListener {

    // reference to activity
    public final LoginActivity activity;

    // skip the update: try to auto login, else hide the version panel
    @Override
    public final void onClick(View v) {
        //a stored login opens the main list
        if (this.activity.tryAutoLogin()) {
            return;
        }
        //hide version panel
        this.activity.verLayout.setVisibility(View.INVISIBLE);
        //show new-version tag
        this.activity.newVerTagView.setVisibility(View.VISIBLE);
    }

    // build param
    public LoginModeToggleListener(LoginActivity oActivity) {
        this.activity = oActivity;
    }
}
