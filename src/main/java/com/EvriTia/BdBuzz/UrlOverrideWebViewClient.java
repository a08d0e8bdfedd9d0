/*
 * WebViewClient that hides the view on load errors and turns custom link schemes into app actions
 * instead of page loads. Album links start a search, search links switch tabs and notify
 * AlbumCollection, and webview, http and itms-apps links go to the PubActionListener. The Izneo
 * album scheme sends the rest of the url as a message.
 */
package com.EvriTia.BdBuzz;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

public class UrlOverrideWebViewClient extends WebViewClient
{
	PubActionListener listener;
	public UrlOverrideWebViewClient(PubActionListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void  onReceivedError(WebView view, int erreur, String desc, String url)
	{
		view.setVisibility(View.GONE);
		// Replaces the failed page with an empty document, so the default error page does not stay
		// in the hidden view.
		view.loadDataWithBaseURL("http://fake.com", "<html></html>", "text/html", "UTF-8", "");
		super.onReceivedError(view, erreur, desc, url);
	}
	
	@Override
    public boolean shouldOverrideUrlLoading (WebView view, String url)
	{
		MettanLogger.logError("url : "+url);
		if (url.contains("openAlbum://") || url.contains("openalbum://"))
		{
			String idAlbum = url.replaceAll("openAlbum://", "").replaceAll("openalbum://","");
			HashMap<String, String> crit = new HashMap<String, String>();
			crit.put("IdAlbum", idAlbum);
			crit.put("AffResult", "album");
			new SearchThread(this, crit, new ListResultHandler(this)).start();
		}
		
    	else if (url.contains("performSearch://") || url.contains("performsearch://"))
    	{   
    		Main.selectTab(2);
    		AlbumCollection.notifyMessage(url);
    	}
    	
        else if (url.startsWith("webview://"))
        {
        	url = url.replace("webview://", "http://");
        	listener.onShowPage(url);
        }			
        
        else if (url.startsWith("http://"))
        {
        	listener.onOpenUrl(url);
        }			
        
        else if ( (url.startsWith("openAlbumOnIzneo://") || url.startsWith("openalbumonizneo://")))
        {
        	url = url.replace("openAlbumOnIzneo://", "").replace("openalbumonizneo://","");
        	listener.onMessage(url);
        }
        
        else if (url.startsWith("itms-apps://"))
        {
        	url = url.replace("itms-apps://", "http://");
        	listener.onOpenUrl(url);
        }
        // Returning true for every url, matched or not, stops the WebView from ever following a
        // link itself.
        return true;
    }
}
