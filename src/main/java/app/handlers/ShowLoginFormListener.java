package app.handlers;

import android.view.View;

import com.cydatra.jwz.LoginActivity;

public final class ShowLoginFormListener implements View.OnClickListener {

    // reference to activity
    public final LoginActivity activity;

    // show login form
    @Override
    public final void onClick(View v) {
        //show form
        this.activity.verLayout.setVisibility(View.VISIBLE);
        //hide tag
        this.activity.newVerTagView.setVisibility(View.INVISIBLE);
    }

    // build param
    public ShowLoginFormListener(LoginActivity oActivity) {
        this.activity = oActivity;
    }
}
