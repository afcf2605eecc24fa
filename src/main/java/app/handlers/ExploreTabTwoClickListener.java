/*
 * Switches the explore screen to theme 2 through selectTheme; the sibling tab listeners pass 0 and
 * 1.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.ExploreActivity;

public class ExploreTabTwoClickListener 
implements View.OnClickListener {
	public final ExploreActivity exploreActivity;
	
	public ExploreTabTwoClickListener(ExploreActivity activity) {
		exploreActivity = activity;
	}

	@Override
	public void onClick(View view) {
		exploreActivity.selectTheme(2);
	}
}
