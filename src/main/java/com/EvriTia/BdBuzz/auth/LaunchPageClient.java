/*
 * Handles link taps in the first-launch page: each one is consumed rather than loaded, sets the
 * paper mode option, saves settings, resets Main and closes the dialog.
 */
package com.EvriTia.BdBuzz.auth;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;

class LaunchPageClient extends WebViewClient
{
	final FirstLaunchDialog dialog;
	
	LaunchPageClient(FirstLaunchDialog dialog, ConstructorMarker marker)
	{
		this.dialog = dialog;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView wv, String url)
	{
		String shrinkedUrl = url.replace("bdbuzz://", "");
		if (shrinkedUrl.contains("2"))
			AppSettings.enablePaperGestion = false;
		else
			AppSettings.enablePaperGestion = true;
		
		AppSettings.saveSettings("firstLaunch");
		
		Main.instance.resetState();
		
		dialog.dismiss();
		
		return true;
	}
}
