package com.EvriTia.BdBuzz.abonnement;

import android.app.Activity;
import android.content.Context;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.dialog.ConfirmCallback;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.KeyValue;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.model.Subscription;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.AppContextHolder;
import com.EvriTia.BdBuzz.util.CoverImageLoader;
import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboManager implements ConnectionListener {

    private static AboManager instance = null;

    private HttpRequest rightsTask;
    private HttpRequest vitrineTask;
    WaitingDialog loadingDialog;

    private boolean rightsRefreshing = false;
    private boolean vitrineLoading = false;
    private String vitrineResult;
    private OnEventListener refreshCallback = new ServerCheckHandler(this);
    SubscriptionDatabase store;

    public static synchronized AboManager getInstance() {
        if (instance == null)
        {
            instance = new AboManager();
        }

        return instance;
    }


    private AboManager(){
        store = new SubscriptionDatabase(AppContextHolder.getInstance().getContext());
    }

    /**
     * builds the vitrine JSON object from the current saved series
     * @param context
     * @return
     */
    public JSONObject buildAlbumJson(Context context) {

        ArrayList allBooks = store.getSavedSerieRecords();
        JSONObject vitrine = buildSeriesJson(allBooks, context);


        return vitrine;
    }

    /**
     * helper method to build the vitrine json object
     * @param allBooks
     * @param context
     * @return the json object, null on a parse error
     */
    final JSONObject buildSeriesJson(ArrayList allBooks, Context context) {

        JSONObject vitrine = new JSONObject();
        try {
            vitrine.put("structureType", "albumList");
            vitrine.put("name", "Ma liste");
            vitrine.put("canBeListed", "1");
            vitrine.put("value", "displayAboList://mt");

            JSONArray myBooks = new JSONArray();

            //put at most the first 20 books in the json array
            if(allBooks != null)
                for(int i = 0; i < allBooks.size() && myBooks.length() < 20; i ++) {
                    if(((KeyValue)allBooks.get(i)).value == null)
                        continue;

                    JSONObject book = new JSONObject(((KeyValue)allBooks.get(i)).value);
                    JSONObject bookJso = new JSONObject();

                    JSONObject imageConf = new JSONObject();



                    bookJso.put("valueType", "openSerie");
                    bookJso.put("value", book.getString("idserie"));
                    bookJso.put("type", "flat");
                    bookJso.put("name", book.getString("titre"));

                    bookJso.put("serie", book.getString("titre"));
                    int nbAlb = book.getInt("nbAlbum");
                    bookJso.put("subTitle", "" + nbAlb + " album" + ((nbAlb>1)?"s":""));

                    String url = ApiUrls.getSiteUrl("/covers/" +
                            book.getString("minIdAlbum") + ".jpg");


                    //use the cached cover file, named after the url hash, when it exists
                    File f = new File(StorageUtils.getCacheDirectory(context), String.valueOf(url.hashCode()));
                    if(f.exists())
                        url = f.getAbsolutePath();

                    imageConf.put("imgUrl", url);
                    bookJso.put("janeconf", imageConf);
                    myBooks.put(bookJso);
                }

            vitrine.put("child", myBooks);
            return vitrine;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * refresh and parse the client rights
     * @param context
     */
    public void refreshRight(Context context){
        if(rightsRefreshing)
            return;

        MettanLogger.logWarningWithTag("aboRefresh", "refreshRight");
        rightsRefreshing = true;
        //getting my login and my password
        String username = AppSettings.getEncodedLogin();
        String password = AppSettings.getEncodedPassword();

        //preparing the information to send
        String queryString = new StringBuilder("username=").append(username).append("&mdp=").append(password).toString();

        //sending information
        rightsTask = new HttpRequest(
                this,
                1,
                ApiUrls.getApiUrlBySecurity(context.getString(R.string.URL_abo_GetRight), true),
                queryString);
    }



    /**
     * a new account just logged in: its rights are fetched from the server
     * @param activity
     */
    public void onUserLoggedIn(Activity activity){
        refreshRight(activity);
    }

    /**
     * force une demande de vérification côté serveur avec affichage de l'indicateur d'attente
     * @param context
     */
    public void forceRefresh(Context context) {
        if(loadingDialog != null){
            return;
        }
        loadingDialog = new WaitingDialog(context, "Chargement...");
        loadingDialog.setLoading(true);
        loadingDialog.show();

        ListenerRegistry.getInstance().addListener(refreshCallback, 1000);
            ListenerRegistry.getInstance().addListener(refreshCallback, 2000);

            refreshRight(context);

    }

    //region vitrine management


    /**
     * supprime une série de la liste
     * @param serie
     */
    public void removeSerie(Serie serie, Context context){

        updateSeriesInList(false, serie, context);
    }

    /**
     * helper method
     * adds and removes a serie from the list
     * @param add
     * @param serie
     * @param context
     */
    private void updateSeriesInList(boolean add, Serie serie, Context context) {
        WaitingDialog wd = new WaitingDialog(context, "Chargement...");
        wd.show();

        String username = AppSettings.getEncodedLogin();
        String password = AppSettings.getEncodedPassword();

        //preparing the information to send
        String queryString = new StringBuilder("username=").append(username).
                append("&mdp=").append(password).
                append("&idSerie=").append(serie.idSerie).
                toString();

        new HttpRequest(
                new SubscriptionResponseHandler(this, wd, context, add, serie),
                0,
                ApiUrls.getApiUrlBySecurity(context.getString(add?R.string.URL_abo_AddToList:R.string.URL_abo_RemoveFromList), true),
                queryString
        );

    }

    /**
     * parses the serie list for the vitrine
     * @param liste
     * @return
     */
    final ArrayList parseSeriesList(JSONArray liste) throws JSONException {
        ArrayList returner = new ArrayList();

        for(int i = 0; i < liste.length(); i++){
            KeyValue kv = new KeyValue();

            JSONObject record = liste.getJSONObject(i);

            kv.key = record.getString("idserie");
            kv.value = record.toString();
            returner.add(kv);
        }

        return returner;
    }

    /**
     * adds a serie to the list client side
     * @param serie
     * @param context
     */
    public void addSerie(Serie serie, Context context) {
        updateSeriesInList(true, serie, context);
    }

    /**
     * clears the store
     */
    public void clearCache(){
        store.clearAll();
    }

    /**
     * parses a list of json subscriptions and puts them into subscription objects
     * @param rawDatas the json list to parse
     * @return
     */
    private ArrayList parseRights(JSONArray rawDatas) throws JSONException {
        ArrayList datas = new ArrayList();

        for(int i = 0; i < rawDatas.length(); i++){
            JSONObject right = rawDatas.getJSONObject(i);

            Subscription abo = new Subscription();

            abo.fromJson(right);
            datas.add(abo);
        }

        return datas;
    }

    /**
     * creates and returns the dialog asking to connect to the internet for the verification
     * @param context
     * @param callback
     * @return
     */
    public ErrorDialog createConnectionDialog(Context context, ConfirmCallback callback){
        return new ErrorDialog(context,
                "Attention",
                context.getString(R.string.abo_pleaseConnectToInternetForVerif), "réessayer",
                "plus tard", callback);
    }

    /**
     * deletes the stored serie identified by idSerie
     * @param idSerie
     */
    public void saveRights(String idSerie){
        store.deleteSerie(idSerie);
    }

    /**
     * returns true if the serie id is saved in the store, false otherwise
     * @param idSerie
     * @return
     */
    public boolean hasRightsSaved(String idSerie){
        return store.isSerieSaved(idSerie);
    }

    /**
     * Callback method when server checks have succeded, detect the purpose and calls
     * accordingly the success methods
     * @param resultJson
     * @param requestType
     */
    @Override
    public void onResponse(String resultJson, int requestType) {
        if(requestType == 1) {
            MettanLogger.logWarningWithTag("aboRefresh", "parseResultRight");
            try {
                JSONObject jsRights = new JSONObject(resultJson);
                String result = jsRights.getString("result");

                if (result != null && result.toLowerCase(Locale.US).compareTo("ok") == 0) {
                    ArrayList rights = parseRights(jsRights.getJSONArray("data"));

                    //db acces synchronised access
                    synchronized (store){
                        store.replaceAlbums(rights);
                    }

                    //removing unlisted downloads
                    DownloadRegistry.getInstance().removeUnlisted(rights);
                    MettanLogger.logWarningWithTag("aboRefresh", "replaceRight");
                    Context context = AppContextHolder.getInstance().getContext();
                    context.getSharedPreferences(
                            context.getPackageName(), Context.MODE_PRIVATE)
                            .edit().putLong("abonnement_prefLastCheck", (new Date()).getTime()).commit();

                    ListenerRegistry.getInstance().notify(1000);

                    rightsRefreshing = false;

                } else {
                    if (result != null && result.toLowerCase(Locale.US).compareTo("ko") == 0) {
                        MettanLogger.logError("abo get rights error return : " + jsRights.getString("msg"));
                    }
                    onError(requestType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(requestType);
            }
        }
        else if(requestType == 2){
            if(resultJson != null){
                vitrineLoading = false;
                ListenerRegistry.getInstance().notifyWith(4000, vitrineResult);
            } else {
                onError(requestType);
            }

        }
    }

    @Override
    public void onError(int errorType) {
        if(errorType == 1){
            MettanLogger.logWarningWithTag("aboRefresh", "refreshRight network error");
            rightsTask.cancel();
            rightsTask = null;
            ListenerRegistry.getInstance().notify(2000);
            rightsRefreshing = false;
        }
        else if(errorType == 2){
            vitrineTask.cancel();
            vitrineTask = null;
            ListenerRegistry.getInstance().notify(5000);
            vitrineLoading = false;
        }


    }

    /**
     * saves the serie in the store unless it is there already
     * @param serie
     * @return true if it was added, false if it was already there
     */
    public boolean saveSerie(Serie serie) {
        return store.saveSerie(serie);
    }

    /**
     * returns the serie from its id
     * @param idSerie
     * @param context
     * @return
     */
    public Serie getSerie(String idSerie, Context context) {
        return store.getSerieById(idSerie, context);
    }

    /**
     * returns all the series from the current list
     * @param context
     * @return
     */
    public ArrayList getSeries(Context context){
        return store.getAllLiSeries(context);
    }

    /**
     * returns the series of the current list as given by the store's getAllSeries
     * @return the series
     */
    public ArrayList getSeriesFromCache(Context context){
        return store.getAllSeries(context);
    }

    /**
     * fetch the vitrine in a request
     * @param demoId
     * @param context
     */
    public void fetchVitrine(int demoId, Context context){
        if(vitrineLoading)
            return;
        vitrineLoading = true;

        //getting my login and my password
        String username = AppSettings.getEncodedLogin();
        String password = AppSettings.getEncodedPassword();

        //preparing the information to send
        String queryString = new StringBuilder("username=").append(username).append("&mdp=").append(password).toString();

        //add the demoId if not -1
        if(demoId != -1)
            queryString += "&demoId="+demoId;

        //sending information
        vitrineTask = new SubscriptionRequest(
                this,
                this,
                2,
                ApiUrls.getApiUrlBySecurity(context.getString(R.string.URL_abo_GetVitrine), true),
                queryString);


    }

    /**
     * parses the vitrine results, return "ok" on success, null otherwise
     * @param responseJson
     * @param type
     * @return
     */
    String parseVitrineResponse(String responseJson, int type) {
        String resultReturned = null;
        try {
            JSONObject jsRights = new JSONObject(responseJson);
            String result = jsRights.getString("result");
            if (result != null && result.toLowerCase(Locale.US).compareTo("ok") == 0) {
                ArrayList rights = parseRights(jsRights.getJSONArray("state"));

                //db access synchronised
                synchronized (store){
                    store.replaceAlbums(rights);
                }

                //removing unlisted downloads
                DownloadRegistry.getInstance().removeUnlisted(rights);

                Context context = AppContextHolder.getInstance().getContext();
                MettanLogger.logWarningWithTag("aboRefresh", "replaceRight from getVitrine");
                context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE)
                        .edit().putLong("abonnement_prefLastCheck", (new Date()).getTime()).commit();

                ArrayList series = parseSeriesList(jsRights.getJSONArray("liste"));

                //db access synch
                synchronized (store){
                    store.replaceSeriesRecords(series);

                    //releasing the cached covers of the listed series
                    cleanCovers(context);
                }

                boolean resultIsOk = true;

                JSONObject data = jsRights.getJSONObject("data");
                try {
                    if (data.getString("result").compareTo("KO") == 0) {
                        resultIsOk = false;
                        vitrineResult = "e/Erreur";
                        vitrineResult = "e/" + data.getString("msg");
                    }
                } catch (JSONException je) {
                }

                if(resultIsOk){
                    vitrineResult = data.toString();
                }
                resultReturned = "ok";
            } else {
                if (result != null && result.toLowerCase(Locale.US).compareTo("ko") == 0) {
                    MettanLogger.logError("abo get rights error return : " + jsRights.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultReturned;
    }

    /**
     * releases the cached planche and covers of a serie
     * @param serie
     */
    void recycleCovers(Serie serie) {
        CoverImageLoader.releaseImage(serie.getPlancheUrl());
        if(serie.albums != null)
            for(int j = 0; j < serie.albums.size(); j++){
                CoverImageLoader.releaseImage(((Album)serie.albums.get(j)).getCoverUrl(1));
                CoverImageLoader.releaseImage(((Album)serie.albums.get(j)).getCoverUrl(2));
            }
    }

    /**
     * deletes the cached planche and covers of a serie
     * @param context
     * @param serie
     */
    void deleteCachedCovers(Context context, Serie serie) {
        CoverImageLoader.deleteCachedImage(context, serie.getPlancheUrl());
        if(serie.albums != null)
            for(int j = 0; j < serie.albums.size(); j++){
                CoverImageLoader.deleteCachedImage(context, ((Album)serie.albums.get(j)).getCoverUrl(1));
                CoverImageLoader.deleteCachedImage(context, ((Album)serie.albums.get(j)).getCoverUrl(2));
            }
    }

    /**
     * releases the cached covers of the listed series
     * @param context
     */
    private void cleanCovers(Context context){
        for(Serie serie : (ArrayList<Serie>) store.getAllLiSeries(context)) {
            CoverImageLoader.releaseImage(serie.getPlancheUrl());
            if(serie.albums != null)
                for(int j = 0; j < serie.albums.size(); j++){
                    CoverImageLoader.releaseImage(((Album)serie.albums.get(j)).getCoverUrl(1));
                    CoverImageLoader.releaseImage(((Album)serie.albums.get(j)).getCoverUrl(2));
                }
        }
    }

    //endregion

    public boolean hasSeries(){
        synchronized (store) {
            return (store.getSavedAlbumRecords().size() > 0);
        }
    }

    /**
     * returns the status of the subscription identified by the id <i>rightId</i>
     * @param rightId The id of the subscription
     * @param context
     * @return 1 while the subscription end plus 4 days is not past, 2 when it is past and the
     * last check is older than 4 days, 0 otherwise or when no subscription matches
     */
    public int getRightStatus(String rightId, Context context){
        ArrayList albums;
        synchronized (store){
            albums = store.getSavedAlbumRecords();
        }

        Subscription sub = null;
        if(albums.size() > 0){
            for (Object obj: albums
                 ) {
                Subscription sb = (Subscription) obj;

                if(rightId.contains(";"+sb.subscriptionId+";"))
                {
                    sub = sb;
                    break;
                }
            }
        }

        if(sub != null){
            //4 days after the last check
            long nowTime = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong("abonnement_prefLastCheck", 0);
            Date graceEnd = new Date(nowTime + TimeUnit.MILLISECONDS.convert(4, TimeUnit.DAYS));

            Date now = new Date();
            boolean isExpired = graceEnd.before(now);

            Date longFixEnd = new Date(nowTime + TimeUnit.MILLISECONDS.convert(30, TimeUnit.DAYS));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date subscriptionEnd = null;
            try {
                subscriptionEnd = sdf.parse(sub.endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //subscription end plus 4 days
            Calendar c = Calendar.getInstance();
            c.setTime(subscriptionEnd);
            c.add(Calendar.DAY_OF_MONTH, 4);
            subscriptionEnd = c.getTime();

            boolean isExpired2 = subscriptionEnd.before(now);

            if(isExpired2 && isExpired){
                return 2;
            }
            else if (!isExpired2){
                return 1;
            }
            return 0;
        }
        //no right
        return 0;
    }
}
