package app.handlers;

import android.view.View;

import com.cydatra.jwz.MissionActivity;

import app.text.StringUtil;
import app.util.AppViewUtils;

/**
 * Claims the reward for the mission id fixed at construction. It sends "missionID=<id>" to a new
 * RewardTask, then logs cevent_mission_reward_click.
 */
public final class MissionRewardClickListener
implements View.OnClickListener {
	public final MissionActivity.MissionAdapter adapter;
	public final String missionId;

	public MissionRewardClickListener(
		MissionActivity.MissionAdapter adapter, String missionId) {
		this.adapter = adapter;
		this.missionId = missionId;
	}

	@Override
	public final void onClick(View view) {
		MissionActivity activity = adapter.missionActivity;
		String arg = StringUtil.concat("missionID=", missionId);
		activity.new RewardTask().execute(new String[] {arg});
		AppViewUtils.logUmengEvent(activity, "cevent_mission_reward_click");
	}
}
