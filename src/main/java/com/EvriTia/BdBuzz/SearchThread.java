/*
 * Runs a SearchApi search with the given parameters and 1 on its own thread. It then posts the
 * result list to the handler as a message with what set to 1, so the handler's thread receives it.
 */
package com.EvriTia.BdBuzz;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

class SearchThread extends Thread
{
	private HashMap params;
	private ListResultHandler handler;	
	
	public SearchThread(UrlOverrideWebViewClient owner, HashMap params2, ListResultHandler listResultHandler)
	{
		params = params2;
		handler = listResultHandler;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run()
	{
		SearchApi search = new SearchApi();
		
		ArrayList results = search.search(params, 1);
		
		Message msg = new Message();
		msg.obj = results;
		msg.what = 1;
		
		handler.sendMessage(msg);
	}
}
