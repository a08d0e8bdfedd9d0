package com.EvriTia.BdBuzz;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsRequest{
	private HttpURLConnection httpConnection = null;
	private HttpsURLConnection httpsConnection = null;
	private volatile boolean cancelled = false;
	Context context;
	public int bytesRead = 0;
	public int chunkSize;
	public HttpsRequest(Context c){
		context = c;
	}

	public HttpsRequest(){
		context = null;
	}

	static void disconnect(HttpsRequest object){
		if(object.httpsConnection != null){
			MettanLogger.logDebug("disco htts");
			object.httpsConnection.disconnect();
			object.cancelled = true;
		}
		if(object.httpConnection != null){
			MettanLogger.logDebug("disco http");
			object.httpConnection.disconnect();
			object.cancelled = true;
		}
	}
	private boolean saveStream(InputStream input, int partNumber, Handler handler){
		if(cancelled){
			return false;
		}
		try{
			File storageDir = StorageUtils.getStorageDir(context, "/BdBuzz/numerique");
			if(storageDir == null) return false;
			if(!storageDir.exists())
				storageDir.mkdirs();
			File file = new File(storageDir, "temp");
			FileOutputStream output;
			if(partNumber == 0 || partNumber == -1){
				output = new FileOutputStream(file);
			}else{
				output = new FileOutputStream(file, true);
			}
			try{
				byte data[] = new byte[1024];
				int count;
				if(!cancelled){
					while((count = input.read(data)) >= 0){
						if(cancelled){
							return false;
						}
						output.write(data, 0, count);
						bytesRead += count;
						if(this.bytesRead >= chunkSize){
							handler.sendEmptyMessage(1);
							bytesRead -= chunkSize;
						}
					}
					return true;
				}
				return false;
			}finally{
				output.close();
			}
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}catch(NullPointerException f){
			f.printStackTrace();
			return false;
		}
	}

	public static String readStream(InputStream is){
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String read = null;
		try{
			while((read = br.readLine()) != null){
				sb.append(read);
				sb.append("\n");
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		try{
			is.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static void installDefaultSsl(){
		try{
			// Create an SSLContext which uses the platform's default trust managers
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			// Setup our new socketfactory as the socketfactory to use
			// for HttpsURLConnections

			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Host name verifier set on every HTTPS connection
	 */
	static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Get a resource from the server in streaming mode and save it to the
	 * temporary file. The return is a 2 cell tab, 0 being the number of parts
	 * and 1 being the total size.
	 * 
	 * @param url the url to get
	 * @param nvps optional post
	 * @param part index of the part, 0 for the first one, -1 for the whole resource
	 * @param handler receives a message each time a step of the download is done
	 * @param lengthSource 1 to take the total size from content-length, otherwise
	 *            it is read from content-disposition
	 * 
	 * @return the results of the get, or null if it could not be saved
	 * @throws NetworkErrorException no input stream could be opened
	 * @throws IOException
	 */
	public int[] download(String url, String nvps, int part, Handler handler, int lengthSource) throws NetworkErrorException, IOException{
		int bl[] = {0,0};
		MettanLogger.logErrorWithTag("GETDOWNLOAD", "nvps : "+nvps+" url : "+url);
		if(context == null){
			Log.e("HttpsRequest.GetDownload", "Erreur : Mauvais constructeur, pour utiliser getDownload vous devez utiliser le constructeur HttpsRequest(context)");
			return bl;
		}
		httpConnection = null;
		URL urlURL;
		if(nvps != null || part == -1)
			urlURL = new URL(url);
		else
			urlURL = new URL(url + "?chunk=" + part);
		InputStream is = null;
		OutputStreamWriter writer = null;

		// Si c'est une url en https on prépare le contexte SSL
		if(urlURL.getProtocol().toLowerCase(Locale.getDefault()).equals("https")){
			installDefaultSsl();
			httpsConnection = (HttpsURLConnection) urlURL.openConnection();
			httpsConnection.setHostnameVerifier(hostnameVerifier);
			httpConnection = httpsConnection;
		}else{
			httpConnection = (HttpURLConnection) urlURL.openConnection();
		}
		httpConnection.setRequestProperty("User-Agent", AppSettings.userAgent);
		// On ferme la connection après chaque requête au-delà du sdk 13
		if(MettanTabActivity.sdkVersion > 13){
			httpConnection.setRequestProperty("Connection", "close");
		}

		// Création des paramètres GET, POST si besoin
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(true);
		if(nvps != null){
			httpConnection.setRequestMethod("POST");
			writer = new OutputStreamWriter(httpConnection.getOutputStream());
			// On écrit les paramètres dans la requête
			writer.write(nvps);
			writer.flush();
		}else{
			httpConnection.setRequestMethod("GET");
		}
		int responseCode = httpConnection.getResponseCode();
		// Redirection
		if((responseCode != HttpURLConnection.HTTP_OK)
				&& (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)){

			// get redirect url from "location" header field
			String newUrl = httpConnection.getHeaderField("Location");

			// get the cookie if need
			String cookies = httpConnection.getHeaderField("Set-Cookie");

			// open the new connnection again
			httpConnection.disconnect();
			httpConnection = (HttpURLConnection) new URL(newUrl).openConnection();
			httpConnection.setRequestProperty("Cookie", cookies);
			httpConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
			httpConnection.addRequestProperty("User-Agent", AppSettings.userAgent);
			httpConnection.addRequestProperty("Referer", "google.com");
		}
		try{
			is = httpConnection.getInputStream();
			if(part == 0){
				String chunkLength = httpConnection.getHeaderField("content-length");
				String contentDisposition = httpConnection.getHeaderField("content-disposition");
				MettanLogger.logErrorWithTag("Jordan", "content-disposition : " + contentDisposition + " content-length : " + chunkLength
						+" on test : "+httpConnection.getHeaderFields());
				String totalLength;
				if(lengthSource == 1){
					totalLength = chunkLength;
				}else{
					if(contentDisposition == null){
						return null;
					}
					totalLength = contentDisposition.substring(contentDisposition.lastIndexOf('=') + 1);
				}
				int chunkInt = Integer.parseInt(chunkLength);

				MettanLogger.logDebug("totalLen crash : " + totalLength);
				int totalInt = Integer.parseInt(totalLength);
				bl[0] = (int) Math.ceil((totalInt + 0.0f) / (chunkInt + 0.0f));
				bl[1] = totalInt;
				chunkSize = totalInt / 280;
			}else if(part == -1){

				String total = httpConnection.getHeaderField("content-length");
				int totalInt = Integer.parseInt(total);
				bl[1] = totalInt;
				chunkSize = totalInt / 280;
			}
			if(!saveStream(is, part, handler)){
				return null;
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
			return null;
		}finally{
			if(writer != null)
				writer.close();
			httpConnection.disconnect();
			if(is == null){
				MettanLogger.logErrorWithTag("MTMODIF", "IN NULL");
				throw new NetworkErrorException();
			}
		}
		return bl;
	}

	public String post(String url, String nvps) throws IOException{
		String result = null;
		httpConnection = null;

		URL urlURL = new URL(url);
		InputStream is = null;
		OutputStreamWriter writer = null;

		// Si c'est une url en https on prépare le contexte SSL
		if(urlURL.getProtocol().toLowerCase().equals("https")){
			installDefaultSsl();
			httpsConnection = (HttpsURLConnection) urlURL.openConnection();
			httpsConnection.setHostnameVerifier(hostnameVerifier);
			httpConnection = httpsConnection;
		}else{
			httpConnection = (HttpURLConnection) urlURL.openConnection();
		}

		// Création des paramètres GET, POST si besoin
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(true);
		if(nvps != null){
			httpConnection.setRequestMethod("POST");
			try{
				writer = new OutputStreamWriter(httpConnection.getOutputStream());
			}catch(Exception connectException){
				connectException.printStackTrace();
				return null;
			}
			// On écrit les paramètres dans la requête
			writer.write(nvps);
			writer.flush();
		}else{
			httpConnection.setRequestMethod("GET");
		}
		try{
			is = httpConnection.getInputStream();
			result = readStream(is);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(writer != null)
				writer.close();
			httpConnection.disconnect();
		}
		return result;
	}

	public void cancel(){
		if(httpsConnection != null || httpConnection != null){
			new SyncThread(this).start();
		}
	}
}
