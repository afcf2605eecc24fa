/*
 * Handles the join button inside a dispatch row. The button carries its row index as a tag. That
 * index selects the list item, whose details are bound first; a join request is then started for
 * its dispatchMissionID.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.DispatchActivity;
import com.cydatra.jwz.R;

import com.google.gson.JsonObject;

public final class DispatchJoinClickListener
implements View.OnClickListener {
	public final DispatchActivity dispatchActivity;

	public DispatchJoinClickListener(DispatchActivity activity) {
		dispatchActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		DispatchActivity activity = dispatchActivity;
		// The tag must hold an Integer; a missing tag fails on unboxing.
		int index = (Integer) view.getTag(R.id.view_tag_dispatch_join_button);
		JsonObject item = activity.listAdapter.getItem(index);
		String missionId = item.get("dispatchMissionID").getAsString();
		activity.bindDispatchInfo(item);
		activity.startJoinRequest(missionId);
		return;
	}
}
