package com.EvriTia.BdBuzz.auth;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;

class LaunchPageClient extends WebViewClient
{
	final FirstLaunchDialog dialog;
	
	LaunchPageClient(FirstLaunchDialog dd, ConstructorMarker marker)
	{
		dialog = dd;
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
