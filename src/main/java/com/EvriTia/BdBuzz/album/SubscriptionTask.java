/*
 * Runs one subscription request on a LoadingThread. doWork builds the credentials POST body for
 * the chosen action and posts it to the fixed series-subscription endpoint. On an accepted plist
 * reply, it replaces the locally followed albums with the returned subscription list. cancelWork
 * aborts the request that doWork created.
 */
package com.EvriTia.BdBuzz.album;

import android.os.Handler;
import android.util.Xml;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.HttpsRequest;
import com.EvriTia.BdBuzz.PlistParser;
import com.EvriTia.BdBuzz.network.ApiUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

import app.util.strings.StringHelper;

/**
 * Posts series subscription changes: action 1 adds itemId, 2 removes it, 3 fetches the list. The
 * handler receives 0 when done and -1 on a null response, unparsable reply or I/O error.
 */
public class SubscriptionTask extends LoadingThread
{
	/**
	 * Resolved once, when the class is loaded.
	 */
	private static final String SERIES_SUBSCRIPTION_URL = ApiUrls.getApiUrlBySecurity("/notification/serieSubscription.php", Boolean.TRUE);
	private Handler handler;
	private int action;
	private String itemId;
	private HttpsRequest http;

	public SubscriptionTask(Handler handler, int action, String itemId) {
		this.handler = handler;
		this.action = action;
		this.itemId = itemId;
	}

	@Override
	protected void doWork() {
		String url;
		String str = null;

		// A new client on each run; cancelWork uses this field to abort it.
		http = new HttpsRequest();
		// An action outside 1 to 3 leaves the body null, so nothing is posted and the handler
		// still receives 0.
		if(action == 1){
			// Abonnement
			str = StringHelper.newBuilder("username=").append(AppSettings.getEncodedLogin()).append("&password=").append(AppSettings.getEncodedPassword()).append("&add=").append(itemId).toString();
		}else if(action == 2){
			// Désinscription
			str = StringHelper.newBuilder("username=").append(AppSettings.getEncodedLogin()).append("&password=").append(AppSettings.getEncodedPassword()).append("&remove=").append(itemId).toString();
		}else if(action == 3){
			// Récupération de la liste
			str = StringHelper.newBuilder("username=").append(AppSettings.getEncodedLogin()).append("&password=").append(AppSettings.getEncodedPassword()).toString();
		}
		// With a null itemId nothing is posted for actions 1 and 2, and the handler still receives
		// 0.
		if(str != null && (itemId != null || action == 3)){
			url = SERIES_SUBSCRIPTION_URL;
			try {
				String result = http.post(url, str);
				MettanLogger.logError(" :"+result);
				if(result == null){
					handler.sendEmptyMessage(-1);
					return;
				}else{

					HashMap<String, Object> aPlist;
					PlistParser parser = new PlistParser();
					
					try {
						Xml.parse(result, parser);
					} catch (SAXException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
						return;
					}
					
					aPlist = parser.getResult();
					// The followed albums are replaced only when result is null or "1"; any other
					// value, or a reply without result, leaves the database untouched and still
					// ends with 0.
					if(aPlist != null && aPlist.containsKey("result")){
						if(!aPlist.containsKey("result") || aPlist.get("result") == null || aPlist.get("result").equals("1")){
							BdBuzzDatabase.replaceFollowedAlbums((ArrayList<String>)aPlist.get("subscription"));
						}
					}
				}

			} catch (IOException e) {
				handler.sendEmptyMessage(-1);
				e.printStackTrace();
				return;
			}
		}
		handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void cancelWork(boolean removeTasks) {
		// The request is cancelled only when pending tasks are removed; the reference is dropped
		// either way before LoadingThread's own cancellation.
		if(removeTasks){
			http.cancel();
		}
		http = null;
		super.cancelWork(removeTasks);
	}
}
