/*
 * Opens CollectionActivity for a tapped row of the main list and logs the click as event 302. It
 * passes the row position and that collection's id, name, poster URL and story, all read from the
 * JSON list behind the adapter. The list must be the same array the adapter shows, so that
 * positions line up.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.util.AppViewUtils;
import com.cydatra.jwz.CollectionActivity;
import com.cydatra.jwz.MainListActivity;

import com.google.gson.JsonArray;

public class CollectionListItemClickListener implements AdapterView.OnItemClickListener {
    // reference to activity
    public final MainListActivity activity;

    // reference param
    public final JsonArray collections;

    // build param
    public CollectionListItemClickListener(MainListActivity oActivity, JsonArray oCollections) {
        this.activity = oActivity;
        this.collections = oCollections;
    }

    // react to item click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //jump to collection activity
        Intent intent = new Intent(this.activity, CollectionActivity.class);
        // Set before the try, so the position is always sent.
        intent.putExtra("position", position);
        try {
            // Each extra is read from the row's object in turn. A non-object row, or a missing or
            // null key, throws and shows the toast, and the extras after that point are left
            // unset.
            intent.putExtra("collectionID", this.collections.get(position).getAsJsonObject().get("collectionID").getAsString());
            intent.putExtra("collectionName", this.collections.get(position).getAsJsonObject().get(
                    "collectionName").getAsString());
            intent.putExtra("collectionPosterUrl", this.collections.get(position).getAsJsonObject().get(
                    "collectionPosterUrl").getAsString());
            intent.putExtra("collectionStory", this.collections.get(position).getAsJsonObject().get(
                    "collectionStory").getAsString());

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.activity, "[ECL9182]数据异常，请退出重试～", Toast.LENGTH_SHORT).show();
        }
        // The activity is started in both cases, with whatever extras were set before any failure.
        this.activity.startActivity(intent);

        //record click event
        AppViewUtils.logCollectionEvent(this.activity, 302, null);
    }
}
