/*
 * Opens the explore screen from the main list and logs explore event 401 with null extra data. The
 * main list screen is not finished, so it stays underneath.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cydatra.jwz.ExploreActivity;
import com.cydatra.jwz.MainListActivity;

import app.util.AppViewUtils;

public final class MainToExploreClickListener
implements View.OnClickListener {
	public final MainListActivity mainActivity;

	public MainToExploreClickListener(MainListActivity activity) {
		mainActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		Activity activity = mainActivity;
		activity.startActivity(new Intent(activity, ExploreActivity.class));
		AppViewUtils.logExploreEvent(activity, 401, null);
		return;
	}
}
