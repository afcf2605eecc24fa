/*
 * Logs the user out through LoginManager.logoutAndRedirect, passing the setting activity as both
 * arguments, and does nothing else on click.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.SettingActivity;

import app.helper.LoginManager;

public final class SettingShareClickListener 
implements View.OnClickListener {
	public final SettingActivity settingActivity;
	
	public SettingShareClickListener(SettingActivity activity){
		settingActivity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		SettingActivity activity = settingActivity;
		LoginManager.logoutAndRedirect(activity, activity);
		return;
	}
}
