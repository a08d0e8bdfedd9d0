/*
 * Takes the search result list from message.obj and passes it to the owner's listener through
 * onAlbumsSelected; message.what is not checked.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class ListResultHandler extends Handler
{
	final UrlOverrideWebViewClient owner;

	public ListResultHandler(UrlOverrideWebViewClient searchHandler)
	{
		super();
		owner = searchHandler;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message message)
	{
		ArrayList results = (ArrayList)message.obj;
		owner.listener.onAlbumsSelected(results);
	}
}
