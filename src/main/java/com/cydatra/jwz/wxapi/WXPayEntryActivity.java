/*
 * Receives the result of a WeChat payment and, on success, records a paid status in shared
 * preferences kept per logged-in user. Other outcomes show a short toast, and every handled
 * response finishes the activity.
 */
package com.cydatra.jwz.wxapi;

import androidx.appcompat.app.AppCompatActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.helper.AppContextHolder;
import app.helper.LoginManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("jwjwx","wx entry on create");
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The SDK reads the payment result from the launching intent and calls onResp.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result;
        // Responses of other types are ignored and the activity stays open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    PayResp pResp = (PayResp) baseResp;
                    LoginManager manager = LoginManager.getInstance(WXPayEntryActivity.this);
                    String userId = manager.getUserId();
                    // Without a logged-in user there is no per-user preferences file to mark, so
                    // the activity just closes.
                    if (userId.equals("")) {
                        finish();
                        return;
                    }
                    AppContextHolder holder = AppContextHolder.getInstance(WXPayEntryActivity.this);
                    // Mark the current user's order as paid
                    String key = "pay_manager_order_info_key" + userId;
                    // The file name ends with the user id, e.g. user 42 writes to
                    // pay_manager_order_info_key42; mode 0 keeps it private to the app.
                    SharedPreferences.Editor editor = holder.appContext.getSharedPreferences(key, 0).edit();
                    editor.putString("pay_order_key_pay_status", "pay_status_success");
                    // apply writes to disk in the background, so finishing right after does not
                    // wait for it.
                    editor.apply();
                    finish();
                    return;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消支付";
                    break;
                // Any other error code shows the same message as a user cancel.
                default:
                    result = "取消支付";
                    break;
            }

            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
