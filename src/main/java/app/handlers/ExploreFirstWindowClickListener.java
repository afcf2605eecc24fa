/*
 * Dismisses the explore screen's pay popup on click. The clicked view is not consulted.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.ExploreActivity;

public final class ExploreFirstWindowClickListener
implements View.OnClickListener {
	public final ExploreActivity exploreActivity;

	public ExploreFirstWindowClickListener(ExploreActivity activity) {
		exploreActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		exploreActivity.payPopup.dismissPopup();
	}
}
