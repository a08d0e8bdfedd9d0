/*
 * Builds signed requests to the catalogue and search endpoints, fetches them and returns the
 * parsed album rows as lists. doSignedRequest turns a parameter map into a query string, while
 * signedRequest and signedDetailUrl take a query string built by hand. Each ends the query with a
 * TimeStamp in Unix seconds and appends a hex HMAC-SHA1 Signature from sign; for fetching, each
 * hands the URL to XmlFeedReader type 1. mergeRequests and newAlbums join the rows of two such
 * requests, search dispatches on a numeric type, and checkErrors inspects a parsed result and
 * shows a dialog when it carries an error.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.ui.dialog.ErrorDialog;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.network.ApiUrls;

public class SearchApi {
	private static final String searchPath = ApiUrls.getApiUrl("/search/searchV5.php");
	private static final String seriesSearchPath = ApiUrls.getApiUrl("/search/serieSearch.php");
	/**
	 * Read once from the bdbuzz.backend system property when the class loads, falling back to the
	 * given host.
	 */
	public static final String catalogueHost = System.getProperty("bdbuzz.backend", "http://www.bedetheque.com");
	/**
	 * Leading articles removed from parameter values. They are tested in this order and without
	 * regard to case, and only the first match is removed: "Les Chats" becomes "Chats" and
	 * "L'Ours" becomes "Ours".
	 */
	private static final String[] articlePrefixes = new String[]{"le ", "la ", "les ", "l\'"};

	private ArrayList doSignedRequest(String baseUrl, HashMap queryStrings){
		MettanLogger.logInfo("doBdGestOrBdBuzzRequestWith : " + baseUrl);
		//génération du string queryStrings
		String qs="";
		// Parameters are added in the map's iteration order, which is also the order the signature
		// covers. Entries with null values are skipped.
		Iterator<Map.Entry<String, String>> iter = queryStrings.entrySet().iterator();
		while(iter.hasNext()){
		    Map.Entry<String, String> mEntry = iter.next();
		    // A sourcetarget=bdbuzz entry, in any letter case, adds nothing to the query and only
		    // redirects the request to searchPath. Any other sourcetarget value falls to the last
		    // branch and is sent like a normal parameter.
		    if (mEntry.getValue() != null && mEntry.getKey().compareToIgnoreCase("sourcetarget") == 0 && mEntry.getValue().compareToIgnoreCase("bdbuzz") == 0){
		    	baseUrl = new StringBuilder().append(searchPath).append("?").toString();
		    	
		    } else if (mEntry.getValue() != null && mEntry.getKey().compareToIgnoreCase("dl") == 0){
		    	// dl values are sent verbatim, without article stripping or encoding.
		    	qs = new StringBuilder().append(qs).append(mEntry.getKey()).append("=").append((String)mEntry.getValue()).append("&").toString();
		    } else if (mEntry.getValue()!=null){
		    	StringBuilder qBuilder = new StringBuilder().append(qs)
		    			.append(mEntry.getKey()).append("=");
		    	String value = (String)mEntry.getValue();
		    	try {
		    		for (int i = 0; i < articlePrefixes.length; i++) {
		    			String article = articlePrefixes[i];
		    			if (value.toLowerCase().startsWith(article.toLowerCase())) {
		    				value = value.substring(article.length());
		    				break;
		    			}
		    		}
		    		String decoded;
		    		try {
		    			// Decoding before encoding keeps already-encoded input from being encoded
		    			// twice: "Tintin%20au" decodes to "Tintin au" and is sent as "Tintin+au".
		    			// A malformed escape such as a lone % throws IllegalArgumentException, and
		    			// the raw text is encoded instead.
		    			decoded = URLDecoder.decode(value, "UTF-8");
		    		} catch (IllegalArgumentException e) {
		    			decoded = value;
		    		}
		    		value = URLEncoder.encode(decoded, "UTF-8");
		    	} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
		    	}
				qs = qBuilder.append(value).append("&").toString();
		    }
		}
		// The timestamp is always the last parameter, in seconds. checkErrors reports the server's
		// timestamp error as a clock or time-zone problem on the device.
		qs = new StringBuilder().append(qs).append("TimeStamp=")
				.append(System.currentTimeMillis()/1000)
				.toString();
		
		// If signing throws, sig stays null and the URL ends with Signature=null.
		String sig = null;
		try {
			sig = sign(qs);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String strUrl = baseUrl+qs+"&Signature="+sig;
		MettanLogger.logErrorWithTag("-('-')-", strUrl);
		XmlFeedReader reader=new XmlFeedReader(strUrl,1);
		return reader.parseResults();
	}
	
	/**
	 * Fetches qs2 first and qs1 second, so qs2's rows come first in the list. A null result from
	 * either side counts as empty, so the returned list is never null.
	 */
	private ArrayList mergeRequests(String baseUrl, String qs1, String qs2){
		ArrayList res1 = signedRequest(baseUrl, qs2);
		if(res1==null){
			res1=new ArrayList();
		}
		ArrayList res2 = signedRequest(baseUrl, qs1);
		if(res2 != null){
			for(int i=0;i!=res2.size();i++){
				res1.add(res2.get(i));
			}
			res2.clear();
		}
		return res1;
	}
	
	/**
	 * Signs the URL-decoded form of the query, so + and %XX escapes are signed as plain text:
	 * Titre=A+B&TimeStamp=... is signed as Titre=A B&TimeStamp=.... The result is the lowercase
	 * hex of the 20-byte HMAC-SHA1, which is 40 characters long.
	 */
	private String sign(String qs) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException{
			
			String macName = "HmacSHA1";
			qs=URLDecoder.decode(qs, "UTF-8");
			
			String KeyString = "API_SIGNING_KEY";
			byte[] key = (KeyString).getBytes("UTF-8");
			SecretKeySpec signingKey = new SecretKeySpec(key, macName);
			 
			Mac mac = Mac.getInstance(macName);
			mac.init(signingKey);
			 
			byte[] rawHmac = mac.doFinal(qs.getBytes("UTF-8"));
			
			String result = "";
			 
			for (int i = 0; i < rawHmac.length; i++) {
			    // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
			    // 0x0A gives 266, then "10a", then "0a".
			    String hex = Integer.toString((rawHmac[i] & 0xFF) + 0x100, 16).substring(1);
			    result = new StringBuilder().append(result).append(hex).toString();
			}
			
			return new String(result);
	}
	
	private ArrayList signedRequest(String baseUrl, String qs){
		String sig = null;
		try {
			sig = sign(qs);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String strUrl = baseUrl+qs+"&Signature="+sig;
		MettanLogger.logErrorWithTag("-('-')-", strUrl);
		XmlFeedReader reader=new XmlFeedReader(strUrl,1);
		return reader.parseResults();
	}
	
	/**
	 * Returns true only for a non-empty list whose first row has no erreur value and no message
	 * key, and that first element must be a HashMap. Null or empty Data is treated as a failed
	 * connection. A null context suppresses the dialogs without changing the result.
	 */
	public static boolean checkErrors(ArrayList Data, Context context) {
		if(Data !=null && Data.size() > 0){
			if(StorageUtils.getListMapValue(Data, 0, "erreur") != null) {
				String errorMsg = StorageUtils.getListMapValue(Data, 0, "erreur").toString();
				if(errorMsg != null && errorMsg.equals("Le TimeStamp est incorrect")) {
					if(context != null) {
						ErrorDialog dialog = new ErrorDialog(context, "TimeStamp ERREUR", "Verifiez la date, l\'heure et le fuseau horaire de votre appareil");
						dialog.setTitle("Erreur :");
						dialog.show();
					}
					return false;
				}
				if(errorMsg != null && errorMsg.equals("0 albums")) {
					if(context != null) {
						ErrorDialog dialog = new ErrorDialog(context, "Aucun album n'a été trouvé", "veuillez affiner vos recherches");
						dialog.setTitle("Erreur :");
						dialog.show();
					}
					return false;
				}
				//inconnue
				MettanLogger.logErrorWithTag("SoS.verifyError", "Erreur : "+errorMsg);
				return false;
			} else {
				if(((HashMap)Data.get(0)).containsKey("message")){
					String message = (String)((HashMap)Data.get(0)).get("message");
					if(!AppUtils.isBlank(message)){
						if(context != null){
							ErrorDialog dialog = new ErrorDialog(context, message);
							dialog.show();
						}
					}
					// A message key fails the check even when its text is blank; only the dialog
					// is skipped.
					return false;
				}
			}
		} else {
			if(context != null) {
				ErrorDialog dialog = new ErrorDialog(context, "Impossible d\'effectuer la recherche !","êtes vous connecté à internet ?");
				dialog.setTitle("Erreur :");
				dialog.show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Changes the caller's map: adds Numerique=011 and drops the DLDebut and DLFin bounds before
	 * sending.
	 */
	public ArrayList numericSearch(HashMap params) {
		String baseUrl =  searchPath+"?";
		MettanLogger.logDebug("Numeric search");
		params.put("Numerique", "011");
		params.remove("DLDebut");
		params.remove("DLFin");
		return doSignedRequest(baseUrl, params);
	}

	public ArrayList search(HashMap params, int type){
		ArrayList rep = null;
		// Types 2 to 4 build their two query strings by hand from Mois and Mois2 and merge the
		// answers. An unknown type returns null.
		switch (type){
		case 1: //Simple (redéfinie en fonction de la source (BD gest ou bdbuzz) 
			rep = doSignedRequest(catalogueHost + "/api/recherche.php?", params);
			break;
		case 2: //Chroniques Bedethèque
			String qs = "";
			if(params.get("Mois") != null){
				qs = "Mois=" + (String) params.get("Mois") + "&";
			}
			String qs1 = new StringBuilder().append(qs).append("TimeStamp=")
					.append(System.currentTimeMillis()/1000)
					.toString();
			qs = "Mois=" + (String) params.get("Mois2") + "&";
			qs = new StringBuilder().append(qs).append("TimeStamp=")
					.append(System.currentTimeMillis()/1000)
					.toString();
			// mergeRequests fetches its third argument first, so the Mois2 rows come before the
			// Mois rows here and in types 3 and 4.
			rep = mergeRequests(catalogueHost + "/api/chroniques.php?", qs1, qs);
			break;
		case 3: //News Bedethèque
			String qs3 = "";
			if(params.get("Mois") != null){
				qs3 = "Mois=" + (String) params.get("Mois") + "&";
			}
			qs3=new StringBuilder().append(qs3).append("TimeStamp=")
					.append(System.currentTimeMillis()/1000)
					.toString();
			String qs4 = "Mois=" + (String) params.get("Mois2") + "&";
			qs4 = new StringBuilder().append(qs4).append("TimeStamp=")
					.append(System.currentTimeMillis()/1000)
					.toString();
			rep = mergeRequests(catalogueHost + "/api/news.php?", qs3, qs4);
			break;
		case 4: //Preview Bedethèque
			String qs6 = "";
			String qs7 = "";
			if(params.get("Mois") != null){
				qs6 = "Mois=" + (String) params.get("Mois") + "&";
				// Here, unlike types 2 and 3, Mois2 is sent only when Mois is present.
				qs7 = "Mois=" + (String) params.get("Mois2") + "&";
			}
			qs6 = new StringBuilder().append(qs6).append("TimeStamp=")
					.append(System.currentTimeMillis()/1000)
					.toString();
			qs7 = new StringBuilder().append(qs7).append("TimeStamp=")
					.append(System.currentTimeMillis()/1000)
					.toString();
			rep = mergeRequests(catalogueHost + "/api/preview.php?", qs6, qs7);
			break;
		case 5:
			rep = doSignedRequest(ApiUrls.getApiUrl("/search/detail.php?"), params);
			break;
		case 6: //Recherche de séries (SI)
			String seriesUrl = new StringBuilder().append(seriesSearchPath).append("?").toString();
			// Removing the source target keeps doSignedRequest from swapping seriesUrl for
			// searchPath. Only one spelling is removed, the mixed-case one if both are present.
			if(params != null && params.containsKey("sourceTarget")){
				params.remove("sourceTarget");
			} else if(params != null && params.containsKey("sourcetarget")){
				params.remove("sourcetarget");
			}
			rep = doSignedRequest(seriesUrl, params);
			break;
		default:
			break;
		}
		return rep;
	}
	
	public ArrayList getWishlist(String userName){
		String baseUrl = ApiUrls.getApiUrl("/synchro/wishlist.php?");
		HashMap params = new HashMap();
		params.put("Username", userName);
		params.put("action", "list");
		ArrayList rep = doSignedRequest(baseUrl, params);
		return rep;
	}
	
	/**
	 * Builds the signed detail URL without fetching it; id goes into the query unencoded.
	 */
	public String signedDetailUrl(String id) {
		String baseUrl = ApiUrls.getApiUrl("/search/detail.php?");
		String qs = "IdAlbum="+id;
		qs = new StringBuilder().append(qs).append("&TimeStamp=")
			.append(System.currentTimeMillis()/1000)
			.toString();
		
		String sig = null;
		try {
			sig = sign(qs);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		
		String strUrl = baseUrl+qs+"&Signature="+sig;
		return strUrl;
	}

	public ArrayList newAlbums() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		
		int month = cal.get(Calendar.MONTH) + 1;
		// The month is written as MM/yyyy and zero-padded, so March gives 03. Going back one month
		// from January with Calendar.add also steps the year back.
		String date = ( month > 9 ? month : "0" + month) + "/" + cal.get(Calendar.YEAR);
		cal.add(Calendar.MONTH, -1);
		int lastMonth = cal.get(Calendar.MONTH) + 1;
		String lastDate = ( lastMonth > 9 ? lastMonth : "0" + lastMonth) + "/" + cal.get(Calendar.YEAR);
		
		String lastQS = "DL=" + lastDate + "&TimeStamp=" + System.currentTimeMillis()/1000;
		String newQS = "DL=" + date + "&TimeStamp=" + System.currentTimeMillis()/1000;
		
		ArrayList lastResult = signedRequest(catalogueHost + "/api/album?", lastQS);
		ArrayList result = signedRequest(catalogueHost + "/api/album?", newQS);
		// The previous month's rows come first. If either request returns null, lastResult is
		// returned as is, so the result may be null or may lack the current month.
		if (lastResult != null && result != null) {
			lastResult.addAll(result);
		}
		return lastResult;
	}
}
