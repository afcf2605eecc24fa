/*
 * Click handler on the main list. It opens MissionActivity, then records the analytics event
 * cevent_function_mission_click with the activity as context.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import app.util.AppViewUtils;
import com.cydatra.jwz.MainListActivity;
import com.cydatra.jwz.MissionActivity;

public final class MissionListener implements View.OnClickListener {

    // reference to activity
    public final MainListActivity activity;

    // open mission page
    @Override
    public final void onClick(View v) {
        //start mission activity
        this.activity.startActivity(new Intent(activity, MissionActivity.class));
        //record click event
        AppViewUtils.logUmengEvent(activity, "cevent_function_mission_click");
    }

    // build param
    public MissionListener(MainListActivity oActivity) {
        this.activity = oActivity;
    }
}
