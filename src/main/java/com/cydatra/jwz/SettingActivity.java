/*
 * Settings screen that inflates its layout and wires the logout button to
 * SettingShareClickListener with this activity.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.handlers.SettingShareClickListener;

public class SettingActivity extends Activity
{
	public TextView logoutButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		TextView versionButton = (TextView)findViewById(R.id.versionButton);
		TextView feedback = (TextView)findViewById(R.id.feedbackButton);
		logoutButton = (TextView)findViewById(R.id.logoutButton);

		// The listener receives the activity, not the button; it is the only click handler set
		// here.
		logoutButton.setOnClickListener(new SettingShareClickListener(this));
	}
}
