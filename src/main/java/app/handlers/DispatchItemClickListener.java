/*
 * Handles taps on a dispatch list row. It fetches the row's JSON item from the activity's list
 * adapter by position and passes it to bindDispatchInfo to show its details.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.cydatra.jwz.DispatchActivity;

import com.google.gson.JsonObject;

public final class DispatchItemClickListener
implements AdapterView.OnItemClickListener {
	public final DispatchActivity dispatchActivity;

	public DispatchItemClickListener(DispatchActivity activity) {
		dispatchActivity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int index, long id) {
		DispatchActivity activity = dispatchActivity;
		JsonObject item = activity.listAdapter.getItem(index);
		activity.bindDispatchInfo(item);
		return;
	}
}
