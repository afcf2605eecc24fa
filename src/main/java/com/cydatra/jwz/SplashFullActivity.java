/*
 * Splash screen that gates start-up on WRITE_EXTERNAL_STORAGE, with progress tracked in
 * permissionState. Each onResume does one of three things: it starts SplashDelayThread when the
 * state is 107, starts it at once if a fresh check finds the permission granted, or sets 103 and
 * requests the permission with code 1001. onRequestPermissionsResult moves the state to 107 on a
 * grant or on a denial without rationale, so the resume after the request dialog starts the
 * thread. A denial with rationale leaves 103, and the next resume asks again.
 */
package com.cydatra.jwz;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import app.handlers.SplashDelayThread;

import java.util.Arrays;

public class SplashFullActivity extends Activity
{

	/**
	 * Starts at 101, so the first onResume goes to the permission check.
	 */
	public int permissionState = 101;
	/* 
	101 -> need check permission
	102 -> checking permission
	103 -> request permission
	104 -> request permission success
	106 -> banned permission
	107 -> success to go next
	*/

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("jwjp", "permissions result code: "+requestCode);
		Log.i("jwjp", "permissions result permissions: "+Arrays.toString(permissions));
		Log.i("jwjp", "permissions result grantResults: "+Arrays.toString(grantResults));
		// 1001 matches the request code used in onResume. An interrupted request gives empty arrays
		// and leaves the state at 103, so the next onResume requests again.
		if (requestCode == 1001 && grantResults.length > 0)
		{

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				permissionState = 104;
			}
			else
			{
				boolean showRequestPermission = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					showRequestPermission = this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if (showRequestPermission)
				{
					return;
				}
				else
				{
					permissionState = 106;
				}
			}
			// This overwrites both 104 and 106, so a permanent denial still goes on to start-up.
			permissionState = 107;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i("jwjp", "splash resume");
		Log.i("jwjp", "splash resume status"+permissionState);
		Log.i("jwjp", "splash resume target107");
		if (permissionState==107){
			Log.i("jwjp", "splash start up");
			SplashDelayThread sd = new SplashDelayThread(this);
			sd.start();
		} else {
			Log.i("jwjp", "splash permission checking");
			// 102 lasts only until the check below resolves to 107 or 103.
			permissionState = 102;
			boolean isGranted = PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (isGranted)
			{
				permissionState = 107;
				Log.i("jwjp", "splash permission granted status"+permissionState);
				Log.i("jwjp", "splash start up");
				SplashDelayThread sd = new SplashDelayThread(this);
				sd.start();
			}
			else
			{
				permissionState = 103;
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				//do request directly
				ActivityCompat.requestPermissions(this, permissions, 1001);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);


	}

	@Override
	public void onStart()
	{
		super.onStart();
	}


}
