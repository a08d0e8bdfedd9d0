/*
 * Sorts loaded news rows into three album lists: albums of followed series, albums of series in
 * the local collection, and albums by authors found in the local database. It then either renders
 * them into a bound WebView through a JavaScript call or returns a recommendation script.
 * getInstance returns one shared instance, which holds the rows, the context and the WebView.
 * startLoading starts a LoadNewsTask when no load date is set or the day of year has changed, and
 * no task is running. bindWebView loads the HTML page and builds the news at once if rows already
 * exist. Registered listeners are told of a finished load through notifyListeners.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.webkit.WebView;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.model.Album;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class NewsLoader {
	/**
	 * Each element is a HashMap read by keys such as "idserie" and "SAuteur1"; null means not
	 * loaded, and buildNews then returns null.
	 */
	ArrayList rows ;
	Context context;
	/**
	 * Only its day of year is compared with today's in startLoading.
	 */
	Date latestDateBeenLoaded;
	WebView webView;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static NewsLoader newsLoader = null;
	/**
	 * Add, remove and copy all synchronize on this list itself.
	 */
	private ArrayList listeners = new ArrayList();
	/**
	 * Non-null while a load task is held; startLoading starts no second task until onLoadError or
	 * release clears it.
	 */
	private LoadingThread loadingThread;
	/* ***********************************************************
	 * ACCESSORS ***********************************************
	 ************************************************************/
	public static NewsLoader getInstance()
	{
		if(newsLoader == null)
			newsLoader = new NewsLoader();
		
		return newsLoader;
	}
	/* ***********************************************************
	 * PRIVATE FUNCTIONS **********************************
	 ************************************************************/
	private boolean loading = false;
	/**
	 * Held by buildNews for the whole walk over rows and the build that follows.
	 */
	Object lock = new Object();
	
	/**
	 * Copies the list under its lock, then calls onLoaded outside it, so a listener can add or
	 * remove itself during the callback without changing the list being iterated.
	 */
	final void notifyListeners()
	{
		ArrayList listenerClones;
		synchronized (listeners) 
		{
			listenerClones = new ArrayList(listeners);
		}
		for(LoadCallback listener: (ArrayList<LoadCallback>) listenerClones)
		{
			listener.onLoaded();
		}
		listenerClones.clear();
	}
	/**
	 * Merges at most 20 albums into one array, in priority order: followed series first, then
	 * collection series, then authors. With digital set, albums that are not digitally available
	 * are skipped and do not count. The JSON is wrapped as a quoted argument to loadReco.
	 */
	private String buildRecoScript(ArrayList nouveaute_si, ArrayList nouveaute_sc, ArrayList followedAuthorsAlbums_si,boolean digital){
		MettanLogger.logErrorWithTag("MT02", "construct bdBuzzReco");
		
		StringBuilder childs = new StringBuilder();
		
		int childCount = 0;
		for(int i=0;i<nouveaute_si.size() ; i++){
			// The cap is checked before filtering and uses the count shared by all three loops, so
			// later lists only fill what earlier ones left.
			if(childCount >= 20){break;} 
			
			Album alb = (Album)nouveaute_si.get(i); // nouveaute
			if(digital && !alb.isDigitalAvailable()){continue;} // si on choisi digital on verifie si l'album est en digital
			
			// The shared count places a comma before every entry but the first, so the three lists
			// join into one array.
			if(childCount>0) childs.append(",");
			childCount++;
			childs.append("{\"type\":\"flat\",\"value\":\"");
			childs.append(alb.albumId); // get la reco
			childs.append("\",\"michelconf\":{\"imgUrl\":\"");
			childs.append(alb.getCoverUrl(1));
			childs.append("\"},\"serie\":\"");
			// Double quotes in series titles become single quotes so they cannot close the JSON
			// string.
			childs.append(alb.serieTitle.replaceAll("\"", "'"));
			childs.append("\",\"valueType\":\"openalbum\",\"tome\":\"");
			childs.append(alb.volume);
			childs.append("\"}");
		}

		for(int i=0;i<nouveaute_sc.size(); i++){
			if(childCount >= 20){break;}
			Album alb = (Album)nouveaute_sc.get(i); // nouveaute de vos séries
			if(digital && !alb.isDigitalAvailable()){continue;} // si on choisi digital on verifie si l'album est en digital
			if(childCount>0) childs.append(",");
			childCount++;
			childs.append("{\"type\":\"flat\",\"value\":\"");
			childs.append(alb.albumId); // get la reco
			childs.append("\",\"michelconf\":{\"imgUrl\":\"");
			childs.append(alb.getCoverUrl(1));
			childs.append("\"},\"serie\":\"");
			childs.append(alb.serieTitle.replaceAll("\"", "'"));
			childs.append("\",\"valueType\":\"openalbum\",\"tome\":\"");
			childs.append(alb.volume);
			childs.append("\"}");
		}
		
		for(int i=0;i<followedAuthorsAlbums_si.size();i++){
			if(childCount >= 20){break;}
			Album alb = (Album)followedAuthorsAlbums_si.get(i); // get la reco
			if(digital && !alb.isDigitalAvailable()){continue;} // si on choisi digital on verifie si l'album est en digital
			if(childCount>0) childs.append(",");
			childCount++;
			 childs.append("{\"type\":\"flat\",\"value\":\"");
			childs.append(alb.albumId); // get la reco
			childs.append("\",\"michelconf\":{\"imgUrl\":\"");
			childs.append(alb.getCoverUrl(1));
			childs.append("\"},\"serie\":\"");
			childs.append(alb.serieTitle.replaceAll("\"", "'"));
			childs.append("\",\"valueType\":\"openalbum\",\"tome\":\"");
			childs.append(alb.volume);
			childs.append("\"}");
		}
		/* CONSTRUCT reco json */
		StringBuilder jsonreco = new StringBuilder("{\"result\":[{\"child\":[");
		// Below 5 entries the child array stays empty, but the section name and link are still
		// emitted. Example: 3 followed plus 1 collection album gives 4, so no albums are shown.
		if(childCount >= 5)
			{
			jsonreco.append(childs.toString());
		
			}
		else 
			{
			MettanLogger.logError("seulement " + childCount + " recommandations, donc on presente pas. (mini : 5");
		
			}
		jsonreco.append("],"
				+				"\"name\":\"Sorties de vos séries/auteurs\","
				+		"\"structureType\":\"albumList\", "
				+		"\"value\":\"mtgoto://suiviAndReco\""
				+			"}]}");
		StringBuilder loadReco = new StringBuilder();
		String json = jsonreco.toString();
		// Every quote is backslash-escaped so the JSON fits inside the JavaScript string literal;
		// {"result" becomes {\"result.
		json = json.replace("\"", "\\\"");
		loadReco.append("javascript:loadReco(\"");
		loadReco.append(json);
		loadReco.append("\");");
		final String script = loadReco.toString();
		MettanLogger.logInfoWithTag("MT02", script);
		return script;
	}
	/**
	 * Mode 0 renders and returns null; 1 returns the paper recommendation script; 2 returns the
	 * digital one; any other value returns null after the lists are built.
	 */
	private String buildNews(int mode)
	{
		MettanLogger.logError("BDMENEWS : news building");
		// Only the keys are used, as series ids to test with containsKey.
		HashMap followedSeries_si = BdBuzzDatabase.getFollowedAlbums();
		ArrayList nouveaute_si = new ArrayList();
		ArrayList nouveaute_sc = new ArrayList();
		ArrayList followedAuthorsAlbums_si = new ArrayList();
		if(rows == null) 
		{

			return null;
		}
		synchronized (lock) {
			for(int i=0;i<rows.size(); i++){
				// check there is new album for this serie
				String serieId = (String)StorageUtils.getMapValue((HashMap)rows.get(i), "idserie");
				// A row without idserie skips the followed check but still goes through the
				// collection and author checks.
				if(serieId != null)
				{
					if(followedSeries_si.containsKey(serieId)){ // SERIES SUIVIES
						Album alb = new Album(context);  
						alb.loadFromMap((HashMap)rows.get(i));
						// An album is kept only when paper management is on, or when it is
						// digitally available and its paper price is above 0. The same filter
						// applies at the other two adds.
						if(AppSettings.enablePaperGestion || (alb.isDigitalAvailable() && alb.getPaperPrice() > 0.0))
							nouveaute_si.add(alb);
					} 
				}
				// check there new albums for series that user has
				boolean has = false;
				// A null series id becomes SQL NULL, and "idSerie=NULL" matches no row, so such
				// rows never enter the collection list.
				Cursor cur =  BuzzDatabase.rawQuery(null, "SELECT DISTINCT idSerie FROM Serie WHERE idSerie=" + sqlLiteral(serieId));
				if(cur.moveToFirst() == true){ // SERIES DE LA COLLECTIONS
					Album alb = new Album(context); 
					alb.loadFromMap((HashMap)rows.get(i));
					if(AppSettings.enablePaperGestion || (alb.isDigitalAvailable() && alb.getPaperPrice() > 0.0))
					{
						nouveaute_sc.add(alb);
						has = true;
					}
				}
				cur.close();
				// has stays false when the series is not in the collection or the album fails the
				// filter. So a row already in the followed list can still be added to the author
				// list.
				if(has == false) // skip the author lookup when the album was already added from the collection
				{
				// add albums from author
					HashMap sAuteurCursor = (HashMap)rows.get(i);
				// construct author query
					String authorQuery = null;
					int authorId = 1;
					final String sAutheurPrefix = "SAuteur";
					// Authors sit under numbered keys SAuteur1, SAuteur2 and so on, and the walk
					// stops at the first missing number.
					HashMap current =  (HashMap)StorageUtils.getMapValue((HashMap)rows.get(i), sAutheurPrefix + "1");
					boolean crash = false;
					// Builds an OR chain of escaped ids. Example: ids 12 and 40 give " WHERE
					// idAuteur='12' OR idAuteur='40'". An author without idauteur is skipped, but
					// the walk goes on.
					for(;  current!= null && !crash ;)
					{
						String authorName = (String)StorageUtils.getMapValue(current, "idauteur");
						String authorLastName = (String)StorageUtils.getMapValue(current, "nom");
						String authorFirstname = (String)StorageUtils.getMapValue(current, "prenom");
						String authorPseudo = (String)StorageUtils.getMapValue(current, "pseudo");
						if(isHtmlTag(authorLastName) || isHtmlTag(authorFirstname) || isHtmlTag(authorPseudo)){
							crash = true; // an author field holding HTML stops the author matching for this album
						}
						if(authorName != null && !crash)
						{
							if(authorQuery == null)
								authorQuery = " WHERE idAuteur=" + sqlLiteral(authorName);
							else 
								authorQuery = authorQuery + " OR idAuteur=" + sqlLiteral(authorName);
						}
						
						authorId++;
						StringBuilder builder = new StringBuilder(sAutheurPrefix);
						builder.append(authorId);
						final String sAuteur = builder.toString();
						current =  (HashMap)StorageUtils.getMapValue((HashMap)rows.get(i), sAuteur);
					}
					// Runs only when at least one id was collected and no HTML field was met; any
					// matching author row adds the album once.
					if(authorQuery != null && !crash)
					{
						cur = BuzzDatabase.rawQuery(null, "SELECT DISTINCT idAuteur FROM Auteur" + authorQuery);
						if(cur.moveToFirst()){
							Album alb = new Album(context); 
							alb.loadFromMap((HashMap)rows.get(i));
							
							if(AppSettings.enablePaperGestion || (alb.isDigitalAvailable() && alb.getPaperPrice() > 0.0))
								followedAuthorsAlbums_si.add(alb);
						}
						cur.close();
					}
				}
			}
			
			
			MettanLogger.logError("auteur size : " + followedAuthorsAlbums_si.size());
			switch(mode)
			{
			case 0: // render the news
				renderNews(nouveaute_si, nouveaute_sc, followedAuthorsAlbums_si);
				return null;
			
			case 1: // return the paper reco
				final String papierReco = buildRecoScript(nouveaute_si,nouveaute_sc,followedAuthorsAlbums_si,false);
				return papierReco;
			
			case 2: // return the digital reco
				final String digital = buildRecoScript(nouveaute_si,nouveaute_sc,followedAuthorsAlbums_si,true);
				return digital;
			default:
				return null;
				
			}
			
		}
		
	}
	/**
	 * Blanks the page only while a refresh is pending, but it always drops the WebView reference
	 * and resets loading.
	 */
	final void clearWebView()
	{
		if(loading){
		if(webView != null)
			webView.loadData("", "", "");
		}
	(webView) = null;
	loading = false;
	}
	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any inner ones; null becomes
	 * the bare keyword NULL.
	 */
	private static String sqlLiteral(String value)
	{
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}
	/**
	 * True only when the trimmed text both starts with "<" and ends with ">": "<b>x</b>" is true,
	 * "a<b>" is false, and null is false.
	 */
	private boolean isHtmlTag(String str)
	{
		if(str != null)
		{
		str = str.trim();
		if(str.startsWith("<") && str.endsWith(">"))
			return true;
		}
		return false;
	}
	/**
	 * Needs a bound WebView. With no albums at all it shows a static message; otherwise it builds
	 * three sections in a fixed order, any of which may be empty. Unlike the recommendation
	 * script, the JSON is passed to buildcontent as an object literal, so its quotes are not
	 * escaped.
	 */
	private void renderNews(ArrayList nouveaute_si, ArrayList nouveaute_sc, ArrayList followedAuthorsAlbums_si)
	{
		if(nouveaute_si.size() == 0 && nouveaute_sc.size() == 0 && followedAuthorsAlbums_si.size() == 0) // there is no new album
		{
			String znid_content = "<body";

			// On extra-large screens the body is shifted 200px left-margin to match the margin
			// page chosen in bindWebView.
			if(Main.isXLargeScreen() == true)
				znid_content = znid_content + " style='margin-left:200px;'";

				    znid_content = znid_content + "><br><center><h2>Il n'y a pas de nouvelles sorties BDs concernant votre collection</h2></center></body>";

			webView.loadData(znid_content, "text/html", "UTF-8");
			return;
		}
		MettanLogger.logError("BDMENEWS : content building");
		// contruct json from data
		StringBuilder json = new StringBuilder("{\"result\":[{\"child\":[");
		int i;
		for (i = 0; i<nouveaute_si.size(); i++ ){
			Album alb = (Album)nouveaute_si.get(i);
			// Each section is its own array, so the loop index alone decides the comma.
			if(i>0) json.append(",");
			json.append("{\"type\":\"flat\",\"value\":\"");
			json.append(alb.albumId);
			json.append("\",\"michelconf\":{\"imgUrl\":\"");
			json.append(alb.getCoverUrl(1));
			json.append("\"},\"serie\":\"");
			json.append(alb.serieTitle.replaceAll("\"", "'"));
			json.append("\",\"valueType\":\"openalbum\",\"tome\":\"");
			json.append(alb.volume);
			json.append("\"}");
		}
		json.append("],\"name\":\"Mes nouveautés suivies\",\"structureType\":\"albumList\"},{\"child\":[");
		for (i=0; i<nouveaute_sc.size();i++){
			Album alb = (Album) nouveaute_sc.get(i);
			if(i>0) json.append(",");
			json.append("{\"type\":\"flat\",\"value\":\"");
			json.append(alb.albumId);
			json.append("\",\"michelconf\":{\"imgUrl\":\"");
			json.append(alb.getCoverUrl(1));
			json.append("\"},\"serie\":\"");
			json.append(alb.serieTitle.replaceAll("\"", "'"));
			json.append("\",\"valueType\":\"openalbum\",\"tome\":\"");
			json.append(alb.volume);
			json.append("\"}");
		};
		json.append("],\"name\":\"Les nouveautés de ma collection\",\"structureType\":\"albumList\"},{\"child\":[");
		for(i=0;i<followedAuthorsAlbums_si.size();i++){
			Album alb = (Album) followedAuthorsAlbums_si.get(i);
			if(i>0) json.append(",");
			json.append("{\"type\":\"flat\",\"value\":\"");
			json.append(alb.albumId);
			json.append("\",\"michelconf\":{\"imgUrl\":\"");
			json.append(alb.getCoverUrl(1));
			json.append("\"},\"serie\":\"");
			json.append(alb.serieTitle.replaceAll("\"", "'"));
			json.append("\",\"valueType\":\"openalbum\",\"tome\":\"");
			json.append(alb.volume);
			json.append("\"}");
		};
		json.append("],\"name\":\"Nouveautés de mes auteurs\",\"structureType\":\"albumList\"}]}");
		MettanLogger.logError("BDMENEWS : content builded -> go js");
		// on met la news
		StringBuilder loadcontent = new StringBuilder();
		loadcontent.append("javascript:buildcontent(");
		loadcontent.append(json.toString());
		loadcontent.append(");");
		
		final String scriptbuildcontent = loadcontent.toString();
		
		MettanLogger.logWarning(scriptbuildcontent);
		// new Handler() binds to the calling thread's Looper. webView is read when the runnable
		// runs 500 ms later, not when it is posted.
		Handler newHandler = new Handler();
		newHandler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            webView.loadUrl(scriptbuildcontent);
	        }
	    }, 500);	
	}
	/* ***********************************************************
	 * PUBLIC FUNCTIONS **********************************
	 ************************************************************/
	public void addListener(LoadCallback listener)
	{
		// Duplicates are ignored; the contains check runs outside the lock.
		if(!listeners.contains(listener))
		{
			synchronized (listeners) 
			{
				listeners.add(listener);
			}
		}
	}
	// le chargement a échoué : un prochain startLoading peut relancer le thread
	final void onLoadError()
	{
		loadingThread = null;
	}
	/**
	 * Aborts any held task and clears it, so the next startLoading may start a new one.
	 */
	public void release()
	{
		if(loadingThread != null)
			loadingThread.abort();
		loadingThread = null;
	}
	/**
	 * Thin public entry to buildNews; see its modes there.
	 */
	public String getNews(int buildTarget)
	{
		return buildNews(buildTarget);
	}
	public void removeListener(LoadCallback listener)
	{
		if(listeners.contains(listener))
		{
			synchronized (listeners) 
			{
				listeners.remove(listener);
			}
		}
	}
	/**
	 * The loading flag keeps a second rebuild from being queued while one is pending. It is reset
	 * after the delayed build runs, or by clearWebView.
	 */
	public void startRefresh()
	{
		if(loading == false)
		{
			loading = true;
			Handler newHandler = new Handler();
			newHandler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	buildNews(0);
		        	loading = false;
		        }
		    }, 500);
		}
	}
	public void bindWebView(WebView theNews){
		// Clears a pending refresh first; clearWebView also resets loading, so the later
		// startRefresh call can queue again.
		if(loading)clearWebView();
		(webView) = theNews;
		// The margin page goes to extra-large screens, matching the margin renderNews adds to its
		// empty message.
		if(Main.isXLargeScreen() == false)
			webView.loadUrl("file:///android_asset/bdmeHtmlContent/bdMe.html");
		else 
			webView.loadUrl("file:///android_asset/bdmeHtmlContent/bdMeWithMargin.html");
		// Builds at once only when rows exist; otherwise the view just waits with the page loaded.
		if(rows != null) // si le chargement a été effectué.. construit la news 
		{
			buildNews(0);
			
		}
		//else chargement en cours... au moins on a la webview 
	}
	/* ***********************************************************
	 * STARTUP FUNCTIONS **********************************
	 ************************************************************/
	public void startLoading(Context givenContext){
		// Stored even when no load starts, since buildNews builds every Album with this context.
		context = givenContext;
		// getting date (if made before written no need check again
		Calendar cal = new GregorianCalendar();
		Calendar cal2 = new GregorianCalendar();
		// Both calendars start at now; cal only moves to the stored date when one exists.
		if(latestDateBeenLoaded != null)
		{
		cal.setTime(latestDateBeenLoaded);
		cal2.setTime(new Date());
		}
		// Example: last load on day 40 and today day 41 means a reload; the same day means
		// listeners are told at once.
		if(latestDateBeenLoaded == null || cal.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR)) // not made afore, or made long ago.. < call thread
		{
			if(loadingThread == null)// start thread
			{
				MettanLogger.logErrorWithTag("MT02", "start load news");
				NewsHandler handler = new NewsHandler(this);
				LoadNewsTask loadingNews = new LoadNewsTask(this, handler);
				loadingThread = loadingNews;
				loadingNews.showAndStart();
			}
			else 
			MettanLogger.logInfoWithTag("BdMeNews", "BdMeNews : " + "startLoading failed -> thread running...");
		}
		else 
		{
			// Already up to date, so waiting listeners are notified straight away instead of after
			// a load.
			notifyListeners();
			MettanLogger.logInfoWithTag("BdMeNews", "BdMeNews : " + "startLoading failed -> no need refresh");
		}
	}
	
	// builds and renders the news
	static void triggerBuild(NewsLoader loader)
	{
		// Static entry point for classes in this package; runs mode 0 on the caller's thread.
		loader.buildNews(0);
	}
}
