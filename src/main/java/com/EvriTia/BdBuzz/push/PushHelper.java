/*
 * Singleton, created by init with an Activity, that checks Google Play services and then starts
 * RegistrationIntentService to fetch and register the push token.
 */
package com.EvriTia.BdBuzz.push;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

public class PushHelper
{
	private static PushHelper instance;
	private Activity activity;

	public PushHelper(Activity activity)
	{
		this.activity = activity;
	}
	
	public static void init(Activity activity)
	{
		instance = new PushHelper(activity);
	}
	
	/**
	 * Logs but does not throw when init has not run, so callers then get null.
	 */
	public static PushHelper getInstance()
	{
		if (instance == null)
			Log.e("MTPushHelper","MTPushHelper : init your sharedInstance -> MTPushHelper.initShared(Activity)");
		
		return instance;
	}

	public void checkPlayServices()
	{
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(activity);
		// 0 is the library's success code; other codes get the library's fix dialog when
		// resolvable, else the activity is closed.
		if (result != 0)
		{
			if (googleAPI.isUserResolvableError(result))
				googleAPI.getErrorDialog(activity, result, 9000, null).show();
			else
			{
				Log.i("MTPushHelper", "This device is not supported.");
				activity.finish();
			}

			// result is reused as a flag: 0 means unavailable, 1 available.
			result = 0; // service unavaliable
		}
		else
			result = 1;
		// Registration starts only after a success code, never while the fix dialog is showing.
		final boolean isServiceAvaliable = result != 0;
		
		if (isServiceAvaliable)
		{
			Log.i("push","MTPushHelper : play service checked, go registration intent");
			Intent registration = new Intent(activity, RegistrationIntentService.class);
			activity.startService(registration);
		}
		else
			Log.i("MTPushHelper","No valid Google Play Services APK found.");
	}
}
