/*
 * Fetches the collection list on a background thread and posts the result to MainListActivity's
 * handler. run signs a query built from the time in seconds, the version code and the Android ID,
 * adds the token when it is non-empty, and sends one GET. The client is shut down afterwards in
 * every case. A message with what 200 carries the response text, and what 900 carries a fixed
 * failure string for any exception or non-200 status.
 */
package app.handlers;

import android.os.Message;
import android.util.Log;

import app.text.StringUtil;
import app.util.AppViewUtils;
import com.cydatra.jwz.MainListActivity;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CollectionListFetcher implements Runnable {

    // reference to activity
    public final MainListActivity activity;

    // token
    public final String token;

    // get activity holder
    public CollectionListFetcher(MainListActivity oActivity, String oToken) {
        //set
        this.activity = oActivity;
        this.token = oToken;
    }

    @Override
    public void run() {
        //get time
        long curTime = (new Date()).getTime();
        // Milliseconds are turned into whole seconds by truncation, so 5,999 ms gives 5. The same
        // value is used in the signature and in ts, so the two always agree.
        int timestamp = (int) (curTime/1000);

        //get android id
        String androidID = AppViewUtils.getAndroidId(this.activity);

        //get app version name
        AppViewUtils.getVersionName(this.activity);

        //get app version code : number
        long versionCode = AppViewUtils.getVersionCode(this.activity);

        //cal sign
        String signSource = "0-" + timestamp + "-" + versionCode + "-" + androidID;
        // The signed text joins os, ts, version code and Android ID with dashes, for example
        // 0-5-12-abc. The token is not part of it.
        String sign = AppViewUtils.signWithKey(signSource);

        //build args
        String args = StringUtil.appendBoth(new StringBuilder()
                .append("?os=")
                .append('0')
                .append("&currentVerCode=")
                .append(versionCode)
                .append("&androidID=")
                .append(androidID)
                .append("&ts=")
                .append(timestamp), "&sign=", sign);

        //build request
        // The system property jwz.server, when set, points the app at another server.
        String listApi = System.getProperty("jwz.server", "http://api.example") + "/collection/collectionList.php";
        // An empty token leaves the query as it is, and any other token is appended last as
        // &token=.
        String requestUrl = listApi + ("".equals(this.token)? args :
                StringUtil.builderWithBoth(args, "&token=").append(this.token).toString());
        // log the request without the token
        Log.i("jwjnet", listApi + args);

        HttpClient client = new DefaultHttpClient();
        try {
            //commit
            HttpGet get = new HttpGet(requestUrl);
            //response
            HttpResponse getResponse;
            // execute blocks until the response arrives, and Android does not allow blocking
            // network calls on the main thread.
            getResponse = client.execute(get);
            //check
            if (getResponse.getStatusLine().getStatusCode() == 200) {
                //fetch result
                String resultString = EntityUtils.toString(getResponse.getEntity(), "utf-8");
                //send message to handler
                Message msg = new Message();
                msg.what = 200;
                msg.obj = resultString;
                this.activity.handler.sendMessage(msg);
            } else {
                // any other status is reported as the failure below
                throw new IOException("status " + getResponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            //send error message
            Message msg = new Message();
            msg.what = 900;
            msg.obj = "请求失败";
            this.activity.handler.sendMessage(msg);
            e.printStackTrace();
        } finally {
            // This runs on both success and failure and releases the client's connections.
            client.getConnectionManager().shutdown();
        }
    }
}
