/*
 * Switches the explore screen to theme 1 through selectTheme; the sibling tab listeners pass 0 and
 * 2.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.ExploreActivity;

public class ExploreTabOneClickListener 
implements View.OnClickListener {
	public final ExploreActivity exploreActivity;
	
	public ExploreTabOneClickListener(ExploreActivity activity) {
		exploreActivity = activity;
	}

	@Override
	public void onClick(View view) {
		exploreActivity.selectTheme(1);
	}
}
