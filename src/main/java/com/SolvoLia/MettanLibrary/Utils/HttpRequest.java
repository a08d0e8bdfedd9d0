package com.SolvoLia.MettanLibrary.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Class used to make a Get or Post http request on an url bar
 * This object will automatically start the request and give a callback onResponse or OnError
 */
public class HttpRequest {

	/**
	 * Package-visible so ResponseHandler and SingleConnection can read them.
	 */
	ConnectionListener listener = null;
	int requestId;
	private SingleConnection connection = null;
	public static final HostnameVerifier ALLOW_ALL_HOSTS = new PlatformHostnameVerifier();

	/**
	 * Create and start a new http connection on the given url bar with a given requestId
	 *
	 * @param listener : ConnectionListener used to notify the response of the server
	 * @param id : requestId that is returned in the callback
	 * @param url : the url bar on which gets this object
	 */
	public HttpRequest(ConnectionListener listener, int id, String url)
	{
		this.listener = listener;
		this.requestId = id;
		
		// The handler is created on the constructing thread, so callbacks arrive on that thread's
		// looper. The request starts at once.
		connection = new SingleConnection(this, url, null, new ResponseHandler(this, null));
		connection.showAndStart();
	}

	/**
	 * Create and start a new http connection on the given url bar with a given requestId
	 *
	 * @param listener : ConnectionListener used to notify the response of the server
	 * @param id : requestId that is returned in the callback
	 * @param url : the url bar on which gets this object
	 * @param postBody : the content body which will be send in the post request
	 */
	public HttpRequest(ConnectionListener listener, int id, String url, String postBody) {
		this.listener = listener;
		this.requestId = id;

		connection = new SingleConnection(this, url, postBody, new ResponseHandler(this, null));
		connection.showAndStart();
	}

	/**
	 * Method to process (apply some treatment on the string response like base64 decode or something else)
	 * the server response before sending it to the callback
	 * Can be overrided to add some treatment on response
	 *
	 * @param response : the string response received from the server
	 * @param requestId : the id of the request corresponding to the response
	 */
	protected String process(String response, int requestId) {
		// Called off the main thread. The returned string is exactly what onResponse receives.
		return response;
	}

	/**
	 * Given an inputStream, read the stream and return the response in a string
	 *
	 * @param inputStream : inputStream to read and extract string
	 */
	public static String readStream(InputStream inputStream) {
		// Decoded with the platform default charset. Every line, the last included, ends in "\n",
		// so "a\r\nb" becomes "a\nb\n". A read error keeps the text read so far, and the stream is
		// always closed here.
		InputStreamReader isr = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Install a TLS context built on the platform's default trust managers as the default socket factory
	 * Used by HTTPS protocol
	 */
	public static void trustAllCertificates() {
		try {
			// Affects every HttpsURLConnection opened afterwards in the process. Failures are only
			// printed.
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * If necessary, cancel this connection
	 */
	public void cancel() {
		// connection is null after this, so cancel must be called at most once.
		connection.abort();
		this.connection = null;
	}

}
