/*
 * Drives PubDialog from its WebView: when a page finishes, it marks the dialog loaded and
 * schedules message 2 on its handler 4000 ms later through DelayedMessageTask. Link clicks are
 * passed to the parent client's handling and then reported as consumed, so the WebView never
 * navigates by itself.
 */
package com.EvriTia.BdBuzz;

import android.webkit.WebView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

class PageLoadClient extends UrlOverrideWebViewClient {
	final PubDialog outer;

	public PageLoadClient(PubDialog pubDialog, PubActionListener listener) {
		super(listener);
		this.outer = pubDialog;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		MettanLogger.logDebug("Page finished, on lance l'affichage : "+System.currentTimeMillis());
		outer.loaded = true;
		outer.timer.schedule(new DelayedMessageTask(outer,2), 4000);
		super.onPageFinished(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		MettanLogger.logDebug("over : "+url);
		super.shouldOverrideUrlLoading(view, url);
		return true;
	}
}
