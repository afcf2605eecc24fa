/*
 * Sends signed GET requests to the app server and returns the response body as text. Both signed
 * methods build the same query from os=0, the version code, the Android ID, a Unix-seconds
 * timestamp and a signature from AppViewUtils.signWithKey over "0-ts-verCode-androidId". The
 * stored token from LoginManager is added when present, and signedGetWithParams appends caller
 * parameters after that. httpGet does the blocking request, so callers must not run it on the main
 * thread.
 */
package app.helper;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import app.util.AppViewUtils;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Networking
{
    public static String signedGet(Context context, String api) {
        // Seconds since the epoch; the same value goes into both the signed data and the ts
        // parameter, so the server can check them together.
        long unixTime = (int) (new Date().getTime() / 1000L);

        /**
         * Settings.Secure.ANDROID_ID 返回当前设备的ANDROID_ID
         */
        String androidId = android.provider.Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        AppViewUtils.getVersionName(context);
        long verCode = AppViewUtils.getVersionCode(context);


        // With timestamp T, version code 12 and Android ID "abc", the signed text is "0-T-12-abc".
        String signData = "0" + "-" + unixTime + "-" + verCode + "-" + androidId;
        String sign = AppViewUtils.signWithKey(signData);

        LoginManager manager = LoginManager.getInstance(context);
        // An empty mode takes the stored token whatever login mode saved it; the token is already
        // URL-encoded, so it is appended as is.
        String token = manager.getEncodedToken("");

        String query = "os=" + '0'
            + "&currentVerCode=" + verCode
            + "&androidID=" + androidId
            + "&ts=" + unixTime
            + "&sign=" + sign;
        if (!"".equals(token)) {
            query = query + "&token=" + token;
        }

        return Networking.httpGet(api, query);
    }

    /**
     * 为请求参数加签名
     * Then, like signedGet, it performs the GET and returns the response body, or "" on failure.
     */
    public static String signedGetWithParams(Context context, String api, String params) {

        long unixTime = (int) (new Date().getTime() / 1000L);

        /**
         * Settings.Secure.ANDROID_ID 返回当前设备的ANDROID_ID
         */
        String androidId = android.provider.Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        AppViewUtils.getVersionName(context);
        long verCode = AppViewUtils.getVersionCode(context);


        String signData = "0" + "-" + unixTime + "-" + verCode + "-" + androidId;
        String sign = AppViewUtils.signWithKey(signData);

        LoginManager manager = LoginManager.getInstance(context);
        String token = manager.getEncodedToken("");

        String query = "os=" + '0'
                + "&currentVerCode=" + verCode
                + "&androidID=" + androidId
                + "&ts=" + unixTime
                + "&sign=" + sign;
        if (!"".equals(token)) {
            query = query + "&token=" + token;
        }
        // The params text is appended unencoded after "&", so the caller must pass it already in
        // key=value&... form; an empty string leaves a trailing "&".
        query = query + "&" + params;

        return Networking.httpGet(api, query);
    }

    /**
     * The result is the UTF-8 body of a 200 response; any other status or any exception gives "",
     * so callers cannot tell an empty body from a failure.
     */
    public static String httpGet(String api, String query) {
        String returnData = "";

        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The system property jwz.server, when set, points the app at another server.
            String server = System.getProperty("jwz.server", "https://service.example");
            String fullUrl = server + api + "?" + query;
            // Only the server and path are logged, which keeps the token and signature out of the
            // log.
            Log.i("jwjwxp", "JWJNetworking: url " + server + api);
            HttpGet httpGet = new HttpGet(fullUrl);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200){
                returnData = EntityUtils.toString(response.getEntity(),"utf-8");
            }

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the connection on success
            // and on failure, because each call builds its own client.
            httpClient.getConnectionManager().shutdown();
        }
        return returnData;
    }
}
