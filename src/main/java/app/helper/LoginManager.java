/*
 * Keeps the login session in the private SharedPreferences file "login_manager_token_info_key" and
 * reads the token and user ID back from it. A lazily created singleton holds the Context used for
 * every preferences lookup, so the first getInstance call fixes that Context. saveLoginInfo also
 * writes the last login mode and a privacy-accepted flag to a second file, which the logout
 * methods leave untouched. The two static logout methods clear the session file and move to
 * LoginActivity on a fresh task.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydatra.jwz.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginManager {

    public static LoginManager instance = null;
    public LoginManager (Context context) {
        appContext = context;
    }

    /**
     * Double-checked creation: only the first call's context is stored, and later calls return the
     * same instance whatever context they pass.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(context);
                }
            }
        }
        return instance;
    }

    public Context appContext;

    /**
     * This clears every key in the session file, then starts LoginActivity with CLEAR_TASK and
     * NEW_TASK, so the existing back stack is dropped.
     */
    public static void logoutAndRedirect(Context c, Activity a) {
        SharedPreferences.Editor editor = LoginManager.getInstance(c)
                .appContext
                .getSharedPreferences(
                        "login_manager_token_info_key",
                        Context.MODE_PRIVATE)
                .edit();
        editor.clear();
        // apply writes to disk asynchronously, but the in-memory preferences are already empty
        // before the login screen starts.
        editor.apply();
        Intent intent = new Intent(c, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | 
                           Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);              // 跳转到登录界面
        // Passing 0 for both animations makes the switch to the login screen happen without a
        // transition.
        a.overridePendingTransition(0, 0);
        a.finish();
    }

    /**
     * This runs the same steps as logoutAndRedirect: clear the session file, start LoginActivity
     * on a cleared task, and finish the calling activity without animation.
     */
    public static void forceLogout(Context c, Activity a) {
        SharedPreferences.Editor editor = LoginManager.getInstance(c)
                .appContext
                .getSharedPreferences(
                        "login_manager_token_info_key",
                        Context.MODE_PRIVATE)
                .edit();
        editor.clear();
        editor.apply();

        Intent intent = new Intent(c, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | 
                          Intent.FLAG_ACTIVITY_NEW_TASK);

        c.startActivity(intent);              // 跳转到登录界面
        a.overridePendingTransition(0, 0);
        a.finish();
    }

    /**
     * The session fields go to the token file. The mode and the privacy flag go to the
     * last-login-mode file, which logout does not clear, so both survive a logout.
     */
    public void saveLoginInfo(String mode,
                              String userID,
                              String token,
                              String freshToken,
                              String userName,
                              String headImgUrl) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("login_manager_token_info_key",
                Context.MODE_PRIVATE).edit();
        editor.putString("sp_login_mode", mode);

        editor.putString("sp_login_user_id", userID);
        editor.putString("sp_login_token", token);
        editor.putString("sp_login_fresh_token", freshToken);
        editor.putString("sp_login_user_name", userName);
        editor.putString("sp_login_head_img_url", headImgUrl);
        editor.apply();

        editor = appContext.getSharedPreferences(
                "login_manager_last_login_mode_key",
                Context.MODE_PRIVATE).edit();
        editor.putString("sp_login_mode", mode);
        editor.apply();

        // The same file is opened again and applied separately, so the mode and the privacy flag
        // are written as two edits.
        editor = appContext.getSharedPreferences(
                "login_manager_last_login_mode_key",
                Context.MODE_PRIVATE).edit();
        editor.putString("sp_login_privacy_check_status",
                "sp_login_privacy_check_status_checked");
        editor.apply();
    }

    /**
     * An empty mode matches any stored session. A non-empty mode returns the token only if it
     * equals the saved mode, otherwise "", which is also the result when no session is saved.
     */
    public String getToken(String mode) {
        SharedPreferences prefs = appContext.getSharedPreferences("login_manager_token_info_key", Context.MODE_PRIVATE);
        String spMode = prefs.getString("sp_login_mode", "");
        String token = "";
        if (mode.equals("") || spMode.equals(mode)) {
            token = prefs.getString("sp_login_token", "");
        }
        // The log shows only whether a token exists, never its value.
        Log.i("jwjloginmanager", "meta token = " + (token.isEmpty() ? "" : "***"));
        return token;
    }

    /**
     * The token is URL-encoded so it can go straight into a query string, so "a+b/c" becomes
     * "a%2Bb%2Fc"; an empty token stays "".
     */
    public String getEncodedToken(String mode) {
        String token = getToken(mode);
        try {
            token = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        Log.i("jwjloginmanager", "encode token = " + (token.isEmpty() ? "" : "***"));
        return token;
    }

    /**
     * Returns "" when no user is logged in.
     */
    public String getUserId() {
        SharedPreferences prefs = appContext.getSharedPreferences("login_manager_token_info_key", Context.MODE_PRIVATE);
        return prefs.getString("sp_login_user_id", "");
    }
}
