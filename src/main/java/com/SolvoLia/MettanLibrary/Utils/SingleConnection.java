/*
 * Performs one GET or POST and reports the outcome through a ResponseHandler. doWork opens the
 * connection, writes any post body and reads the response code. It then follows one 301, 302 or
 * 303 redirect, reads the whole body, passes it through the owner's process hook and posts it as
 * message 1. A malformed URL or an I/O failure posts message 0 instead. cancelWork sets a volatile
 * flag that doWork checks between steps, so cancelling stops the work at the next check rather
 * than in the middle of a blocking call.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

class SingleConnection extends LoadingThread {

    private HttpURLConnection urlConnection = null;
    private String url = null;
    private String postBody = null;
    private ResponseHandler handler = null;
    /**
     * Written by cancelWork and read by doWork; volatile so each check sees the latest value
     * without locking.
     */
    private volatile boolean cancelled2 = false;
    final HttpRequest owner;

    /**
     * requestContent is the URL string; a null postContent selects GET, and anything else selects
     * POST.
     */
    public SingleConnection(HttpRequest parent, String requestContent, String postContent, ResponseHandler handler)	{
        this.owner = parent;
        this.url = requestContent;
        this.postBody = postContent;
        this.handler = handler;
        cancelled2 = false;
    }

    @Override
    protected void doWork() {
        try {

            // When cancelled before starting, this returns without sending any message, so the
            // listener gets neither callback.
            if (cancelled2)
                return;

            String requestURL = url;
            URL url = null;
            // A string with no known scheme throws MalformedURLException, which is reported as
            // message 0.
            url = new URL(requestURL);

            // The scheme is compared after lowercasing, so "HTTPS" matches as well as "https".
            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("http")) {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            else if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                HttpsURLConnection newConnection = (HttpsURLConnection) url.openConnection();
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                urlConnection = httpsURLConnection;
            }
            else {
                // Other schemes end the work here with no message posted, so neither listener
                // callback fires.
                Log.e("SingleConnection", "Bad url protocol");
                return;
            }

            urlConnection.setDoInput(true);
            // If cancelled here, no method is set and responseCode stays 0, so the cancel check
            // before reading returns early.
            if (cancelled2 == false && postBody == null) {
                urlConnection.setRequestMethod("GET");
            }
            else if (cancelled2 == false) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // The body is written with the default charset, and no Content-Type is set here.
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(postBody);
                wr.flush();
                wr.close();
            }
            int responseCode = 0;
            if (cancelled2 == false)
                responseCode = urlConnection.getResponseCode();

            // Headers are dumped only for URLs starting with this literal prefix, and MettanLogger
            // prints nothing unless its debug flag is true.
            if (cancelled2 == false && requestURL.startsWith("http://web")) {
                Map<String, List<String>> map = urlConnection.getHeaderFields();
                Set<String> headers = map.keySet();

                MettanLogger.logError("=== print headers response : " + responseCode + " ===");
                for (String header : headers) {
                    List<String> values = map.get(header);
                    String log = header + " : ";
                    for (int i = 0; i < values.size(); i++) {
                        log += values.get(i) + " | ";
                    }
                    MettanLogger.logWarning(log);
                }
            }

            boolean redirect = false;
            // Only 301, 302 and 303 count as redirects. Other non-200 codes such as 404 fall
            // through to getInputStream, which throws an IOException for error statuses and so
            // ends in message 0.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            // Follows a single hop with a plain GET, carrying the Set-Cookie value as Cookie. The
            // new response code is not checked. If the Location header is missing, the new URL
            // call throws MalformedURLException, which gives message 0.
            if (cancelled2 == false && redirect) {
                // get redirect url from "location" header field
                String newUrl = urlConnection.getHeaderField("Location");
                // get the cookie if needed
                String cookies = urlConnection.getHeaderField("Set-Cookie");
                urlConnection.disconnect();
                // open the new connection again
                urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                urlConnection.setRequestProperty("Cookie", cookies);
                urlConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                urlConnection.addRequestProperty("Referer", "google.com");
            }

            // A cancel that arrives after this check does not stop the read, and the result is
            // still delivered.
            if (cancelled2)
                return;

            InputStream in = urlConnection.getInputStream();
            // readStream adds a newline after every line, so for example "a\r\nb" becomes
            // "a\nb\n".
            String result = HttpRequest.readStream(in);

            if (in != null)
                in.close();

            if (urlConnection != null)
                urlConnection.disconnect();

            // HttpRequest subclasses transform the body here, before it is queued for the handler.
            result = owner.process(result, owner.requestId);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);

        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            // Failures become message 0, which ResponseHandler turns into onError with the owner's
            // request id.
            handler.sendEmptyMessage(0);
        }
        catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
        finally {
            // Disconnects on every exit path, including the cancel returns and both exception
            // branches.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void cancelWork(boolean andInterrupt) {
        // The flag is set before delegating, so doWork stops at its next check whatever the base
        // class does.
        cancelled2 = true;
        super.cancelWork(andInterrupt);
    }
}
