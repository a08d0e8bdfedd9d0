/*
 * Full-screen dialog that shows a startup web page and reacts to what it requests. onCreate sets
 * up a WebView with DOM storage, an app cache in the activity's private cache directory and the
 * app user agent, loads the tablet or phone page, and starts a timer that runs DelayedMessageTask
 * after four seconds. The PubActionListener callbacks open the first selected album in Main, open
 * a URL in the browser or show a page in a WebDialog. The listener must be a Main, since
 * returnToMain and onAlbumsSelected both cast it.
 */
package com.EvriTia.BdBuzz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.EvriTia.BdBuzz.dialog.WebDialog;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.network.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class PubDialog extends Dialog implements android.view.View.OnClickListener, PubActionListener {

	private MarkerInterfaceTwo listener;
	private WebView webView;
	
	final Handler handler = new TimeoutHandler(this);
	private Activity activity;

	boolean loaded = false;

	public PubDialog(Activity activity, MarkerInterfaceTwo listener) {
		super(activity, android.R.style.Theme);
		this.activity = activity;
		this.listener = listener;


	}
	
	static void returnToMain(PubDialog dialog)
	{
		((Main) dialog.listener).markIntroShown();
		dialog.dismiss();
	}
	
	@Override
	public void onAlbumsSelected(ArrayList albums)
	{
		Main main = (Main) listener;
		// Returns without action when SearchApi.checkErrors rejects the list or it is null or
		// empty; only the first map is loaded into an Album.
		if (!SearchApi.checkErrors(albums, main) || albums == null || albums.size() < 1)
			return;
		Album album = new Album(main);
	  	HashMap h = (HashMap) albums.get(0);
		album.loadFromMap(h);

		main.openAlbum(album, "Retour");
	}
	
	@Override
	public void onOpenUrl(String url)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(browserIntent);
	}
	
	@Override
	public void onShowPage(String url)
	{
		url = url.replaceFirst("webview", "http");

        WebDialog dialog = new WebDialog(activity, url);
        dialog.show();
	}
	
	@Override
	public void onMessage(String msg)
	{

	}

	/**
	 * Left empty, so the back key does not close the dialog; onClick dismisses it instead.
	 */
	@Override
	public void onBackPressed()
	{

	}

	@Override
	public void onClick(View view)
	{
		dismiss();
	}


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pub_dialog);

        webView = (WebView) findViewById(R.id.pub_dialogWebView);


        if(MettanTabActivity.sdkVersion > 10)
        {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }


        webView.setWebChromeClient(new AppCacheQuotaClient(this));
        webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setAppCachePath(activity.getDir("cache", Context.MODE_PRIVATE).getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setUserAgentString(AppSettings.userAgent);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // sizeFlag 3 selects the tablet page resource; every other value gets the phone page.
        if(MettanTabActivity.sizeFlag == 3) {
            webView.loadUrl(ApiUrls.getApiUrl(activity.getString(R.string.PubURL_Demarrage_tab)));
        }
        else
        {
            webView.loadUrl(ApiUrls.getApiUrl(activity.getString(R.string.PubURL_Demarrage_phone)));
        }

        webView.setWebViewClient(new PageLoadClient(this, this));
        webView.setBackgroundColor(Color.TRANSPARENT);

        timer = new Timer();
        // Fires once, 4000 ms after creation, with argument 1.
        timer.schedule(new DelayedMessageTask(this, 1), 4000);
    }

    Timer timer;
}
