/*
 * Switches the explore screen to theme 0 through selectTheme; the sibling tab listeners pass 1 and
 * 2.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.ExploreActivity;

public class ExploreTabZeroClickListener 
implements View.OnClickListener {
	public final ExploreActivity exploreActivity;
	
	public ExploreTabZeroClickListener(ExploreActivity activity) {
		exploreActivity = activity;
	}

	@Override
	public void onClick(View view) {
		exploreActivity.selectTheme(0);
	}
}
