/*
 * Starts WeChat sign-in from the login screen. A true result from checkAgreementChecked ends the
 * click. If the WeChat app is missing, a toast is shown. Otherwise an auth request for the
 * user-info scope goes out through wxApi and the status is set to 109.
 */
package app.handlers;

import android.view.View;
import android.widget.Toast;

import com.cydatra.jwz.LoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WeChatLoginListener implements View.OnClickListener {

    // reference to activity
    public final LoginActivity activity;

    // using WeChat login
    @Override
    public final void onClick(View v) {
        //check agreement
        if (this.activity.checkAgreementChecked()) {
            return;
        }
        //check if install wx
        if (!this.activity.wxApi.isWXAppInstalled()) {
            Toast.makeText(this.activity, "没有安装微信客户端哦～", Toast.LENGTH_SHORT).show();
        }
        else {
            //prepare request
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat returns the state in its response, so the reply can be matched to this
            // request.
            req.state = "jwz-wx-login-state-senti";
            this.activity.wxApi.sendReq(req);
            //update status
            this.activity.updateStatus(109);
        }
    }

    // build param
    public WeChatLoginListener(LoginActivity oActivity) {
        this.activity = oActivity;
    }
}
