/*
 * Acts on the handler's messages by their code. Message 900 toasts its text, and message 200
 * parses the server's JSON reply and branches on its code: 0 fills the list, 22 logs the user out,
 * and any other code toasts the server's msg. Any other message is left to the handler.
 */
package app.main.handlers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.handlers.CollectionListItemClickListener;
import app.helper.LoginManager;
import com.cydatra.jwz.MainListActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Handles MainListActivity's messages: 200 carries the collection list JSON from
 * CollectionListFetcher, 900 carries a failure text to toast.
 */
public class MainHandlerCallback implements Handler.Callback {
    // reference to activity
    public final MainListActivity activity;

    public MainHandlerCallback(MainListActivity oActivity) {
        this.activity = oActivity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 900) {
            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
            return true;
        }
        // Returning false lets the Handler's own handleMessage run for messages this callback does
        // not know.
        if (msg.what != 200) return false;

        int code;
        JsonObject resp;
        try {
            // Bad JSON, a null body, or a missing or non-numeric code all land in the catch and
            // are consumed with a toast.
            resp = new Gson().fromJson((String) msg.obj, JsonObject.class);
            code = resp.get("code").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "数据异常，请退出重试～", Toast.LENGTH_SHORT).show();
            return true;
        }
        switch (code) {
            case 0:
                JsonArray list = resp.get("data").getAsJsonObject().get("collectionList").getAsJsonArray();
                // The same array backs the adapter and the click listener, so a tapped position
                // indexes the row it shows.
                activity.collectionList.setAdapter(activity.new CollectionAdapter(list, activity));
                activity.collectionList.setOnItemClickListener(new CollectionListItemClickListener(activity, list));
                break;
            case 22:
                LoginManager.logoutAndRedirect(activity, activity);
                break;
            default:
                JsonElement errmsg = resp.get("msg");
                // A missing msg gives empty text. For example, code 5 with msg x shows 5 inside
                // the bracketed prefix, followed by x.
                String text = errmsg == null ? "" : errmsg.getAsString();
                Toast.makeText(activity, "[数据异常" + code + "]" + text, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
