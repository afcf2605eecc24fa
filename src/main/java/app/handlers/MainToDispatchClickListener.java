/*
 * Opens the dispatch screen from the main list and logs dispatch event 601. The main list screen
 * is not finished, so it stays underneath.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cydatra.jwz.DispatchActivity;
import com.cydatra.jwz.MainListActivity;

import app.util.AppViewUtils;

public final class MainToDispatchClickListener
implements View.OnClickListener {
	public final MainListActivity mainActivity;

	public MainToDispatchClickListener(MainListActivity activity) {
		mainActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		Activity activity = mainActivity;
		activity.startActivity(new Intent(activity, DispatchActivity.class));
		AppViewUtils.logDispatchEvent(activity, 601);
		return;
	}
}
