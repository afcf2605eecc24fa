/*
 * Dismisses the explore screen's coin popup on click. The clicked view is not consulted.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.ExploreActivity;

public final class ExploreSecondWindowClickListener
implements View.OnClickListener {
	public final ExploreActivity exploreActivity;

	public ExploreSecondWindowClickListener(ExploreActivity activity) {
		exploreActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		exploreActivity.coinPopup.dismissPopup();
	}
}
