/*
 * OkHttp callback for the token subscription post; it only logs, printing the failure's stack
 * trace or the response body.
 */
package com.EvriTia.BdBuzz.push;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class SubscriptionCallback implements Callback
{
	SubscriptionCallback(SubscriptionRequest rq)
	{
		
	}
	
	@Override
	public void onFailure(Call call, IOException e)
	{
		e.printStackTrace();
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException
	{
		// string() reads the whole body and closes it.
		MettanLogger.logErrorWithTag("push register", "rep : " + response.body().string());
	}
}
