package app.handlers;

import android.view.View;

import com.cydatra.jwz.LoginActivity;

public final class LoginModeToggleListener implements View.OnClickListener {

    // reference to activity
    public final LoginActivity activity;

    // try to auto login
    @Override
    public final void onClick(View v) {
        //check if force login
        if (this.activity.tryAutoLogin()) {
            return;
        }
        //hide form
        this.activity.verLayout.setVisibility(View.INVISIBLE);
        //show tag
        this.activity.newVerTagView.setVisibility(View.VISIBLE);
    }

    // build param
    public LoginModeToggleListener(LoginActivity oActivity) {
        this.activity = oActivity;
    }
}
