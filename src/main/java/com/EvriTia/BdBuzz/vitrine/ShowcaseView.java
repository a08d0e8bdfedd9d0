/*
 * Builds a showcase screen entirely in code: a RelativeLayout holding an optional top bar, a
 * paging bar, a list and a grid over the same area, and a loading overlay drawn above them. Public
 * search methods pick the list or the grid, show the overlay, store a fresh random requestId and
 * pass a query to SearchManager with a SearchResultHandler. The static onListLoaded, onGridLoaded
 * and showError then hide the overlay, turn each server map into an Album or a Serie, and install
 * a new adapter. One adapter field serves both views, and pendingFlag carries the adapter's
 * selection state ("enabled") over to its replacement. The firstLoad flag decides whether the
 * pager is refreshed once a result arrives, and paging re-sends the stored query with a "Page"
 * entry.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.web.SearchManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import app.ui.dialog.ErrorDialog;

/**
 * Listens to its own previous and next buttons; the host attaches rootView to its layout and
 * drives the rest through the public methods.
 */
public class ShowcaseView implements View.OnClickListener {



    private Context context;

    /**
     * La vitrine affiche soit une liste, soit une grille.
     * */


    /**Mode -- definit le theme de la vitrine :
     * 1 : theme numérique
     * 2 : theme grand format
     * 3 : theme abonnements, sans barre du haut
     * */
    private int mode;
    /**Le nombre de colonnes transmis aux adaptateurs*/
    private int columnCount;
    /**Le label employé pour les items de la grille*/
    private String unitLabel;


    /**
     * The RelativeLayout built by the constructor; every view below is a child of it.
     */
    public  View rootView;

    /**
     * The grid and the list share the same layout params and area below the pager bar; the search
     * methods make one visible and hide the other.
     */
    private GridView gridView;
    private ListView listView;

    /** Layout pour afficher l'animation de chargement */
    private LinearLayout loadingLayout;


    /**
     * Created only on extra-large screens in mode 2, so it stays null otherwise; every use checks
     * for null first.
     */
    private ImageView poweredByView;

    private RelativeLayout pagerBar;
    private Button prevButton;
    private TextView pageLabel;
    private Button nextButton;

    /**
     * Passed only to SerieAdapter instances; VitrineAdapter never receives it.
     */
    private VitrineCallback listener;

    /**
     * Creer la vitrine.
     * @param c Contexte.
     * @param mode Theme du module.
     * @param nbcolums Le nombre de colonnes employees pour l'affichage des items.
     * @param handler handler transmis à l'adaptateur de la grille.
     * */
    public ShowcaseView(Context c, int mode, int nbcolums, VitrineCallback handler) {

        context = c;
        this.mode = mode;
        columnCount = nbcolums;
        listener = handler;

        int padding3dp = ScreenInfo.toPx(3);


        ActionButtonStyler buttonStyler = ActionButtonStyler.getInstance();
        RelativeLayout parentLayout = new RelativeLayout(context);
        parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        /*Poweredby en xxlarge*/
        RelativeLayout topBar = null;
        // The top bar exists only on extra-large screens and never in mode 3, so topBar stays null
        // in every other case and the pager moves to the top.
        if(Main.isXXLargeScreen() && this.mode !=3)
        {
            topBar = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenInfo.toPx(40));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topBar.setLayoutParams(params);
            // The ids 421202 and 421201 are what the BELOW rules point to; they must stay distinct
            // and match the rules that reference them.
            topBar.setId(421202);
            topBar.setBackgroundResource(R.color.numeriqueColor);
            if(mode ==2) {

                //********* creation elements zone
                poweredByView = new ImageView(context);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ScreenInfo.toPx(141), ScreenInfo.toPx(30));
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                params1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                poweredByView.setLayoutParams(params1);
                poweredByView.setImageResource(R.drawable.poweredbybdgest);

                //********* ajout a la vue
                topBar.addView(poweredByView);
            }

            parentLayout.addView(topBar);
        }

        /* creation barre de pagination */
        pagerBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenInfo.toPx(36));
        // With no top bar, the pager is pinned to the parent's top; otherwise it sits directly
        // under the top bar.
        if(topBar == null)
        {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        else
        {
            params.addRule(RelativeLayout.BELOW, 421202);
        }
        pagerBar.setLayoutParams(params);
        pagerBar.setPadding(padding3dp, padding3dp, padding3dp, padding3dp);
        pagerBar.setBackgroundColor(context.getResources().getColor(R.color.numeriqueColor));
        pagerBar.setId(421201);


        // The pager stays hidden until updatePager runs after a paged search.
        pagerBar.setVisibility(View.GONE);

        //********* creation elements zone
        prevButton = new Button(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ScreenInfo.toPx(30), ScreenInfo.toPx(30));
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        prevButton.setLayoutParams(params1);
        prevButton.setBackgroundResource(R.drawable.buttonbar_back);

        buttonStyler.attachPressFeedback(prevButton);
        //********* ajout a la vue
        pagerBar.addView(prevButton);
        prevButton.setOnClickListener(this);


        nextButton = new Button(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ScreenInfo.toPx(30), ScreenInfo.toPx(30));
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButton.setLayoutParams(params2);
        nextButton.setBackgroundResource(R.drawable.buttonbar_next);

        buttonStyler.attachPressFeedback(nextButton);
        pagerBar.addView(nextButton);
        nextButton.setOnClickListener(this);

        pageLabel = new TextView(context);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenInfo.toPx(30));
        // The label shares the left edge with prevButton; updatePager shows it only on page 0,
        // when prevButton is hidden, so the two never overlap.
        params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pageLabel.setLayoutParams(params3);
        // The fixed text refers to 100 items, which matches the test in updatePager that shows the
        // next button once the adapter holds more than 99 items.
        pageLabel.setText("les 100 dernières parutions");
        pageLabel.setTextColor(0xFFFFFFFF);
        pageLabel.setTypeface(null, Typeface.BOLD);
        pageLabel.setTextSize(17);
        pageLabel.setGravity(Gravity.CENTER_VERTICAL);
        pagerBar.addView(pageLabel);
        parentLayout.addView(pagerBar);



        //---------------------------------------------------- ajout des deux list et grid

        //-------------- liste
        listView = new ListView(context);

        //-------------- grid
        gridView = new GridView(context);


        // Tint for the loading overlay, set per mode; for any mode other than 1, 2 or 3 it stays 0
        // (fully transparent) and the views keep their default backgrounds.
        int color =0;
        RelativeLayout.LayoutParams vitrineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        vitrineParams.addRule(RelativeLayout.BELOW,421201); // sous la barre de pagination
        listView.setLayoutParams(vitrineParams);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        gridView.setLayoutParams(vitrineParams);
        gridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // Columns are 150dp on extra-large screens and 100dp otherwise; AUTO_FIT fits as many as
        // the width allows and STRETCH_COLUMN_WIDTH shares out the rest. Ignoring padding, a 360dp
        // width gives (360+10)/(100+10) = 3 columns.
        gridView.setColumnWidth(ScreenInfo.toPx((Main.isXXLargeScreen())?150:100));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalSpacing(ScreenInfo.toPx(10));
        gridView.setHorizontalSpacing(ScreenInfo.toPx(10));
        switch(mode)
        {
            case 1 : //---- numérique
            {
                listView.setBackgroundColor(context.getResources().getColor(R.color.numeriqueColor));

                listView.setDivider(new ColorDrawable(Color.parseColor("#808080")));
                listView.setDividerHeight(ScreenInfo.toPx(1));

                gridView.setBackgroundColor(context.getResources().getColor(R.color.numeriqueColor));

                 parentLayout.setBackgroundColor(context.getResources().getColor(R.color.numeriqueColor));

                color = Color.parseColor("#88444444");

            } break;

            case 2 : // ------------- grand format
            {
                listView.setBackgroundColor(context.getResources().getColor(R.color.paperColor));
                gridView.setBackgroundColor(context.getResources().getColor(R.color.paperColor));

                listView.setDivider(new ColorDrawable(Color.parseColor("#E0E0E0")));
                listView.setDividerHeight(ScreenInfo.toPx(1));

              parentLayout.setBackgroundColor(context.getResources().getColor(R.color.paperColor));

                color = Color.parseColor("#88FFFFFF");

            } break;

            case 3 : // --------------- abonnements
            {
                listView.setBackgroundColor(context.getResources().getColor(R.color.aboColor));

                listView.setDivider(new ColorDrawable(Color.parseColor("#808080")));
                listView.setDividerHeight(ScreenInfo.toPx(1));

                gridView.setBackgroundColor(context.getResources().getColor(R.color.aboColor));

               parentLayout.setBackgroundColor(context.getResources().getColor(R.color.aboColor));

               color = Color.parseColor("#88444444");

            } break;
        }
        // The order in which views are added decides drawing order: the loading overlay is added
        // last, so it covers both the list and the grid.
        parentLayout.addView(listView);
        parentLayout.addView(gridView);

        //------------------------------------------------------- ajout loading manager
        loadingLayout = new LinearLayout(context);
        loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadingLayout.setBackgroundColor(color);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);

        ProgressWheel p = new ProgressWheel(context);
        p.setBarColor(Color.parseColor("#00A8E1"));
        p.setLinearProgress(true);
        p.spin();
        p.setLayoutParams(new LinearLayout.LayoutParams(ScreenInfo.toPx(50), ScreenInfo.toPx(50)));
        p.setBarWidth(ScreenInfo.toPx(4));
        loadingLayout.addView(p);


        // Hidden until a search starts, and hidden again by the result or error callbacks.
        loadingLayout.setVisibility(View.GONE);
        parentLayout.addView(loadingLayout);

        rootView = parentLayout;
    }

    /**
     * Zero-based page index, written as a string into the query under "Page" by requestPage.
     */
    private int page = 0;

    /**
     * Set only by search(); requestPage reads and modifies this same map on every page change.
     */
    private HashMap query;

    /**Met à jour la barre de pagination selon la page courante et le nombre de résultats.*/
    private void updatePager() {

        // The bar is made visible even when none of its controls end up shown, for example on page
        // 0 with fewer than 100 items.
        pagerBar.setVisibility(View.VISIBLE);
        if (adapter != null)
            MettanLogger.logError("source size : "+adapter.countItems());

        // The next button depends only on the current adapter's size. For example, 100 items give
        // a next button, while 40 items, or no adapter, do not.
        if (adapter !=null && adapter.countItems()> 99) {
            nextButton.setVisibility(View.VISIBLE);
        }
        else {
            nextButton.setVisibility(View.GONE);
        }

        // On page 0 the label appears only together with the next button. On later pages only prev
        // is forced visible, so page 2 with 40 items shows just the prev button.
        if (page == 0) {
            prevButton.setVisibility(View.GONE);
            if(nextButton.getVisibility() != View.GONE)
                pageLabel.setVisibility(View.VISIBLE);
            else
                pageLabel.setVisibility(View.GONE);
        }
        else {
            prevButton.setVisibility(View.VISIBLE);
            pageLabel.setVisibility(View.GONE);
        }
    }

    /**
     * When true, the next result or error of a search must refresh the pager. requestPage and
     * search set it to true; searchGrid and searchWithUnit set it to false so their pager stays
     * hidden.
     */
    private boolean firstLoad = true;


    private void requestPage() {


        // Paged results are shown in the list, so the grid loses its adapter and is hidden first.
        gridView.setAdapter(null);
        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Writes the page number into the stored query map itself, so the caller's map keeps the
        // last "Page" value.
        query.put("Page", page+"");

        //****** lancement manager
        loadingLayout.setVisibility(View.VISIBLE);

        // Every new request replaces requestId; the handler receives the id that was current when
        // it was created.
        requestId = new Random().nextInt();
        firstLoad = true;

        SearchManager.getInstance().search(query, 1, new SearchResultHandler(this, requestId, 1));


    }

    /**
     * Id of the latest request; package-visible and not private.
     */
    int requestId;

    public void clear()
    {
        // Drops the adapter from the field and from both views. The next loaded adapter then has
        // no predecessor to inherit "enabled" from, unless pendingFlag is already set.
        this.adapter = null;
        listView.setAdapter(null);
        gridView.setAdapter(null);
    }

    /**Réaffecte l'adaptateur de la liste affichée pour rafraîchir son contenu.*/
    public void refreshList()
    {
        // Acts only while the list is shown; detaching and reattaching the adapter makes the
        // ListView rebuild every row instead of reusing the old ones.
        if(adapter !=null && listView.getVisibility() == View.VISIBLE)
        {
            listView.setAdapter(null);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }



    /**
     * Holds a VitrineAdapter after list results and a SerieAdapter after grid results or local
     * items; countItems, enabled, toggle and setMode are used on it.
     */
    private BaseVitrineAdapter adapter;



    //******************************************* handlers de recherche


    static void showError(ShowcaseView listeFille, String error)
    {
        // Failures also end the loading state, so the overlay never stays up after an error.
        listeFille.loadingLayout.setVisibility(View.GONE);

        // On the first answer of a paged search, the pager is still refreshed from the adapter
        // that is currently held.
        if(listeFille.firstLoad)
        {
            listeFille.updatePager();
            listeFille.firstLoad = false;
        }

        ErrorDialog errorHolder = new ErrorDialog(listeFille.context,error);
        errorHolder.show();
    }

    /**
     * Reçoit un résultat de recherche.
     * @param listeFille La vitrine associée à la recherche.
     * @param hashresult le HashResult récupéré du serveur.
     * */
    static void onListLoaded(ShowcaseView listeFille, Object hashresult)
    {
        listeFille.loadingLayout.setVisibility(View.GONE);

        // The result is cast to an ArrayList whose elements are cast to HashMap below; any other
        // shape throws a ClassCastException.
        ArrayList results = (ArrayList) hashresult;

        // When checkErrors returns false, the current adapter and the list contents stay
        // unchanged.
        if(SearchApi.checkErrors(results, listeFille.context))
        {
            ArrayList abooks = new ArrayList();

            for(int i =0; i<results.size(); i++)
            {
                Album b = new Album(listeFille.context);
                b.loadFromMap((HashMap) results.get(i));
                abooks.add(b);
            }
            // The received list is emptied after conversion, so the caller's result object is
            // changed.
            results.clear();

            // If the old adapter was in selection mode, pendingFlag becomes true so the new
            // adapter starts enabled; a pendingFlag that is already true is kept as is.
            if(listeFille.adapter !=null)
            {
                if(!listeFille.pendingFlag)
                    listeFille.pendingFlag = listeFille.adapter.enabled;
            }

            listeFille.adapter = new VitrineAdapter(listeFille.context, abooks, listeFille.mode, listeFille.columnCount);

            if(listeFille.pendingFlag)
            {
                listeFille.adapter.enabled = true;
                listeFille.pendingFlag = false;
            }

            // Only the list receives this adapter; the grid keeps the null adapter set when the
            // search started.
            listeFille.listView.setAdapter(listeFille.adapter);
        }

        // After the first page loads, the pager reflects the new item count, so 100 or more items
        // bring up the next button.
        if(listeFille.firstLoad)
        {
            listeFille.updatePager();
            listeFille.firstLoad = false;
        }



    }


    /**
     * Reçoit un résultat de recherche.
     * @param listeFille La vitrine associée à la recherche.
     * @param hashresult le HashResult récupéré du serveur.
     * */
    static void onGridLoaded(ShowcaseView listeFille, Object hashresult)
    {
        listeFille.loadingLayout.setVisibility(View.GONE);

        ArrayList results = (ArrayList) hashresult;

        if(SearchApi.checkErrors(results, listeFille.context))
        {
            ArrayList abooks = new ArrayList();

            for(int i =0; i<results.size(); i++)
            {
                // Same conversion as onListLoaded, except that each map becomes a Serie and the
                // adapter goes to the grid.
                Serie b = new Serie();
                b.fillFromMap((HashMap) results.get(i));

                // libellé du nombre d'items, au pluriel si besoin
                if(listeFille.unitLabel != null)
                {
                    // Plural only above one, e.g. with unitLabel "album": 3 gives "3 albums", 1
                    // gives "1 album", 0 gives "0 album". When unitLabel is null, label
                    // is left as fillFromMap set it.
                    b.label = b.nbAlbum + " " + listeFille.unitLabel + ((b.nbAlbum > 1) ?"s":"");

                }

                abooks.add(b);
            }
            results.clear();

            if(listeFille.adapter !=null)
            {
                if(!listeFille.pendingFlag)
                    listeFille.pendingFlag = listeFille.adapter.enabled;
            }

            // Unlike the list adapter, SerieAdapter also receives the callback listener.
            listeFille.adapter = new SerieAdapter(listeFille.context, abooks, listeFille.mode, listeFille.columnCount, listeFille.listener);

            if(listeFille.pendingFlag)
            {
                listeFille.adapter.enabled = true;
                listeFille.pendingFlag = false;
            }


            listeFille.gridView.setAdapter(listeFille.adapter);
        }

        // searchWithUnit sets firstLoad to false before its request, so after its results this
        // branch normally leaves the pager as it is.
        if(listeFille.firstLoad)
        {
            listeFille.updatePager();
            listeFille.firstLoad = false;
        }


    }


    //**************************************** fin gestion des handlers de recherche



    //*********************************************** DIFFERENTE METHODES UTILISES POUR METTRE A JOUR LEUR CONTENU POUR L'AFFICHAGE DES ALBUMS


    /**Affiche les abonnements dans la grille.*/
    public  void showSubscriptions()
    {
        // Subscriptions are shown in the grid with no paging, so the list is emptied and the pager
        // is hidden.
        listView.setAdapter(null);
        listView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        pagerBar.setVisibility(View.GONE);

        // getSeries is called directly in this method, so the overlay is shown and hidden again
        // within the same call.
        loadingLayout.setVisibility(View.VISIBLE);

        //****** recuperation abonnements
        ArrayList aboAlbums = AboManager.getInstance().getSeries(context);

        //*------------------------ ajout abonnements
        loadingLayout.setVisibility(View.GONE);
        // Same carry-over as in the load callbacks: the selection state of the replaced adapter
        // passes to the new SerieAdapter through pendingFlag.
        if(adapter !=null)
        {
            if(!pendingFlag)
                pendingFlag = adapter.enabled;
        }
        adapter = new SerieAdapter(context, aboAlbums, mode, columnCount, listener);

        if(pendingFlag)
        {
            adapter.enabled = true;
            pendingFlag = false;
        }

        gridView.setAdapter(adapter);

    }


    /**Affiche un certain nombre d'albums dans la grille.*/
    public void showItems(ArrayList items)
    {
        // Shows caller-supplied items in the grid through a SerieAdapter without any request;
        // requestId and query are not touched.
        listView.setAdapter(null);
        listView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        pagerBar.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.VISIBLE);

        loadingLayout.setVisibility(View.GONE);
        if(adapter !=null)
        {
            if(!pendingFlag)
                pendingFlag = adapter.enabled;
        }
        adapter = new SerieAdapter(context, items, mode, columnCount, listener);

        if(pendingFlag)
        {
            adapter.enabled = true;
            pendingFlag = false;
        }

        gridView.setAdapter(adapter);

    }

    /**Lance une recherche sur un ISBN.*/
    public void searchByIsbn(String isbn)
    {
        gridView.setAdapter(null);
        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // firstLoad is not reset here, so the pager is refreshed after this result only if
        // firstLoad is still true from before.
        pagerBar.setVisibility(View.GONE);



        //****** lancement manager



        loadingLayout.setVisibility(View.VISIBLE);

        requestId = new Random().nextInt();

        // This local map shadows the query field, so a later page change reuses the last query
        // given to search() and not this ISBN.
        HashMap query = new HashMap();
        query.put("ISBN", isbn);
        SearchResultHandler handler = new SearchResultHandler(this, requestId, 1);
        // The handler also receives the ISBN as a string in its query field.
        handler.query = isbn;
        SearchManager.getInstance().search(query, 1, handler);


    }

    /**Lance une recherche sans pagination, affichée en liste.*/
    public void searchGrid(HashMap query, boolean useAbos)
    {
        // Despite the method's name, the list is shown and the grid is emptied and hidden.
        this.gridView.setAdapter(null);
        this.gridView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        this.pagerBar.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.VISIBLE);
        requestId = new Random().nextInt();

        // No pager refresh after this result: the search is not paged.
        firstLoad = false;

        // Subscription searches add two entries to the caller's own map before sending it.
        if(useAbos)
        {
            query.put("sourceTarget", "bdBuzz");
            query.put("Numerique", "012");
        }

        // The powered-by image is hidden for subscription searches and shown for all others.
        if(poweredByView !=null)poweredByView.setVisibility((useAbos) ? View.GONE : View.VISIBLE);

        SearchManager.getInstance().search(query, 1, new SearchResultHandler(this, requestId, 1));

    }

    /**Returns whether the item grid is actually shown*/
    public boolean isGridShown()
    {
        return gridView.getVisibility() == View.VISIBLE;
    }

    /**Lance une recherche au format liste.*/
    public void search(HashMap query)
    {
        //********** désactivation grille
        this.gridView.setAdapter(null);
        this.gridView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);



        //**** activation des éléments de pagination
        boolean useEnabled = false;
        firstLoad = true;
        // The key is looked up exactly as "sourcetarget", and only the value comparison ignores
        // case; the value must be a String or the cast throws.
        if(query.containsKey("sourcetarget") && ((String)query.get("sourcetarget")).compareToIgnoreCase("bdbuzz") ==0)useEnabled = true;

        if(poweredByView !=null)poweredByView.setVisibility((useEnabled) ? View.GONE : View.VISIBLE);

        //**** reset page
        page = 0;

        //**** mémorisation requete
        this.query = query;

        // At this point the pager reflects the previous adapter; requestPage sets firstLoad to
        // true so the bar is refreshed again when the first page arrives.
        updatePager();
        requestPage();

    }



    public void searchWithUnit(HashMap query, boolean useAbos, String unitLabel)
    {
        // The label stays stored and is applied to every later grid load until another call
        // replaces it; null keeps the labels set by fillFromMap.
        this.unitLabel = unitLabel;
        //********** désactivation liste
        this.listView.setAdapter(null);
        this.listView.setVisibility(View.GONE);
        this.gridView.setVisibility(View.VISIBLE);
        this.pagerBar.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.VISIBLE);
        requestId = new Random().nextInt();

        // Grid results are not paged, so the pager is never refreshed from them.
        firstLoad = false;

        if(useAbos)
        {
            query.put("sourceTarget", "bdBuzz");
            query.put("Numerique", "012");
        }

        if(poweredByView !=null)poweredByView.setVisibility((useAbos) ? View.GONE : View.VISIBLE);

        // Grid searches use type 6 for both the search and the handler, where the list searches
        // use 1.
        SearchManager.getInstance().search(query, 6, new SearchResultHandler(this, requestId, 6));

    }

    @Override
    public void onClick(View v) {

        // Nothing here limits the page number; the next button is simply hidden when the current
        // page has fewer than 100 items.
        if (v == nextButton) {
            this.page++;
            updatePager();
            requestPage();
        }
        else if (v == prevButton) {
            // The guard keeps the page from dropping below 0 even if prev is clicked while at page
            // 0.
            if (page > 0) {
                this.page--;
                updatePager();
                requestPage();
            }
        }
    }


    /**Change le nombre de colones que la vitrine doit utiliser pour afficher les tomes*/
    public void setColumns(int nb) {
        // Stored for adapters created later and passed to the current adapter through setMode.
        columnCount = nb;
        if (adapter !=null)
            adapter.setMode(nb);
    }

    /**
     * Holds a request to start in selection mode: set when selection is asked for while there is
     * no adapter, or taken from an enabled adapter that is being replaced. The next new adapter
     * reads it and clears it.
     */
    private boolean pendingFlag;

    /**Permet d'activer la sélection d'items pour ajout au Carnet, ou de la désactiver.*/
    public void setPersistent(boolean enabled) {
        // Toggles only when the requested state differs from the current one, so calling it twice
        // with the same value changes nothing.
        if (adapter !=null && adapter.enabled != enabled) {
            if (adapter != null)adapter.toggle();
        }
        else if (adapter == null && enabled) {
            pendingFlag = true;
        }
    }

    /**Active ou désactive le mode ajout au carnet des items de la vitrine.*/
    public void toggleFlag()
    {
        // Without an adapter nothing happens, so this method cannot set a pending selection
        // request.
        if(adapter !=null)
        {
            boolean newState = !adapter.enabled;
            setPersistent(newState);
        }
    }

}
