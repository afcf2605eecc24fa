/*
 * Runs the app's launch screen: it asks the server about a newer version, shows an update prompt
 * or the login form, and moves to the main list once a stored or fresh token is found. Every
 * visible change goes through updateStatus, which keeps the current stage in loginStatus. onStart
 * asks for 102, CheckVersionTask moves the screen to 103 and then to 104, 105 or 106, and 106
 * triggers tryAutoLogin. FreeLoginTask carries the free login through 107 and 108, saves the
 * returned credentials through LoginManager and a private file, then calls openMainList.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppViewUtils;
import app.handlers.LoginClickListener;
import app.handlers.LoginWebLinkListener;
import app.handlers.ShowLoginFormListener;
import app.handlers.LoginModeToggleListener;
import app.handlers.WeChatLoginListener;
import app.handlers.WebRequestClickListener;
import app.helper.LoginManager;
import app.helper.Md5Util;
import app.helper.Networking;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Login screen driven by loginStatus codes: 102/103 while the version check runs, 104/105 for an
 * update prompt, 106 once the login form shows, 107 to 110 during login, 111 to 113 while an update
 * downloads.
 */
public class LoginActivity extends Activity {

    // WX API
    public IWXAPI wxApi;
    //views
    public ConstraintLayout verLayout;//检查版本布局
    public TextView titleView;//title--new version
    public TextView newVerContentView;
    public TextView checkHintView;//检测hint
    public TextView currVersionView;//当前版本
    public TextView skipButton;
    public TextView updateButton;

    public TextView newVerTagView;//新版本标志

    public ConstraintLayout loginLayout;

    public ConstraintLayout freeLoginButton;//试用登录按钮
    public TextView freeLoginLastUsedTag;//上次使用标志

    public TextView wxLoginButton;//微信登录按钮
    public TextView wxLoginLastUsedTag;//上次微信登录标志

    public CheckBox agreementCheckBox;
    public TextView agreementTextView;

    //data
    public int loginStatus = 101;
    /**
     * Shared loading dialog: FreeLoginTask shows it before its request and dismisses it when the
     * reply arrives, and onDestroy dismisses it if it is still up.
     */
    public ProgressDialog progressDialog;
    /**
     * Built by setupExitDialog in onCreate; onKeyDown rebuilds it if null and creates a new dialog
     * from it on each back press.
     */
    public AlertDialog.Builder exitDialogBuilder;

    //init
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 微信登录
        wxApi = WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder", false);
        // Registers with WeChat the same app id the client above was created with, before any
        // layout work is done.
        wxApi.registerApp("wx_app_id_placeholder");
        setContentView(R.layout.activity_login);
        //检查版本额views
        verLayout = findViewById(R.id.loginControllerAreaVerLayout);
        titleView = findViewById(R.id.verCheckAreaTitle);
        newVerContentView = findViewById(R.id.verCheckAreaNewVerContent);
        checkHintView = findViewById(R.id.verCheckAreaChecktHint);
        currVersionView = findViewById(R.id.verCheckAreaCurrVersion);
        skipButton = findViewById(R.id.verCheckAreaControllerSkip);
        updateButton = findViewById(R.id.verCheckAreaControllerUpdate);
        newVerTagView = findViewById(R.id.loginControllerAreaNewVerTag);
        // Lets long release notes scroll inside the text view instead of being cut off.
        newVerContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The version name comes from the installed package, so a version name of 1.2.0 shows as
        // 当前 v1.2.0.
        String currVersionNum = AppViewUtils.getVersionName(this);
        currVersionView.setText("当前 v" + currVersionNum);

        loginLayout = findViewById(R.id.loginControllerAreaLoginLayout);
        freeLoginButton = findViewById(R.id.loginFreeButton);
        freeLoginLastUsedTag = findViewById(R.id.loginFreeButtonLastUsedTag);
        wxLoginButton = findViewById(R.id.loginThirdPartButtonWX);
        wxLoginLastUsedTag = findViewById(R.id.loginWXButtonLastUsedTag);

        agreementCheckBox = findViewById(R.id.agreementCheckBox);
        agreementTextView = findViewById(R.id.agreementShowStr);

        //上次使用
        LoginManager loginManager = LoginManager.getInstance(this);
        // The last login mode comes from the same preferences file that also holds the privacy
        // check status; the empty default means no earlier login.
        String lastLoginMode = loginManager.appContext.getSharedPreferences("login_manager_last_login_mode_key", MODE_PRIVATE)
                .getString("sp_login_mode", "");
        // Both tags are hidden first so at most one shows: the free tag for sp_login_mode_free,
        // the WeChat tag for sp_login_mode_wx, and none for sp_login_mode_qq, an empty value or
        // any other string.
        freeLoginLastUsedTag.setVisibility(View.INVISIBLE);
        wxLoginLastUsedTag.setVisibility(View.INVISIBLE);
        switch (lastLoginMode){
            case "sp_login_mode_free":
                freeLoginLastUsedTag.setVisibility(View.VISIBLE);
                break;
            case "sp_login_mode_wx":
                wxLoginLastUsedTag.setVisibility(View.VISIBLE);
                break;
            case "sp_login_mode_qq":
                break;
        }

        //事件
        freeLoginButton.setOnClickListener(new LoginClickListener(this));
        // Free login and WeChat login each get their own handler, and each handler receives this
        // activity.
        wxLoginButton.setOnClickListener(new WeChatLoginListener(this));

        //勾选项状态
        boolean checkStatus = loginManager.appContext.getSharedPreferences("login_manager_last_login_mode_key", MODE_PRIVATE)
                .getString("sp_login_privacy_check_status", "sp_login_privacy_check_status_uncheck")
                .equals("sp_login_privacy_check_status_checked");
        // This only ever ticks the box: a stored checked status sets it, while anything else,
        // including the uncheck default, leaves the layout's initial state.
        if(checkStatus){
            agreementCheckBox.setChecked(true);
        }

        //加载框
        progressDialog = new ProgressDialog(this);
        // Created here but not shown; FreeLoginTask shows and hides it around its network call.
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在加载中，请稍后......");

        //退出询问框
        setupExitDialog();
    }

    //方法
    public final void updateStatus(int newStatus){
        // Repeating the current status does nothing, so side effects such as starting the version
        // check or logging a login event run once per change of status.
        if(loginStatus == newStatus){
            return;
        }else{
            // A status outside the listed cases leaves loginStatus unchanged but still reaches the
            // log line below.
            switch (newStatus){
                case 102:
                    //version check may only start from the initial status
                    if(loginStatus == 101){
                        // When onStart runs again later, loginStatus is no longer 101, so the
                        // version check is not started a second time; the task's onPreExecute
                        // moves the status on to 103 at once.
                        verLayout.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.VISIBLE);
                        checkHintView.setVisibility(View.VISIBLE);
                        newVerContentView.setVisibility(View.INVISIBLE);
                        skipButton.setVisibility(View.INVISIBLE);
                        updateButton.setVisibility(View.INVISIBLE);
                        newVerTagView.setVisibility(View.INVISIBLE);
                        loginStatus = newStatus;
                        //check version
                        new CheckVersionTask().execute();
                    }
                    break;
                case 103:
                    // 103 shows the same checking layout as 102 without starting a task;
                    // CheckVersionTask sets it from onPreExecute.
                    verLayout.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    checkHintView.setVisibility(View.VISIBLE);
                    newVerContentView.setVisibility(View.INVISIBLE);
                    skipButton.setVisibility(View.INVISIBLE);
                    updateButton.setVisibility(View.INVISIBLE);
                    newVerTagView.setVisibility(View.INVISIBLE);
                    loginStatus = newStatus;
                    break;
                case 104:
                    // 104 offers the update with a skip option: the hint is hidden, both buttons
                    // are shown, and the skip button and the new-version tag get their handlers.
                    verLayout.setVisibility(View.VISIBLE);
                    checkHintView.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    newVerContentView.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                    updateButton.setText("更新");
                    skipButton.setOnClickListener(new LoginModeToggleListener(this));
                    newVerTagView.setOnClickListener(new ShowLoginFormListener(this));
                    loginStatus = newStatus;
                    break;
                case 105:
                    // 105 shows the same prompt without the skip button or the new-version tag, so
                    // the update button is the only action; there is no break, so execution falls
                    // into case 113, which sets the button text and stores the status.
                    verLayout.setVisibility(View.VISIBLE);
                    checkHintView.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    newVerContentView.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.INVISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                    newVerTagView.setVisibility(View.INVISIBLE);
                case 113:
                    // Reached directly for 113 or by falling through from 105; either way the
                    // button reads 更新 again after 112 set it to 安装.
                    updateButton.setText("更新");
                    loginStatus = newStatus;
                    break;
                case 106:
                    // 106 swaps the version area for the login form; the status must be stored
                    // before tryAutoLogin, which acts only in 104, 106 or 109.
                    verLayout.setVisibility(View.INVISIBLE);
                    loginLayout.setVisibility(View.VISIBLE);
                    loginStatus = newStatus;
                    //try login
                    tryAutoLogin();
                    break;
                case 107:
                    // 107 and 109 each record a login event, codes 101 and 102, before storing the
                    // status; 108, 110, 111, 114 and 115 only store it.
                    AppViewUtils.logLoginEvent(this, 101);
                    loginStatus = newStatus;
                    break;
                case 108:
                case 110:
                case 111:
                case 114:
                case 115:
                    loginStatus = newStatus;
                    break;
                case 109:
                    AppViewUtils.logLoginEvent(this, 102);
                    loginStatus = newStatus;
                    break;
                case 112:
                    updateButton.setText("安装");
                    loginStatus = newStatus;
                    break;
            }
            Log.i("jwjp", "curr login process status = " + loginStatus);
        }
    }

    public final boolean tryAutoLogin(){
        // Acts only in 104, 106 or 109; in any other status it returns false without reading
        // preferences, for example at 103 while the version check is still running when onResume
        // fires.
        if(loginStatus == 106
                || loginStatus == 109
                || loginStatus == 104){
            //可以尝试进行登录检测
            SharedPreferences tokenSp = getSharedPreferences("login_manager_token_info_key", MODE_PRIVATE);
            String token = "";
            String uid = "";
            String loginMode = tokenSp.getString("sp_login_mode", "0");
            //获取各种信息
            uid = tokenSp.getString("sp_login_user_id", "");
            token = tokenSp.getString("sp_login_token", "");
            String nickName = tokenSp.getString("sp_login_user_name", "");
            String imgUrl = tokenSp.getString("sp_login_head_img_url", "");

            // The stored values are logged with the token masked as **** whenever it is non-empty.
            Log.i("jwjwx", "1--1--" + uid);
            Log.i("jwjwx", "1--1--" + (token.equals("") ? "" : "****"));
            Log.i("jwjwx", "1--1--" + nickName);
            Log.i("jwjwx", "1--1--" + imgUrl);
            // Both uid and token must be non-empty; if either is missing there is no saved
            // session, and the screen stays as it is.
            if(uid.equals("") || token.equals("")){
                //无登录信息
                return false;
            }else{
                //尝试登录
                String hintMsg = "检测到已登录";
                // Status 109 moves to 110 and changes the toast text to the WeChat message; every
                // other accepted status logs login event 103 instead.
                if(loginStatus == 109){
                    //微信登录
                    updateStatus(110);
                    hintMsg = "微信登录成功";
                }else{
                    AppViewUtils.logLoginEvent(this, 103);
                }
                Toast.makeText(this, hintMsg, Toast.LENGTH_SHORT).show();
                // Starts the main list and then returns true to the caller.
                openMainList();
                return true;
            }
        }
        //其他状态
        return false;
    }

    public final void openMainList(){
        Intent mainListIntent = new Intent(this, MainListActivity.class);
        // CLEAR_TOP together with finish() leaves no login screen behind, so pressing back from
        // the main list does not come back here.
        mainListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainListIntent);
        finish();
    }

    public final void setupExitDialog(){
        exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setTitle("提示");
        exitDialogBuilder.setMessage("要退出吗？");
        // The positive button carries 取消 and only closes the dialog; the negative button, 退出,
        // finishes the activity.
        exitDialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        exitDialogBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    public final boolean checkAgreementChecked(){
        // Returns true, after a toast asking the user to tick the box, when the box is unticked,
        // and returns false when it is ticked.
        if (!agreementCheckBox.isChecked()){
            Toast.makeText(this, "请勾选用户协议与隐私条款", Toast.LENGTH_SHORT).show();
            return true;
        }else{
            return false;
        }
    }

    //life
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing avoids a leaked-window error when the activity
        // is destroyed during a request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :
                // Back always opens the exit confirmation and the key is not passed to super, so
                // the default back action is not triggered from here; other keys go to super.
                if(exitDialogBuilder == null){
                    setupExitDialog();
                }
                exitDialogBuilder.show();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the screen comes to the front, but acts only in statuses 104, 106 and
        // 109; on first launch the status is 103 here, so it returns false.
        tryAutoLogin();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the version check only on the first start, because 102 is accepted only from 101.
        updateStatus(102);

        // Logs MD5 digests of a fixed string from two helpers; an exception from either is printed
        // and logged instead of stopping onStart.
        try {
            String data = Md5Util.md5Hex("sampletext");
            Log.i("jwjhash", data);
            String data2 = AppViewUtils.md5Hex("sampletext");
            Log.i("jwjhashencode", data2);
        }catch (Exception e){
            e.printStackTrace();
            Log.i("jwjhashen", "md5 error");
        }
    }

    //数据请求
    public class CheckVersionTask extends AsyncTask<String, Void, JsonObject> {
        public LoginActivity loginActivity = LoginActivity.this;

        @Override
        public void onPreExecute() {
            // Puts the screen into 103 on the main thread before the request starts.
            updateStatus(103);
        }

        @Override
        public JsonObject doInBackground(String... strings) {
            // Runs off the main thread; the raw reply is logged and parsed, and a parse failure
            // leaves the result null.
            String response = Networking.signedGet(LoginActivity.this, "/appver/checkVersion.php");
            Log.i("jwjp", response);
            JsonObject resJson = null;
            try {
                Gson gson = new Gson();
                resJson = gson.fromJson(response, JsonObject.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            return resJson;
        }

        @Override
        public void onPostExecute(JsonObject resJson) {
            // For a null result the toast shows, then reading code throws and the catch returns
            // early, leaving status 103, so the login form does not appear.
            if(resJson == null){
                Toast.makeText(LoginActivity.this, "[PSA32221]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            }
            int code = 0;
            String msg = "";
            try {
                code = resJson.get("code").getAsInt();
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            // A non-zero code shows the code and the optional msg in a toast and also leaves the
            // status at 103.
            if(code != 0){
                JsonElement temp = resJson.get("msg");
                msg = temp == null ? "" : temp.getAsString();
                Toast.makeText(LoginActivity.this, "[数据异常" + code + "]" + msg, Toast.LENGTH_SHORT).show();
            }else{
                try {
                    JsonObject data = resJson.get("data").getAsJsonObject();
                    JsonObject privacyInfo = data.get("appPrivacyInfo").getAsJsonObject();
                    // The privacy text is set before the version branch, so the agreement link is
                    // ready whichever path follows; a privacyShowStr of 用户协议 renders as 已阅读并同意
                    // followed by 用户协议 in gold.
                    Spanned privacyShowStr = Html.fromHtml("已阅读并同意<font color='#D0B641'>" + privacyInfo.get("privacyShowStr").getAsString() + "</font>");
                    String privacyUrl = privacyInfo.get("privacyUrl").getAsString();
                    agreementTextView.setText(privacyShowStr);
                    agreementTextView.setOnClickListener(new LoginWebLinkListener(this, privacyUrl));
                    // A versionCheckStatus of 0 means a new version exists; any other value goes
                    // straight to 106.
                    int verInfoCode = data.get("versionCheckStatus").getAsInt();
                    if(verInfoCode == 0){
                        //有新版本
                        JsonObject verInfo = data.get("newVerInfo").getAsJsonObject();
                        Spanned titleStr = Html.fromHtml("发现更新 <font color='#FDDE53'>v" + verInfo.get("newVerName").getAsString() + "</font>");
                        String contentStr = verInfo.get("newVerContent").getAsString();
                        String apkUrl = verInfo.get("newVerApkUrl").getAsString();
                        int updateRequire = verInfo.get("newVerUpdateRequire").getAsInt();

                        // newVerUpdateRequire picks the prompt: 1 gives 104 with a skip button, 2
                        // gives 105 without one, and both return before reaching 106; any other
                        // value hides the version area and goes on to the login form.
                        if(updateRequire == 1){
                            titleView.setText(titleStr);
                            newVerContentView.setText(contentStr);
                            updateButton.setOnClickListener(new WebRequestClickListener(this, apkUrl));
                            updateStatus(104);
                            return;
                        }else if(updateRequire==2){
                            titleView.setText(titleStr);
                            newVerContentView.setText(contentStr);
                            updateButton.setOnClickListener(new WebRequestClickListener(this, apkUrl));
                            updateStatus(105);
                            return;
                        }
                        verLayout.setVisibility(View.INVISIBLE);
                    }
                    updateStatus(106);
                }catch (Exception e){
                    // A missing or mistyped field in the data block lands here and still moves to
                    // 106, so the login form appears.
                    e.printStackTrace();
                    updateStatus(106);
                }
            }
        }
    }

    /**
     * Sends the free login request and, on success, stores the credentials and opens the main
     * list.
     */
    public class FreeLoginTask extends AsyncTask<String, Void, JsonObject> {

        @Override
        public void onPreExecute() {
            // 107 logs login event 101, and the progress dialog covers the wait.
            updateStatus(107);
            if(progressDialog != null){
                progressDialog.show();
            }
        }

        @Override
        public JsonObject doInBackground(String... strings) {
            String response = Networking.signedGet(LoginActivity.this, "/login/freeLogin.php");
            Log.i("jwjp", response);
            JsonObject resJson = null;
            try {
                Gson gson = new Gson();
                resJson = gson.fromJson(response, JsonObject.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            return resJson;
        }

        @Override
        public void onPostExecute(JsonObject resJson) {
            // 108 is set and the dialog dismissed before any check, so every outcome clears the
            // loading state.
            updateStatus(108);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // Same null handling as the version check: a toast, then an early return when reading
            // code throws.
            if(resJson == null){
                Toast.makeText(LoginActivity.this, "[PSA32221]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            }
            int code = 0;
            String msg = "";
            try {
                code = resJson.get("code").getAsInt();
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            if(code != 0){
                JsonElement temp = resJson.get("msg");
                msg = temp == null ? "" : temp.getAsString();
                Toast.makeText(LoginActivity.this, "[数据异常" + code + "]" + msg, Toast.LENGTH_SHORT).show();
            }else{
                JsonObject data = resJson.get("data").getAsJsonObject();
                String token = "";
                String uid = "";
                String name = "";
                String imgUrl = "";

                try{
                    // uid and token are read first, so a missing nickName or headImgUrl stops the
                    // remaining reads but keeps uid and token; a missing token stays empty and
                    // leads to the EFL toast below.
                    uid = data.get("uid").getAsString();
                    token = data.get("token").getAsString();
                    name = data.get("nickName").getAsString();
                    imgUrl = data.get("headImgUrl").getAsString();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(token == null || token.equals("")){
                    Toast.makeText(LoginActivity.this, "[EFL23879]数据异常，请重试～", Toast.LENGTH_SHORT).show();
                }else{                    //数据ok
                    //保持token
                    LoginManager.getInstance(LoginActivity.this).saveLoginInfo("sp_login_mode_free", uid, token, "", name, imgUrl);
                    //保存
                    FileOutputStream out = null;
                    BufferedOutputStream writer = null;
                    try{
                        // Writes the token bytes, in the platform default charset, to a private
                        // app file; MODE_PRIVATE replaces any earlier content instead of
                        // appending.
                        out = LoginActivity.this.openFileOutput("zbx6i7126bbx2x", Context.MODE_PRIVATE);
                        writer = new BufferedOutputStream(out);
                        writer.write(token.getBytes());
                    }catch (IOException e){
                        e.printStackTrace();
                    }finally {
                        try {
                            // Closing the buffered writer flushes it and closes the stream
                            // underneath.
                            if(writer != null){
                                writer.close();
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                    Log.i("jwjtoken", "save: ****");
                    // The main list opens even when the file write failed, since saveLoginInfo was
                    // already called with the token.
                    openMainList();
                    //goto main
                }
            }
        }
    }


}
