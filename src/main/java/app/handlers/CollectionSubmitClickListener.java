/*
 * Starts a card reward task for the activity's current collection, sending "collectionID=<id>" as
 * its argument, and logs collection event 305 with no extra data.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.CollectionActivity;

import app.text.StringUtil;
import app.util.AppViewUtils;

public final class CollectionSubmitClickListener 
implements View.OnClickListener {
	public final CollectionActivity collectionActivity;
	
	public CollectionSubmitClickListener(CollectionActivity activity) {
		collectionActivity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		CollectionActivity activity = collectionActivity;
		String collectionArg = StringUtil.newBuilder("collectionID=")
		.append(activity.collectionId)
		.toString();
		// The task is an inner class of the activity, so it is created on this instance.
		activity.new CardRewardTask().execute(collectionArg);
		AppViewUtils.logCollectionEvent(activity, 305, null);
		return;
	}
}
