/*
 * Claims a dispatch reward for the row whose index is tagged on the clicked button. It reads that
 * row's dispatchMissionID, sends "dispatchMissionID=<id>" to a new reward claim task and logs
 * dispatch event 604.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.DispatchActivity;
import com.cydatra.jwz.R;

import app.text.StringUtil;
import app.util.AppViewUtils;

import com.google.gson.JsonObject;

public final class DispatchRequestClickListener
implements View.OnClickListener {
	public final DispatchActivity dispatchActivity;

	public DispatchRequestClickListener(DispatchActivity activity) {
		dispatchActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		DispatchActivity activity = dispatchActivity;
		// Uses the same tag key as the join button, so both read the row index set on that key.
		int index = (Integer) view.getTag(R.id.view_tag_dispatch_join_button);
		JsonObject item = activity.listAdapter.getItem(index);
		String missionId = item.get("dispatchMissionID").getAsString();
		String arg = StringUtil.concat("dispatchMissionID=", missionId);
		activity.new RewardClaimTask().execute(new String[] {arg});
		AppViewUtils.logDispatchEvent(activity, 604);
		return;
	}
}
