/*
 * Shows the user panel popup from the main list screen and logs account event 201. When the panel
 * has a popup window, it dims the background and shows the window centered. A freshly inflated
 * main list layout serves as the parent view.
 */
package app.handlers;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.cydatra.jwz.MainListActivity;
import com.cydatra.jwz.R;

import app.ui.popup.UserPanel;
import app.util.AppViewUtils;

public final class MainPopupClickListener
implements View.OnClickListener {
	public final MainListActivity mainActivity;

	public MainPopupClickListener(MainListActivity activity) {
		mainActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		MainListActivity activity = mainActivity;
		UserPanel panel = activity.popupController;
		if (panel.popupWindow != null) {
			panel.setBackgroundAlpha(true);
			View rootView = LayoutInflater.from(
				panel.context).inflate(R.layout.activity_mainlist, null);
			panel.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		}
		// Logged even when the panel has no popup window.
		AppViewUtils.logAccountEvent(activity, 201);
		return;
	}
}
