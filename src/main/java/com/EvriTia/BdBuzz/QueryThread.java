/*
 * Runs SearchApi.search with the given parameters and offset on its own thread, then posts the
 * resulting list to the handler as message what 0, with the list in obj.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryThread extends Thread
{
	private Handler handler = null;
	private HashMap params = null;
	private int offset = 0;
	
	public QueryThread(Handler handler, HashMap params, int offset)
	{
		this.handler = handler;
		this.params = params;
		this.offset = offset;
	}
	
	public void run()
	{
		ArrayList result = new SearchApi().search(params, offset);
		
		Message msg = new Message();
		msg.obj = result;
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
