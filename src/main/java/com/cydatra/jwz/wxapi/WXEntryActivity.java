/*
 * Receives the result of a WeChat authorization request and turns it into an app login. The SDK
 * delivers the result in the launching intent, dispatched to onResp; a granted authorization code
 * is sent to the app's server by a background task, whose JSON reply supplies the user id, tokens,
 * nickname and avatar URL saved through LoginManager. The activity finishes at once on a refused
 * or failed authorization, or after the task completes, with a blocking progress dialog shown
 * meanwhile.
 */
package com.cydatra.jwz.wxapi;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.helper.LoginManager;
import app.helper.Networking;

import app.text.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public IWXAPI wxApi;

    public ProgressDialog loadingDialog;
    /**
     * Holds this activity; set in onCreate and again just before the dialog is built.
     */
    public Context context;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("jwjwx","wx entry on create");

        context = this;

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Parses the SDK payload in the intent and calls onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("jwjwx","wx entry on resq");

        String result;
        // Responses of other types are ignored and the activity is left open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Log.i("jwjwx","is command send auth");
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.i("jwjwx","wx entry on resq err ok");
                    String authCode = ((SendAuth.Resp) baseResp).code;

                    Log.i("jwjwx","wx entry on resp get token");


                    WxLoginTask task = new WxLoginTask();
                    // Builds the query string from the app id and the code WeChat returned.
                    String params = StringUtil.concat("appid=YOUR_WECHAT_APP_ID&code=",authCode);
                    task.execute(params);

                    // Returns without finishing; onPostExecute closes the activity once the server
                    // has replied.
                    return;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "支付取消";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "支付中断";
                    break;
                default:
                    result = "支付失败";
                    break;
            }

            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Runs the server call off the main thread, with onPreExecute and onPostExecute on the main
     * thread around it; as an inner class it uses the activity's dialog and finish.
     */
    public class WxLoginTask extends AsyncTask<String, Void, JsonObject> {

        @Override
        public JsonObject doInBackground(String ... strings) {

            Log.i("jwjwx","do in background");

            // strings[0] is the query string built in onResp; the call is a signed GET to the
            // login endpoint.
            String response = Networking.signedGetWithParams(WXEntryActivity.this, "/login/wxLogin.php", strings[0]);

            Log.i("jwjwx","login response received");

            JsonObject json = null;
            try {
                Log.i("jwjwx","return json gson");
                // Malformed text throws and is caught, leaving json null, which onPostExecute
                // reports.
                json = new Gson().fromJson(response, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("jwjwx","return json Gson exception");
            }

            if (json == null) {
                Log.i("jwjwx","return json null");
            } else {
                Log.i("jwjwx",json.get("code").getAsString());
            }

            return json;
        }

        @Override
        public void onPreExecute() {

            Log.i("jwjwx","return json pre execute");

            if (loadingDialog == null) {
                context = WXEntryActivity.this;
                loadingDialog = new ProgressDialog(context);
                loadingDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Neither back nor a touch outside dismisses the dialog, so the user waits until
                // the reply arrives.
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setTitle("提示");
                loadingDialog.setMessage("登录中，请稍后");
                loadingDialog.show();
            }
            loadingDialog.show();
        }

        @Override
        public void onPostExecute(JsonObject json) {

            Log.i("jwjwx","return json post execute");

            String uid = "";
            String token = "";
            String refreshToken = "";
            String userName = "";
            String headImgUrl = "";
            // A null result means the request or its parsing failed; the login below is still
            // saved, with all values empty.
            if (json == null) {
                Toast.makeText(WXEntryActivity.this, "[ECD4522]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            } else {

                Log.i("jwjwx","wx entry on resp get token, response received");
                try {

                    // Fields are read in order and a missing one throws; values read before it are
                    // kept. For example, without nickName, uid and both tokens are saved while
                    // userName and headImgUrl stay empty.
                    uid = json.get("data").getAsJsonObject().get("uid").getAsString();
                    token = json.get("data").getAsJsonObject().get("token").getAsString();
                    refreshToken = json.get("data").getAsJsonObject().get("refreshToken").getAsString();
                    userName = json.get("data").getAsJsonObject().get("nickName").getAsString();
                    headImgUrl = json.get("data").getAsJsonObject().get("headImgUrl").getAsString();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("jwjwx","wx login get user name exception ");
                    Toast.makeText(WXEntryActivity.this, "[ECD23894]数据异常，请重试～", Toast.LENGTH_SHORT).show();
                }
            }

            // Reached whatever the outcome above, with whatever values were read.
            LoginManager.getInstance(WXEntryActivity.this).saveLoginInfo("sp_login_mode_wx", uid, token, refreshToken, userName, headImgUrl);

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            finish();
        }
    }
}
