/*
 * Starts the free login from the login button. A true result from checkAgreementChecked ends the
 * click at once. Otherwise the stored free-mode token is logged and a new FreeLoginTask, an inner
 * class of the activity, is executed.
 */
package app.handlers;

import android.util.Log;
import android.view.View;

import app.helper.LoginManager;
import com.cydatra.jwz.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {

    // reference to activity
    public final LoginActivity activity;

    // let user login
    @Override
    public final void onClick(View v) {
        //check agreement
        if (this.activity.checkAgreementChecked()) {
            return;
        }
        //check mode to start login
        Log.i("jwjtoken", LoginManager.getInstance(
                this.activity).getToken("sp_login_mode_free"));
        this.activity.new FreeLoginTask().execute();
    }

    // build param
    public LoginClickListener(LoginActivity oActivity) {
        this.activity = oActivity;
    }
}
