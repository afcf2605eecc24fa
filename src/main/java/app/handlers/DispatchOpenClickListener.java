/*
 * Starts a join request on the dispatch activity for a mission id fixed when the listener is
 * built. Nothing is read from the clicked view.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.DispatchActivity;

public final class DispatchOpenClickListener
implements View.OnClickListener {
	public final DispatchActivity dispatchActivity;
	public final String missionId;

	public DispatchOpenClickListener(
		DispatchActivity activity, String missionId) {
		dispatchActivity = activity;
		this.missionId = missionId;
	}

	@Override
	public final void onClick(View view) {
		dispatchActivity.startJoinRequest(missionId);
		return;
	}
}
