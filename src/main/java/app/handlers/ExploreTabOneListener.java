/*
 * Switches ExploreActivity to theme 1 through exploreTheme. The clicked view is ignored, so one
 * instance can serve several views.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.ExploreActivity;

public final class ExploreTabOneListener implements View.OnClickListener {

    // reference to activity
    public final ExploreActivity activity;

    // exploreTheme
    @Override
    public final void onClick(View v) {
        activity.exploreTheme(1);
    }

    // build
    public ExploreTabOneListener(ExploreActivity oActivity) {
        this.activity = oActivity;
    }
}
