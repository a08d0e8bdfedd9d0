/*
 * Background task that sends one HTTP GET to the single url passed in and returns null. The
 * constructor ignores both of its arguments.
 */
package com.EvriTia.BdBuzz;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

class UrlPingTask extends AsyncTask
{
	UrlPingTask(NotificationsReceiver fatherObject, Placeholder outerObject)
	{}
protected Object doInBackground(Object[] url)
{
    String[] urls = (String[]) url;
    String arg;
    // Any count other than exactly one url does nothing.
    if (urls.length == 1) {
        arg = urls[0];
        AbstractHttpClient httpClient;
        httpClient = new DefaultHttpClient();
        try
        {
            MettanLogger.logError(arg);
            HttpGet httpGet;
            httpGet = new HttpGet(arg);
            HttpResponse httpResponse;
            httpResponse = httpClient.execute(httpGet);
            int responseCode;
            responseCode = httpResponse.getStatusLine().getStatusCode();
            if(responseCode == 200)
            {
                HttpEntity httpEntity;
                httpEntity = httpResponse.getEntity();
                // On status 200 the body is read in full and discarded; other status codes leave
                // it unread.
                EntityUtils.toString(httpEntity);
            }
        }
        catch(IOException exc)
        {
            // Network failures are only printed, and the task still ends with null.
            exc.printStackTrace();
        }
        finally
        {
            // Runs in finally, so the client's connections are released whether the request
            // succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }
return null;
}
}
