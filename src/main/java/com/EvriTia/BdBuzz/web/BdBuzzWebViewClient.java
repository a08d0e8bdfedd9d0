/*
 * Handles navigation inside a WebView by turning links with app-specific schemes into native
 * actions. shouldOverrideUrlLoading lowercases each URL, logs it, tests the scheme prefixes in a
 * fixed order and strips the matched one case-insensitively. It then starts a QueryThread with a
 * result handler and a loading dialog, looks an Album up in the local database for a download or
 * read dialog, or hands off to the controller or navigator. Page start, finish and error callbacks
 * are forwarded to the BuzzView controller. The webView field is set only by the two download
 * branches, and notifyDownloadSucceeded later uses it to call back into the page's JavaScript.
 */
package com.EvriTia.BdBuzz.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.FreeWeekHelper;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.QueryThread;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.abonnement.AboActivity;
import com.EvriTia.BdBuzz.abonnement.SubscribeDialog;
import com.EvriTia.BdBuzz.auth.BdMeHelper;
import com.EvriTia.BdBuzz.dialog.AboListener;
import com.EvriTia.BdBuzz.dialog.DownloadDialog;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.vitrine.VitrineCallback;

import app.ui.dialog.ErrorDialog;
import app.ui.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class BdBuzzWebViewClient extends WebViewClient implements AboListener {
	// When true, plain http links return false before the Tag2 check or any external launch, so
	// the WebView loads them itself.
	private boolean suppressRedirect = false;
	
	String backLabel = "Retour";
	
	Context context;
	
	// Defaults to true, which sends plain http links to an ACTION_VIEW intent instead of loading
	// them in place.
	private boolean openExternally = true;
	
	BuzzActions navigator;
	
	private WebView webView;
	
	private BuzzView controller;
	
	public BdBuzzWebViewClient(Context context, BuzzView controller, boolean suppressRedirect) {
		this.context = context;
		this.controller = controller;
		this.suppressRedirect = suppressRedirect;
		navigator = Main.instance;
	}

	// Leaves suppressRedirect at false, so http links follow the Tag2 and openExternally rules.
	public BdBuzzWebViewClient(Context context, BuzzView controller){
		this.context = context;
		this.controller = controller;
		navigator = Main.instance;
	}
	
	
	// A non-null AppSettings.currentDownloadKey blocks any new download dialog. Download links pass
	// intention 0 and read links pass 1.
	private void startDownload(Album album, int intention){
		if(AppSettings.currentDownloadKey == null){
			new DownloadDialog(context, album, intention, this).show();
		} else {
			ErrorDialog ed = new ErrorDialog(context, "Erreur ! Une autre bd est deja en cours de telechargement ", "Veuillez patienter");
			ed.setTitle("Erreur");
			ed.show();
		}
	}
	
	// Returns the first matching row as an Album, or null when none match. LIKE 'id-%' matches
	// stored ids that begin with the id and a hyphen, so "12" matches "12-abc" but not "123-abc".
	// The row is read with loadFromCursor before loadFromDb, and the cursor is closed in both
	// outcomes.
	private Album findAlbumByBdbuzzId(String id){
		String[] cols = {
    			"couvertureURL",
    			"titre",
    			"tome",
    			"serieTitre",
    			"auteur",
    			"illust",
    			"coloriste",
    			"editeur",
    			"releaseDate",
    			"isbn",
    			"collection",
    			"pages",
    			"format",
    			"integrale",
    			"possede",
    			"type",
    			"pretA",
    			"extrait",
    			"souhaite",
    			"idAvecomics",
    			"idIzneo",
    			"idBdbuzz",
    			"idAlbum",
    			"resume",
    			"id",
    			"idSerie"
    	};
		// the id is placed inside an SQL string literal, so its quotes are doubled
		String[][] conditions = {
    			{"Album.id !", " -42 AND Album.idBdbuzz like '" + id.replace("'", "''") + "-%'"}
    		};
    	Album result = null;
    	Cursor c = BuzzDatabase.queryTableOrdered("Album", conditions, null, cols);
    	if(c.moveToFirst()){
    		result = new Album(context);
    		result.loadFromCursor(c);
    		result.loadFromDb();
    	}
    	c.close();
		return result;
	}
	
	// Same as findAlbumByBdbuzzId, but matches idIzneo against the id as given, quoted.
	private Album findAlbumByIzneoId(String id){
		String[] cols = {
    			"couvertureURL",
    			"titre",
    			"tome",
    			"serieTitre",
    			"auteur",
    			"illust",
    			"coloriste",
    			"editeur",
    			"releaseDate",
    			"isbn",
    			"collection",
    			"pages",
    			"format",
    			"integrale",
    			"possede",
    			"type",
    			"pretA",
    			"extrait",
    			"souhaite",
    			"idAvecomics",
    			"idIzneo",
    			"idBdbuzz",
    			"idAlbum",
    			"resume",
    			"id",
    			"idSerie"
    	};
		String[][] conditions = {
    			{"Album.idIzneo ", DatabaseUtils.sqlEscapeString(id)}
    		};
    	Album result = null;
    	Cursor c = BuzzDatabase.queryTableOrdered("Album", conditions, null, cols);
    	if(c.moveToFirst()){
    		result = new Album(context);
    		result.loadFromCursor(c);
    		result.loadFromDb();
    	}
    	c.close();
		return result;
	}
	
	// Does nothing unless the controller knows a vitrine for this series id. The vitrine label
	// goes out as "abo" for a logged-in user and as "pkabo" otherwise, and the query runs on its
	// own thread with the waiting dialog passed to the handler.
	public void loadSerie(String id) {
    	VitrineCallback m = controller.findVitrine(id);
    	if(m != null){
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("IdSerie", id);
    		params.put("sourcetarget", "bdbuzz");
    		params.put("Numerique", "012");
    		String vs = m.getLabel();
			if(vs != null){
				if(controller.isLoggedIn()){
					params.put("abo", vs);
				} else {
					params.put("pkabo", vs);
				}
			}
			WaitingDialog d = new WaitingDialog(context, "Chargement...");
			d.setLoading(true);
			d.show();
			QueryThread t = new QueryThread(new VitrineResultHandler(this, d, m), params, 6);
			t.start();
    	}
    }
	
	// Needs webView to have been set by a download link first. The service is "izneo" only when
	// bdbuzzId is blank and izneoId is not. For example, albumId 5 with izneoId "77" and no
	// bdbuzzId loads javascript:albumDownloadSucceed(5, 'izneo').
	public void notifyDownloadSucceeded(Album a){
		String service = (AppUtils.isBlank(a.bdbuzzId) && !AppUtils.isBlank(a.izneoId)) ? "izneo" : "bdbuzz"; 
		webView.loadUrl(new StringBuilder("javascript:albumDownloadSucceed(")
				.append(a.albumId)
				.append(", '")
				.append(service)
				.append("')")
				.toString());
	}
	
	public void configureSettings(WebView webView){
		WebSettings settings = webView.getSettings();
    	settings.setJavaScriptEnabled(true);
    	settings.setDomStorageEnabled(true);
    	settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    	// 8*1024*1024 sets the application cache limit to 8 MiB.
    	settings.setAppCacheMaxSize(8*1024*1024);
    	// getDir creates the directory if needed.
    	settings.setAppCachePath(context.getDir("BdBuzz", Context.MODE_PRIVATE).getAbsolutePath() + "/cache");
    	settings.setAllowFileAccess(true);
    	settings.setAppCacheEnabled(true);
    	settings.setUserAgentString(AppSettings.userAgent);
	}
	
	public void setNavigator(BuzzActions navigator){
		this.navigator = navigator;
	}
	
	public void setBackLabel(String backLabel){
		this.backLabel = backLabel;
	}
	
	public void setOpenExternally(boolean newExt){
		openExternally = newExt;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		controller.showMessage(url);
		MettanLogger.logError("ON PAGE FINISH");
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		controller.navigateTo(url);
		MettanLogger.logError("ON PAGE STARTED");
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		MettanLogger.logError(errorCode + " : " + description);
		controller.onError(errorCode);
    }
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {	
		return super.shouldInterceptRequest(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView wv, final String url) {
		String lurl = url.toLowerCase(Locale.getDefault());
		MettanLogger.logError("URL : " + lurl);
		AnalyticsTracker.getInstance().logValueEvent("webcall", url);
		if (lurl.contains("openalbum://")) {
			String id = url.replaceAll("(?i)openalbum://", "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("IdAlbum", id);
			if (controller.isOnline()) {
				params.put("sourcetarget", "bdbuzz");
			}
			WaitingDialog d = new WaitingDialog(context, "Chargement...");
			d.setLoading(true);
			d.show();
			QueryThread t = new QueryThread(new AlbumResultHandler(this, d),
					params, 1);
			t.start();
		} else if (lurl.startsWith("openserie://")) {
			String id = url.replaceAll("(?i)openserie://", "");
			loadSerie(id);
		} else if (lurl.contains("openchronique://")) {
			String id = url.replaceAll("(?i)openchronique://", "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("IdAlbum", id);
			params.put("AffResult", "album");
			ProgressDialog progress = ProgressDialog.show(context,
					"Chargement...");
			QueryThread t = new QueryThread(
					new AddToCartHandler(this, progress), params, 1);
			t.start();
		} else if (lurl.contains("openba://")) {
			String id = url.replaceAll("(?i)openba://", "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("IdAlbum", id);
			params.put("AffResult", "album");
			ProgressDialog progress = ProgressDialog.show(context,
					"Chargement...");
			QueryThread t = new QueryThread(new BuyHandler(this, progress), params, 1);
			t.start();
		} else if (lurl.contains("openpreview://")) {
			String id = url.replaceAll("(?i)openpreview://", "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("IdAlbum", id);
			params.put("AffResult", "album");
			ProgressDialog progress = ProgressDialog.show(context,
					"Chargement...");
			QueryThread t = new QueryThread(
					new WishlistHandler(this, progress), params, 1);
			t.start();
		} else if (lurl.contains("performsearch://")) {
			String query = url.replaceAll("(?i)performsearch://", "");
			controller.openPage(query);
		} else if (lurl.contains("performseriesearch://")) {
			controller.loadUrl(url.replaceAll("(?i)performseriesearch://", ""));
		} else if (lurl.startsWith("webview://")) {
			String toWeb = url.replaceAll("(?i)webview://", "http://");
			navigator.showError(toWeb);
		} else if (lurl.startsWith("http://")) {
			MettanLogger.logError("override http");
			if (suppressRedirect) return false;
			// a page loaded by the app itself is marked with Tag2 and let through once
			if (wv.getTag(R.string.Tag2) != null) {
				MettanLogger.logError("dans fourberie");
				wv.setTag(R.string.Tag2, null);
				return false;
			} else {
				// The link leaves the app for whichever activity handles ACTION_VIEW, and true
				// stops the WebView from loading it as well.
				if (openExternally) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} else {
					return false;
				}
				return true;
			}
		} else if (lurl.startsWith("https://")) {
			return false;
		} else if (lurl.startsWith("openalbumonizneo://")) {
			String id = url.replaceAll("(?i)openalbumonizneo://", "");
			ProgressDialog progress = ProgressDialog
					.show(context,
							"R\u00e9cuperation des informations de l'album, veuillez patienter...");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("IdAlbum", id);
			params.put("sourcetarget", "bdbuzz");
			QueryThread t = new QueryThread(new SearchResultHandler(this,
					progress), params, 1);
			t.start();
		} else if (lurl.startsWith("displayabolist://")) {
			controller.reload();
		} else if (lurl.startsWith("push://")) {
			controller.onPasswordChecked(url.replaceAll("(?i)push://", "http://"));
		} else if (lurl.startsWith("buyalbumnumerique://")) {
			String id = url.replaceAll("(?i)buyalbumnumerique://", "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("IdAlbum", id);
			params.put("sourcetarget", "bdbuzz");
			ProgressDialog progress = ProgressDialog.show(context,
					"Chargement...");
			QueryThread t = new QueryThread(new CartAddHandler(this, progress),
					params, 1);
			t.start();
		} else if (lurl.startsWith("buyalbumpapier://")) {
			String id = url.replaceAll("(?i)buyalbumpapier://", "");
			String url2 = ApiUrls.getApiUrl(context.getString(R.string.URLAmazonBdBuzz) + id);
			wv.setTag(R.string.Tag2, "OK");
			wv.loadUrl(url2);
		} else if (lurl.startsWith("downloadizneo://")) {
			// Keeps this WebView so notifyDownloadSucceeded can report back to the same page.
			webView = wv;
			String id = url.replaceAll("(?i)downloadizneo://", "");
			Album a = findAlbumByIzneoId(id);
			if (a != null) {
				startDownload(a, 0);
			} else {
				ErrorDialog ed = new ErrorDialog(context,"Erreur, bad album 0x01");
				ed.show();
			}
		} else if (lurl.startsWith("downloadbdbuzz://")) {
			webView = wv;
			String id = url.replaceAll("(?i)downloadbdbuzz://", "");
			Album a = findAlbumByBdbuzzId(id);
			if (a != null) {
				startDownload(a, 0);
			} else {
				ErrorDialog ed = new ErrorDialog(context,"Erreur, bad album 0x01");
				ed.show();
			}
		} else if (lurl.startsWith("readfullalbum://")) {
			String id = url.replaceAll("(?i)readfullalbum://", "");
			// The lookup result goes to addToCart as is, which is null when no album matches.
			Album a = findAlbumByBdbuzzId(id);
			navigator.addToCart(a);
		} else if (lurl.startsWith("readfullalbumizneo://")) {
			String id = url.replaceAll("(?i)readfullalbumizneo://", "");
			Album a = findAlbumByIzneoId(id);
			navigator.addToCart(a);
		} else if (lurl.startsWith("readalbum://")) {
			String id = url.replaceAll("(?i)readalbum://","");
			// Builds an Album from the link alone, with no database lookup. Intention 1 marks a
			// read, and an id of "7" gives bdbuzzId "7-fake-fake", which fits the id-and-hyphen
			// pattern used by findAlbumByBdbuzzId.
			Album a = new Album(context);
			a.albumId = id;
			a.bdbuzzId = id + "-fake-fake";
			a.type = "papier";
			startDownload(a, 1);
		} else if (lurl.startsWith("readalbumizneo://")) {
			String id = url.replaceAll("(?i)readalbumizneo://", "");
			Album a = new Album(context);
			a.albumId = id;
			a.izneoId = id;
			a.type = "papier";
			startDownload(a, 1);
		} else if (lurl.startsWith("bdme://")) {
			if (BdMeHelper.getInstance().isSubscribed()){
				ErrorDialog ed = new ErrorDialog(context, "Vous poss\u00e9dez d\u00e9j\u00e0 bdMe+");
				ed.show();
			}
		} else if (lurl.startsWith("mtgoto://")) {
			String tabid = url.replaceAll("(?i)mtgoto://", "");
			// Only the exact id suiviAndReco acts. It selects tab 0 and then shows the collection
			// view if Main.collectionTab exists.
			if (tabid.compareTo("suiviAndReco") == 0) {
				Main.selectTab(0);
				Collection collection = Main.collectionTab;
				if (collection != null) {
					collection.showFollowedOrBdMe();
				}
			}
		} else if (lurl.startsWith("abopreviewvitrine://")) {
			String idString = url.replaceAll("(?i)abopreviewvitrine://", "");
			// Nothing opens unless checkLoggedIn passes. A non-numeric id only prints a stack
			// trace, and the link is still reported as handled.
			if (AppSettings.checkLoggedIn(context)) {
				try {
					int id = Integer.parseInt(idString);
					Intent intent = new Intent(context, AboActivity.class);
					intent.putExtra("demoId", id);
					context.startActivity(intent);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if (lurl.startsWith("abosuscribe://")) {
			String idString = url.replaceAll("(?i)abosuscribe://", "");
			if (AppSettings.checkLoggedIn(context)) {
				try {
					int id = Integer.parseInt(idString);
					// The navigator is dismissed before the subscribe dialog is shown for the
					// parsed id.
					navigator.dismiss();
					new SubscribeDialog(context, id).show();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	// Static helper that hands the subscription params and the client's context to the free-week
	// dialog, with an ItemResultListener bound to this client.
	static void submitParams(final BdBuzzWebViewClient client, final HashMap<String, String> pkabos){
		FreeWeekHelper.showFreeWeekDialog(pkabos, client.context, new ItemResultListener(client));
	}
}
