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
		ExploreActivity activity = exploreActivity;
		// Selects theme index 1; the sibling tab listeners select 0 and 2.
		activity.selectTheme(1);
	}
}
