/*
 * Full-screen, untitled dialog that shows the first-launch page from the app assets in a WebView;
 * LaunchPageClient catches the page's link, saves the chosen mode and dismisses the dialog. On
 * extra-large screens the activity is held in portrait while the dialog is open and set back to
 * sensor orientation on dismiss.
 */
package com.EvriTia.BdBuzz.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;

public class FirstLaunchDialog extends Dialog
{
	private Activity activity;

	
	public FirstLaunchDialog(Activity a)
	{
		super(a, android.R.style.Theme);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		activity = a;
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		
		if (Main.isXLargeScreen())
		{
		  activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.firstusage_appmode);
		
		// An sdkVersion above 8 picks sensor portrait, otherwise fixed portrait.
		if (Main.isXLargeScreen())
	      activity.setRequestedOrientation(MettanTabActivity.sdkVersion > 8 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		WebView wv = (WebView)findViewById(R.id.wv);
		wv.setWebViewClient(new LaunchPageClient(this, null));
		wv.loadUrl("file:///android_asset/firstLaunch/firstLaunch.php");
	}
}
