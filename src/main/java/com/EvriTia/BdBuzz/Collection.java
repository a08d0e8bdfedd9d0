/*
 * Runs the collection screen. Each tab picks a preset on a SearchFilter, and refreshList turns the
 * active filters into database queries whose cursors fill the lists: CollectionAdapter lists in
 * the large layout (Main.isXLargeScreen() true) and paged CollectionAdapter2 lists in the small
 * layout. In the small layout a ViewFlipper shows one child at a time, and navStack records the
 * child indices visited so that onBackPressed can step back. Series and author pages there load
 * 1000-row pages, picked by spinners, through loadPagedResults, runPagedQuery and the listQuery or
 * searchQuery strings. Album-count changes reach onCountChanged, which refreshes the badges and
 * rebuilds whatever view is on top, while orientation changes from three entry points all go
 * through onOrientationChanged.
 */
package com.EvriTia.BdBuzz;

import android.view.Gravity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.EvriTia.BdBuzz.abonnement.AboActivity;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.auth.BdMeHelper;
import com.EvriTia.BdBuzz.dialog.MultiChoiceDialog;
import com.EvriTia.BdBuzz.dialog.MultiChoiceHost;
import com.EvriTia.BdBuzz.dialog.WebDialog;
import com.EvriTia.BdBuzz.download.DownloadManagerDialog;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.wishlist.NewsLoader;
import com.EvriTia.BdBuzz.wishlist.RightsRefresher;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.vitrine.VitrineCallback;
import com.EvriTia.BdBuzz.web.BdBuzzWebViewClient;
import com.EvriTia.BdBuzz.web.BuzzView;
import com.EvriTia.BdBuzz.web.JSInterface;

import java.util.ArrayList;
import java.util.HashMap;

import app.archive.AnimationUtils;
import app.ui.dialog.ErrorDialog;
import app.ui.dialog.ProgressDialog;

/**
 * One activity acts as the listener for clicks, tab touches, editor actions, sync, counts, web
 * callbacks and dialog choices, so most state is shared through the fields below and any handler
 * may rebuild any list.
 */
public class Collection extends Activity implements View.OnClickListener, StatusListener,
        View.OnTouchListener, MarkerInterface, Marker, TextView.OnEditorActionListener, ConfigurationListener,
        PubActionListener, SyncCallback, MultiChoiceHost, BuzzView, OnEventListener {

    /**
     * Cursor for the series or author detail, or for the current page of a small-layout series or
     * author page. runPagedQuery, closeDetail and onBackPressed close it before replacing or
     * dropping it.
     */
    private Cursor albumCursor;

    /**
     * WHERE text of the last small-layout album query built by refreshList, or empty when the
     * filter gave no pairs.
     */
    String whereClause;

    private LinearLayout headerSerieLayout;
    private LinearLayout headerSerieEmptyLayout;

    /**
     * Stack of ViewFlipper child indices, seeded with 0 in onCreate. The top entry is the child on
     * screen, and onCountChanged and onBackPressed branch on it and on the entry below it.
     */
    ArrayList navStack;

    private TextView allCountView;
    private TextView paperCountView;
    private TextView digitalCountView;
    private TextView loanCountView;
    private TextView downloadCountView;
    private TextView wishCountView;
    private Button listToggle;
    private Button coverToggle;
    private Button listToggle2;
    private Button coverToggle2;

    private Button wishShareButton;
    private LinearLayout view2ToggleLayout;
    private LinearLayout toggleLayout;
    private TextView view2TitleView;

    private ListView searchResultList;
    /**
     * Page picker of the main small-layout list. rebuildAlbumList and the next/prev listeners read
     * its selected position.
     */
    Spinner pageSpinner;
    /**
     * Page picker of the series or author page, filled by fillSpinner(1).
     */
    Spinner view2PageSpinner;
    ListView albumList;

    private ListView serieList;
    private String lastSearch;
    /**
     * Cover view built by refreshViewMode from albumCursor. freeMemory and onBackPressed release
     * it when it leaves the screen.
     */
    private CoverPagerController coverPager;
    /**
     * Set by the small-layout go* methods. onCountChanged reads it when a web page (child 4) sits
     * above the album list (child 1), to decide whether that list is rebuilt.
     */
    private boolean reloadOnBack;
    ViewFlipper viewFlipper;
    private SearchFilter filter;
    /**
     * List content chosen by the toggles: 1 is set by toggleAlbums, 2 by toggleSeries, 3 by
     * toggleAuteurs. Every query builder branches on it.
     */
    int displayMode;
    /**
     * 1 for list display and 2 for cover display of a series page, set by the list and cover
     * toggles and read by refreshViewMode.
     */
    private int viewMode;
    private EditText searchBar;

    private TextView listSearchBar;
    private String seriesTitle;
    private String authorId;
    private String authorName;

    private WebView webView;

    /**
     * Number of 1000-row pages computed by computePages. rebuildAlbumList uses it to decide
     * whether a next-page button exists.
     */
    int pageCount;

    private TextView webTitleView;

    /**
     * Labels "1".."pageCount" for the page spinners, rebuilt on each computePages call.
     */
    private ArrayList pageLabels;
    private TextView flip1Title;
    private TextView albumCountView;
    private WebView pubWebView;
    private TextView selectedTab;
    private TextView allAlbumView;
    private ListView mainList;
    private TextView paperAlbumView;
    private ListView detailList;
    private TextView digitalAlbumView;
    private Button returnButton;
    private TextView loanAlbumView;
    private Button searchButton;
    private Button syncButton;
    private TextView headerTitle;
    private RelativeLayout allAlbumRow;
    private TextView headerText;
    private RelativeLayout papersRow;
    private ImageView coverImage;
    private RelativeLayout loansRow;
    /**
     * Id of the series shown in the large-layout header, passed to Main.instance.openResults by
     * the header search button.
     */
    private String selectedId;
    private TextView albumsTitle;
    private View serieHeader;
    private LinearLayout listFrame;
    private RelativeLayout aboLayout;
    private View serieHeaderEmpty;
    private int orientation;
    /**
     * Map of the series or author last opened. updateSelectedTab uses it to re-query the open
     * detail after a count change.
     */
    private HashMap selectedMap;
    /**
     * Display mode last painted by updateToggleHighlight. On the small layout, refreshList
     * compares it with displayMode to skip rebuilding the same list.
     */
    private int lastDisplayMode;
    private Button albumsToggle;
    private Button seriesToggle;
    private Button authorsToggle;
    /**
     * Cursor for the current page of the main small-layout list. runPagedQuery closes the previous
     * one before querying the next page.
     */
    Cursor plainCursor;
    /**
     * Cursor behind the main large-layout list. swapMainCursor closes the old one when a new
     * cursor replaces it.
     */
    private Cursor mainCursor;

    /**
     * Makes the next small-layout refreshList rebuild even when displayMode is unchanged. It is
     * cleared as soon as it is honoured.
     */
    private boolean forceRebuild = false;
    /**
     * SQL without LIMIT for the main small-layout list. runPagedQuery appends the page window for
     * spinner numbers other than 1 and 2.
     */
    private String listQuery = null;
    /**
     * SQL without LIMIT for the series or author page. runPagedQuery uses it for spinner numbers 1
     * and 2.
     */
    private String searchQuery = null;
    boolean dataChanged = false;
    boolean spinner0Set = false;
    boolean spinner1Set = false;

    /**
     * Moves the page spinner one step forward. rebuildAlbumList only attaches it when a later page
     * exists, so the new position stays in range.
     */
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Spinner spin = pageSpinner;

            spin.setSelection(spin.getSelectedItemPosition() + 1);
        }
    };

    /**
     * Moves the page spinner one step back. It is only attached when the selected page is above 0.
     */
    private View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Spinner spin = pageSpinner;
            spin.setSelection(spin.getSelectedItemPosition() - 1);
        }
    };

    /**
     * Runs one page of a stored query on the given activity. spinnerNb 1 or 2 reads searchQuery
     * into albumCursor; any other value reads listQuery into plainCursor.
     */
    static void runPagedQuery(Collection collection, int offset, int limit, int spinnerNb) {
        MettanLogger.logDebug("SQL : null");
        if (spinnerNb != 1 && spinnerNb != 2) {
            // SQLite's "LIMIT a, b" skips a rows and returns b, so an offset of 2000 and a limit
            // of 1000 give rows 2001 to 3000.
            String sql = collection.listQuery + " LIMIT " + offset + ", " + limit;
            MettanLogger.logErrorWithTag("MTMODIF", "ICI ON TEST UN SANS LIMITE " + sql);
            Cursor cursor = collection.plainCursor;
            // The previous page cursor is closed before its field is overwritten, so only one page
            // cursor per list stays open.
            if (cursor != null) {
                cursor.close();
            }
            collection.plainCursor = BuzzDatabase.rawQuery(null, sql);
        } else {
            String sql = collection.searchQuery + " LIMIT " + offset + ", " + limit;
            Cursor cursor = collection.albumCursor;
            if (cursor != null) {
                cursor.close();
            }
            collection.albumCursor = BuzzDatabase.rawQuery(null, sql);
        }
    }

    /**
     * Builds an Album from one result row map and asks Main to open it, with "Collection" passed
     * as the origin.
     */
    static void openAlbum(Collection collection, HashMap map) {
        Album album = new Album(collection);
        album.loadFromMap(map);
        Main.instance.openAlbum(album, "Collection");
    }

    /**
     * Replaces the main small-layout ListView with a fresh one. The footer, built for the page
     * that is current at this moment, then matches the spinner, and the old list's layout params
     * carry over.
     */
    static void rebuildAlbumList(Collection collection) {
        ListView current = collection.albumList;
        // With no list yet, the new one fills its parent (-1 is MATCH_PARENT).
        ViewGroup.LayoutParams params = current != null ? current.getLayoutParams() : new ViewGroup.LayoutParams(-1, -1);
        if (collection.listFrame == null) {
            collection.listFrame = (LinearLayout) collection.findViewById(R.id.listViewFrame);
        }
        // The old list is removed before the new one is added to the same frame, so the frame
        // never holds two lists.
        collection.listFrame.removeView(collection.albumList);
        collection.albumList = new ListView(collection);
        collection.albumList.setLayoutParams(params);
        collection.albumList.setFastScrollAlwaysVisible(true);
        collection.albumList.setId(R.id.CollecLister);
        collection.albumList.setFastScrollEnabled(true);
        collection.albumList.setDividerHeight(0);
        // Only the album list (displayMode 1) is paged with footer buttons.
        if (collection.displayMode == 1) {
            // Footer with previous / next page buttons
            LinearLayout footer = new LinearLayout(collection);
            footer.setLayoutParams(new AbsListView.LayoutParams(-1, 200));
            footer.setBackgroundColor(-1);
            footer.setOrientation(0);
            footer.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ScreenInfo.toPx(100),
                    ScreenInfo.toPx(35));
            buttonParams.setMargins(ScreenInfo.toPx(10), ScreenInfo.toPx(10), ScreenInfo.toPx(10),
                    ScreenInfo.toPx(10));
            // Example with pageCount 3: position 0 shows only "Suivant", position 1 shows both
            // buttons, and position 2 shows only "Précédent".
            int selectedItemPosition = collection.pageSpinner.getSelectedItemPosition();
            if (selectedItemPosition - 1 >= 0) {
                Button button = new Button(collection);
                button.setBackgroundResource(R.drawable.bdbuzz4simplebutton);
                button.setTextSize(13.0F);
                button.setTypeface(null, 1);
                button.setTextColor(-1);
                button.setPadding(ScreenInfo.toPx(5), ScreenInfo.toPx(5), ScreenInfo.toPx(5),
                        ScreenInfo.toPx(5));
                button.setText("Pr\u00e9c\u00e9dent");
                button.setLayoutParams(buttonParams);
                button.setOnClickListener(collection.prevListener);
                footer.addView(button);
            }
            if (selectedItemPosition + 1 < collection.pageCount) {
                Button button = new Button(collection);
                button.setBackgroundResource(R.drawable.bdbuzz4simplebutton);
                button.setTextSize(13.0F);
                button.setTypeface(null, 1);
                button.setTextColor(-1);
                button.setPadding(ScreenInfo.toPx(5), ScreenInfo.toPx(5), ScreenInfo.toPx(5),
                        ScreenInfo.toPx(5));
                button.setText("Suivant");
                button.setLayoutParams(buttonParams);
                button.setOnClickListener(collection.nextListener);
                footer.addView(button);
            }
            // The footer must be added before any adapter is set on this new list, so it is
            // attached here, before the list goes back into the frame.
            collection.albumList.addFooterView(footer);
        }
        collection.listFrame.addView(collection.albumList);
    }

    /**
     * Resets the large layout to album mode on child 0 and detaches every adapter and header.
     * onRestart later sees the null mainList adapter and reselects the current tab, which rebuilds
     * the list.
     */
    public void clearState(){
        displayMode = 1;
        if (viewFlipper != null)
            viewFlipper.setDisplayedChild(0);
        if (mainList!=null)
            mainList.setAdapter(null);
        if (detailList!=null) {
            detailList.removeHeaderView(serieHeader);
            detailList.removeHeaderView(serieHeaderEmpty);
            detailList.setAdapter(null);
        }
        albumCursor =null;
    }

    /**
     * Starts an asynchronous load of one page. The page index is turned into a row offset of
     * page*1000 (page 2 gives 2000), and spinnerNb tells the handler and runPagedQuery which
     * spinner and query the result belongs to.
     */
    final void loadPagedResults(final int page, final int spinnerNb) {
        CollectionPageHandler callback = new CollectionPageHandler(this, spinnerNb, this, this, page);
        // 1000 rows per page
        new CollectionTask(this, page * 1000, spinnerNb, callback).startWithProgress("Chargement...", this);
    }

    /**
     * Searches the collection for the typed text. In the large layout the result replaces the main
     * list for the current display mode; in the small layout it opens the search child (7) but
     * refuses 500 or more albums.
     */
    private void search(String query){
        AnalyticsTracker.getInstance().logSearch(query, "collection", "");
        // Removing single quotes keeps the '%...%' LIKE literals built below well formed.
        query = query.replaceAll("'","");
        query = query.trim();
        if (Main.isXLargeScreen()) {
            if (displayMode == 1) {
                String[] v = new String[]{"couvertureURL", "titre", "tome", "serieTitre", "auteur", "illust",
                        "coloriste", "editeur", "releaseDate", "isbn", "collection", "pages", "format", "integrale",
                        "possede", "type", "pretA", "extrait", "souhaite", "idAvecomics", "idIzneo", "idBdbuzz",
                        "idAlbum", "resume", "id", "idSerie"};
                // When a pair is joined as key=value, as refreshList does for its own queries, the
                // trailing "!" in the key makes "!=" and the value carries the LIKE clause on
                // title or series title.
                String[][] filter = new String[][]{{"Album.titre !",
                        "\"NULL\" and (Album.titre LIKE '%" + query + "%' OR Album.serieTitre LIKE '%" + query + "%')"}};
                Cursor c = BuzzDatabase.queryTableOrdered("Album", this.filter.appendFilters(filter), "serieTitre ASC, tome ASC", v);

                CollectionAdapter adapt = new CollectionAdapter(c, this, 0, this, this.orientation);
                mainList.setAdapter(adapt);

            }else if (displayMode==2){
                String[] array = new String[]{"DISTINCT Serie.titre", "Serie.image as 'couvertureURL'", "Serie.info",
                        "Serie.plancheURL", "Serie.idSerie as id"};

                // The value continues the join Serie.titre = Album.serieTitre with an AND on the
                // series title, so only series that hold matching albums come back.
                String value = "Album.serieTitre AND Album.serieTitre LIKE '%"+query+"%'";
                String[][] filter = new String[][] {{"Serie.titre", value}};
                String[][] selectArgs = (this.filter.appendFilters(filter));
                Cursor c = BuzzDatabase.queryTableOrdered("Serie, Album", selectArgs, "Serie.titre ASC", array);
                CollectionAdapter adapt = new CollectionAdapter(c, this, 1, this, this.orientation);
                mainList.setAdapter(adapt);
            }else if (displayMode==3){
                String[] v = new String[]{"DISTINCT Auteur.photoURL", "Auteur.pseudo", "Auteur.prenom", "Auteur.nom",
                        "Auteur.idAuteur"};

                // The value opens a parenthesis that the later lines close, so the OR over pseudo,
                // first name and last name stays grouped under the join.
                String value = "AuteurBAlbum.idAlbum AND (Auteur.pseudo LIKE '%"+query+"%'";
                value+=" OR Auteur.prenom LIKE '%"+query+"%'";
                value+=" OR Auteur.nom LIKE '%"+query+"%')";

                String[][] filter = new String[][]{
                        {"Auteur.idAuteur", "AuteurBAlbum.idAuteur"}
                        , {"Album.idAlbum", value}
                };
                String[][] ar = (this.filter.appendFilters(filter));
                Cursor c = BuzzDatabase.queryTableOrdered("Auteur, AuteurBAlbum, Album", ar, "Auteur.nom ASC", v);
                CollectionAdapter adapt = new CollectionAdapter(c, this, 2, this, this.orientation);
                mainList.setAdapter(adapt);
            }

        }else{
            // A new SearchFilter is used here rather than the tab's filter, so small-layout
            // searches ignore the selected tab. Only the paper setting narrows them, to preset 2.
            SearchFilter sf = new SearchFilter();
            if (!AppSettings.enablePaperGestion){
                sf.selectPreset(2);
            }
            String[] v = new String[]{"couvertureURL", "titre", "tome", "serieTitre", "auteur", "illust",
                    "coloriste", "editeur", "releaseDate", "isbn", "collection", "pages", "format", "integrale",
                    "possede", "type", "pretA", "extrait", "souhaite", "idAvecomics", "idIzneo", "idBdbuzz",
                    "idAlbum", "resume", "id", "idSerie"};
            String[][] filter = new String[][]{{"Album.titre !",
                    "\"NULL\" and (Album.titre LIKE '%" + query + "%' OR Album.serieTitre LIKE '%" + query + "%')"}};
            String[][] ar = (sf.appendFilters(filter));

            Cursor c = BuzzDatabase.queryTableOrdered("Album", ar, "serieTitre ASC, tome ASC", v);
            // Results are shown only below 500 rows; at 500 or more the cursor is closed at once
            // and an error dialog is shown instead.
            if (c.getCount()<500){
                if (Main.isXLargeScreen()){
                    CollectionAdapter adapt = new CollectionAdapter(c, this, 0, this, this.orientation);
                    mainList.setAdapter(adapt);
                }else{
                    lastSearch = query;
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(listSearchBar.getWindowToken(), 0);
                    // Child 7 is pushed only when it is not already on top, so repeated searches
                    // do not stack copies of it.
                    if ((Integer) navStack.get(navStack.size() - 1) != 7) {
                        navStack.add(7);
                        setFlipAnimation(7, true);
                        viewFlipper.setDisplayedChild(7);
                        listSearchBar.setText(query);
                    }
                    CollectionAdapter2 adapt2 = new CollectionAdapter2(c, this, 0, this);
                    searchResultList.setAdapter(adapt2);
                }
            }else{
                c.close();
                ErrorDialog d = new ErrorDialog(this, "La recherche renvoit plus de 500 albums.", "Veuillez affiner vos criteres");
                d.setTitle("Erreur :");
                d.show();
            }
        }
    }

    /**
     * Highlights selectedTab and brings the matching content up to date. With reset true it closes
     * an open detail; with reset false it re-queries the open series or author detail (large
     * layout) or reopens the page (small layout). It then reloads the tab's list when child 0 is
     * shown, and refreshes the counts last.
     */
    private void updateSelectedTab(Boolean reset) {
        MettanLogger.logDebug("active new selectedChoise");
        selectedTab.setBackgroundColor(getResources().getColor(R.color.actionDominateColor));
        selectedTab.setTextColor(-1);
        // Child 1 holds the detail opened from the main list.
        if (viewFlipper.getDisplayedChild() == 1) {
            if (reset) {
                closeDetail();
            } else if (displayMode == 2 && selectedMap != null) {
                if (Main.isXLargeScreen()) {
                    String title = (String) StorageUtils.getMapValue(selectedMap, "titre");
                    if (title != null) {
                        // Double quotes are doubled so the title can sit inside the double-quoted
                        // literal below; for example, a"b becomes "a""b".
                        String escaped = title.replaceAll("\"", "\"\"");
                        String[] columns = {"couvertureURL", "titre", "tome", "serieTitre", "auteur", "illust",
                                "coloriste", "editeur", "releaseDate", "isbn", "collection", "pages", "format",
                                "integrale", "possede", "type", "pretA", "extrait", "souhaite", "idAvecomics",
                                "idIzneo", "idBdbuzz", "idAlbum", "resume", "id", "idSerie"};
                        String[][] selection = {{"serieTitre", "\"" + escaped + "\""}};
                        albumCursor = BuzzDatabase.queryTableOrdered("Album", filter.appendFilters(selection), "tome ASC", columns);
                        CollectionAdapter adapt = new CollectionAdapter(albumCursor, this, 0, this, orientation);
                        detailList.setAdapter(adapt);
                    }
                } else {
                    openSeriePage(seriesTitle, 1);
                }
            } else if (displayMode == 3 && selectedMap != null) {
                if (Main.isXLargeScreen()) {
                    String id = (String) selectedMap.get("id");
                    if (id != null) {
                        String[] columns = {"DISTINCT couvertureURL", "titre", "tome", "serieTitre", "auteur",
                                "illust", "coloriste", "editeur", "releaseDate", "isbn", "collection", "pages",
                                "format", "integrale", "possede", "type", "pretA", "extrait", "souhaite",
                                "idAvecomics", "idIzneo", "idBdbuzz", "Album.idAlbum", "resume", "Album.id",
                                "Album.idSerie"};
                        Cursor c = BuzzDatabase.queryTableOrdered("Auteur, Album, AuteurBAlbum",
                                new String[][]{{"Auteur.idAuteur", quoteLiteral(id)},
                                        {"AuteurBAlbum.idAlbum", "Album.idAlbum"},
                                        {"AuteurBAlbum.idAuteur", "Auteur.idAuteur"}},
                                "tome ASC", columns);
                        CollectionAdapter adapt = new CollectionAdapter(c, this, 0, this, orientation);
                        detailList.setAdapter(adapt);
                    }
                } else {
                    openAuthorPage(authorId, authorName);
                }
            }
        } else if (viewFlipper.getDisplayedChild() == 2) {
            // Leaving child 2 jumps to child 0 with no animation and restarts the news refresh.
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.setDisplayedChild(0);
            NewsLoader.getInstance().startRefresh();
        }
        if (viewFlipper.getDisplayedChild() == 0) {
            webView.setVisibility(View.GONE);
            // && binds tighter than ||, so the ad is shown on extra-extra-large screens, or on
            // extra-large screens in portrait (orientation 1 is
            // Configuration.ORIENTATION_PORTRAIT).
            if (Main.isXXLargeScreen() || Main.isXLargeScreen() && orientation == 1) {
                setPubVisible(true);
            }
            // The tab's view id picks the list loader; the downloads tab hides the toggles, while
            // the other list tabs show them.
            switch (selectedTab.getId()) {
                case R.id.collectionPrets:
                    toggleLayout.setVisibility(View.VISIBLE);
                    goLoans();
                    break;
                case R.id.collectionWish:
                    toggleLayout.setVisibility(View.VISIBLE);
                    goWishlist();
                    break;
                case R.id.collectionAlbumDl:
                    toggleLayout.setVisibility(View.INVISIBLE);
                    goDownloads();
                    break;
                case R.id.collectionAlbumNumeriques:
                    toggleLayout.setVisibility(View.VISIBLE);
                    goNumeric();
                    break;
                case R.id.collectionAlbumPapier:
                    toggleLayout.setVisibility(View.VISIBLE);
                    goPaper();
                    break;
                case R.id.collectionAllalbum:
                    toggleLayout.setVisibility(View.VISIBLE);
                    goAll();
                    break;
                case R.id.collectionBdMe:
                    goBdMe();
                    break;
                default:
                    break;
            }
        }
        updateCounts();
    }

    /**
     * Clears the old tab's highlight, makes the view with this id the selected tab and reloads it
     * with reset, which closes any open detail.
     */
    private void selectTabById(int id) {
        selectedTab.setBackgroundColor(0);
        selectedTab.setTextColor(-16777216);
        selectedTab = (TextView) findViewById(id);
        updateSelectedTab(Boolean.TRUE);
    }

    /**
     * Fills the count views from AlbumCollection.getAlbumCounts(). Each key read here must hold an
     * Integer, since the small-layout branch unboxes every one for its zero test.
     */
    private void updateCounts() {
        HashMap counts = AlbumCollection.getAlbumCounts();
        // The large layout has a single label, which shows the count of the selected tab.
        if (Main.isXLargeScreen()) {
            switch (selectedTab.getId()) {
                case R.id.collectionPrets:
                    albumCountView.setText(counts.get("pret") + " album(s)");
                    break;
                case R.id.collectionWish:
                    albumCountView.setText(counts.get("wish") + " album(s)");
                    break;
                case R.id.collectionAlbumDl:
                    albumCountView.setText(counts.get("dl") + " album(s)");
                    break;
                case R.id.collectionAlbumNumeriques:
                    albumCountView.setText(counts.get("numerique") + " album(s)");
                    break;
                case R.id.collectionAlbumPapier:
                    albumCountView.setText(counts.get("papier") + " album(s)");
                    break;
                case R.id.collectionAllalbum:
                    albumCountView.setText(counts.get("displayed") + " album(s)");
                    break;
                default:
                    break;
            }
        } else {
            // On the small layout a zero count hides its badge instead of showing "0".
            if ((Integer) counts.get("displayed") == 0) {
                allCountView.setVisibility(View.GONE);
            } else {
                allCountView.setVisibility(View.VISIBLE);
                allCountView.setText("" + counts.get("displayed"));
            }
            if ((Integer) counts.get("papier") == 0) {
                paperCountView.setVisibility(View.GONE);
            } else {
                paperCountView.setVisibility(View.VISIBLE);
                paperCountView.setText("" + counts.get("papier"));
            }
            if ((Integer) counts.get("numerique") == 0) {
                digitalCountView.setVisibility(View.GONE);
            } else {
                digitalCountView.setVisibility(View.VISIBLE);
                digitalCountView.setText("" + counts.get("numerique"));
            }
            if ((Integer) counts.get("pret") == 0) {
                loanCountView.setVisibility(View.GONE);
            } else {
                loanCountView.setVisibility(View.VISIBLE);
                loanCountView.setText("" + counts.get("pret"));
            }
            if ((Integer) counts.get("wish") == 0) {
                wishCountView.setVisibility(View.GONE);
                wishShareButton.setVisibility(View.GONE);
            } else {
                wishCountView.setVisibility(View.VISIBLE);
                // The share button appears only when the wishlist is non-empty and paper
                // management is enabled.
                wishShareButton.setVisibility(AppSettings.enablePaperGestion ? View.VISIBLE : View.GONE);
                wishCountView.setText("" + counts.get("wish"));
            }
            if ((Integer) counts.get("dl") == 0) {
                downloadCountView.setVisibility(View.GONE);
            } else {
                downloadCountView.setVisibility(View.VISIBLE);
                downloadCountView.setText("" + counts.get("dl"));
            }
        }
    }

    /**
     * Selects the news tab directly, bypassing updateSelectedTab. It shows the web view in place
     * of the lists, hides the ad, toggles and share button, and binds the news loader to that web
     * view.
     */
    private void goBdMe() {
        // The null check covers the case where no tab has been selected yet.
        if (selectedTab != null) {
            selectedTab.setBackgroundColor(0);
            selectedTab.setTextColor(-16777216);
        }
        selectedTab = (TextView) findViewById(R.id.collectionBdMe);
        selectedTab.setBackgroundColor(getResources().getColor(R.color.actionDominateColor));
        selectedTab.setTextColor(-1);
        wishShareButton.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        setPubVisible(false);
        toggleLayout.setVisibility(View.INVISIBLE);
        NewsLoader.getInstance().startLoading(this);
        NewsLoader.getInstance().bindWebView(webView);
    }

    /**
     * Shows the preset-2 list after asking RightsRefresher for a refresh. The other go* methods
     * follow the same pattern.
     */
    private void goNumeric() {
        RightsRefresher.getInstance().requestRefresh();
        MettanLogger.logDebug("go numerique");
        filter.selectPreset(2);
        // On the small layout, forceRebuild makes refreshList rebuild even though displayMode did
        // not change; reloadOnBack records whether returning from a web page reloads the list.
        if (!Main.isXLargeScreen()) {
            dataChanged = true;
            reloadOnBack = true;
            toggleLayout.setVisibility(View.VISIBLE);
            flip1Title.setVisibility(View.GONE);
            forceRebuild = true;
        } else {
            wishShareButton.setVisibility(View.GONE);
        }
        refreshList();
    }

    /**
     * Shows the preset-1 list; see goNumeric for the small-layout flags.
     */
    private void goPaper() {
        filter.selectPreset(1);
        if (!Main.isXLargeScreen()) {
            dataChanged = true;
            reloadOnBack = true;
            toggleLayout.setVisibility(View.VISIBLE);
            flip1Title.setVisibility(View.GONE);
            forceRebuild = true;
        } else {
            wishShareButton.setVisibility(View.GONE);
        }
        refreshList();
    }

    /**
     * Shows the preset-0 list; see goNumeric for the small-layout flags.
     */
    private void goAll() {
        filter.selectPreset(0);
        if (!Main.isXLargeScreen()) {
            dataChanged = true;
            reloadOnBack = true;
            toggleLayout.setVisibility(View.VISIBLE);
            flip1Title.setVisibility(View.GONE);
            forceRebuild = true;
        } else {
            wishShareButton.setVisibility(View.GONE);
        }
        refreshList();
    }

    /**
     * Shows the preset-6 list and forces album mode. On the small layout it also sets a fixed
     * title and hides the toggles.
     */
    private void goDownloads() {
        filter.selectPreset(6);
        displayMode = 1;
        if (!Main.isXLargeScreen()) {
            dataChanged = true;
            reloadOnBack = false;
            toggleLayout.setVisibility(View.INVISIBLE);
            flip1Title.setText("T\u00e9l\u00e9charg\u00e9s");
            flip1Title.setVisibility(View.VISIBLE);
            forceRebuild = true;
        } else {
            wishShareButton.setVisibility(View.GONE);
        }
        refreshList();
    }

    /**
     * Shows the preset-4 list with a fixed title and no toggles on the small layout. reloadOnBack
     * is false here, so coming back from a web page does not rebuild it.
     */
    private void goLoans() {
        filter.selectPreset(4);
        if (!Main.isXLargeScreen()) {
            dataChanged = true;
            reloadOnBack = false;
            toggleLayout.setVisibility(View.INVISIBLE);
            flip1Title.setText("Pr\u00eats");
            flip1Title.setVisibility(View.VISIBLE);
            forceRebuild = true;
        } else {
            wishShareButton.setVisibility(View.GONE);
        }
        refreshList();
    }

    /**
     * Shows the preset-5 list. In the large layout the share button appears only with paper
     * management enabled and at least one wished album.
     */
    private void goWishlist() {
        filter.selectPreset(5);
        if (!Main.isXLargeScreen()) {
            dataChanged = true;
            reloadOnBack = true;
            toggleLayout.setVisibility(View.VISIBLE);
            flip1Title.setVisibility(View.GONE);
            forceRebuild = true;
        } else if (AppSettings.enablePaperGestion && (Integer) AlbumCollection.getAlbumCounts().get("wish") > 0) {
            wishShareButton.setVisibility(View.VISIBLE);
        }
        refreshList();
    }

    /**
     * Shows or hides the ad web view and re-anchors the album count label. The label goes just
     * above the ad when the ad is visible, or to the parent's bottom when it is not, always with a
     * ScreenInfo.toPx(10) top margin.
     */
    private void setPubVisible(boolean visible) {
        pubWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.setMargins(0, ScreenInfo.toPx(10), 0, 0);
        if (visible) {
            params.addRule(RelativeLayout.ABOVE, R.id.CollectionWebViewPub);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        albumCountView.setLayoutParams(params);
    }

    /**
     * The subscription block is shown only when AboManager reports series.
     */
    private void updateAboVisibility() {
        if (AboManager.getInstance().hasSeries()) {
            aboLayout.setVisibility(View.VISIBLE);
        } else {
            aboLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints the three mode toggles only when displayMode differs from the last painted mode.
     * Updating lastDisplayMode here is what lets the small-layout refreshList skip rebuilding the
     * same mode.
     */
    private void updateToggleHighlight() {
        int mode = displayMode;
        if (mode != lastDisplayMode) {
            lastDisplayMode = mode;
            if (mode == 1) {
                albumsToggle.setBackgroundResource(R.color.toggleItemSelected);
                seriesToggle.setBackgroundResource(R.color.toggleItemBackground);
                authorsToggle.setBackgroundResource(R.color.toggleItemBackground);
            } else if (mode == 2) {
                albumsToggle.setBackgroundResource(R.color.toggleItemBackground);
                seriesToggle.setBackgroundResource(R.color.toggleItemSelected);
                authorsToggle.setBackgroundResource(R.color.toggleItemBackground);
            } else if (mode == 3) {
                albumsToggle.setBackgroundResource(R.color.toggleItemBackground);
                seriesToggle.setBackgroundResource(R.color.toggleItemBackground);
                authorsToggle.setBackgroundResource(R.color.toggleItemSelected);
            }
        }
    }

    /**
     * Attaches the page labels to spinner 0 (main list) or 1 (series or author page), marks it as
     * set and loads page 0. Other numbers do nothing.
     */
    private void fillSpinner(final int num) {
        if (num == 0) {
            TextSpinnerAdapter adapter = new TextSpinnerAdapter(pageLabels, this);
            pageSpinner.setAdapter(adapter);
            spinner0Set = true;
            loadPagedResults(0, 0);
        } else if (num == 1) {
            TextSpinnerAdapter adapter = new TextSpinnerAdapter(pageLabels, this);
            view2PageSpinner.setAdapter(adapter);
            spinner1Set = true;
            loadPagedResults(0, 1);
        }
    }

    /**
     * Picks the ViewFlipper animations for moving to or from child next. Children 3 and 7 switch
     * with no animation, child 6 slides from the bottom, and the rest slide right to left going
     * forward and left to right going back.
     */
    private void setFlipAnimation(Integer next, boolean goForward){
        switch (next) {
            case 3:
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
                break;
            case 6:
                viewFlipper.setInAnimation(AnimationUtils.slideInBottom());
                viewFlipper.setOutAnimation(AnimationUtils.slideOutBottom());
                break;
            // Entering or leaving the search child also clears the main search bar.
            case 7:
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
                searchBar.setText("");
                break;
            default:
                if (!goForward){
                    viewFlipper.setInAnimation(AnimationUtils.slideInLeft());
                    viewFlipper.setOutAnimation(AnimationUtils.slideOutRight());
                }else{
                    viewFlipper.setInAnimation(AnimationUtils.slideInRight());
                    viewFlipper.setOutAnimation(AnimationUtils.slideOutLeft());
                }
                break;
        }
    }

    /**
     * Counts the rows the current query would return and derives pageCount and pageLabels.
     * pagedCursor 1 counts a series page, 2 counts an author's album links, and 0 counts by
     * displayMode.
     */
    private int computePages(String[] v, int pagedCursor, String[][] filter){
        int size;
        if (pagedCursor == 1){
            Cursor c = BuzzDatabase.queryTableOrdered("Album", filter, "titre ASC", new String[]{"COUNT(titre)"});
            if (c.moveToFirst()){
                size = c.getInt(0);
            }else{
                size = 0;
            }
            c.close();
        }else if (pagedCursor == 2){
            Cursor c = BuzzDatabase.queryTableOrdered("AuteurBAlbum", filter, null, new String[]{"COUNT(idAlbum)"});
            if (c.moveToFirst()){
                size = c.getInt(0);
            }else{
                size = 0;
            }
            MettanLogger.logDebug("size : " + size);
            c.close();
        } else if (displayMode==1){
            Cursor c = BuzzDatabase.queryTableOrdered("Album", filter, null, new String[]{"COUNT(serieTitre)"});
            if (c.moveToFirst()){
                size = c.getInt(0);
            }else{
                size = 0;
            }
            c.close();
        }else if (displayMode==2) {
            String[] cols = new String[]{"COUNT(DISTINCT serieTitre)"};
            Cursor c = BuzzDatabase.queryTableOrdered("Album", this.filter.getActiveFilters(), null, cols);
            if (c.moveToFirst()) {
                size = c.getInt(0);
            } else {
                size = 0;
            }
            c.close();
        } else if (displayMode==3) {
            String[][] each = this.filter.getActiveFilters();
            String rawquery = "WHERE ";
            for (int i=0;i<each.length;i++){
                String[] v2 = each[i];
                if (i>0){
                    rawquery += " AND ";
                }
                rawquery += v2[0]+"="+v2[1];
            }
            String[] columns = new String[]{"COUNT(DISTINCT AuteurBAlbum.idAuteur)"};
            String[][] ar = new String[][]{{"AuteurBAlbum.idAlbum", "Album.idAlbum"}};
            Cursor c = BuzzDatabase.queryTableOrdered("AuteurBAlbum, Album", this.filter.appendFilters(ar), null, columns);
            if (c.moveToFirst()){
                size = c.getInt(0);
            }else{
                size = 0;
            }
            c.close();
        }else{
            size = 0;
        }
        // Worked example: 2350 rows gives ceil(2.35) = 3 pages labelled "1", "2", "3"; 0 rows
        // gives 0 pages, no labels and a hidden spinner.
        pageCount = (int) Math.ceil(((double) size + 0.0) / 1000.0 + 0.0);
        MettanLogger.logDebug("nbPages : "+pageCount);
        pageLabels = new ArrayList();
        for(int i=1;i<=pageCount;i++){
            pageLabels.add("" + i);
        }
        if (pageLabels.size()==0)
            pageSpinner.setVisibility(View.INVISIBLE);
        else
            pageSpinner.setVisibility(View.VISIBLE);
        MettanLogger.logDebug("spinText : "+pageLabels);
        return pagedCursor;
    }

    /**
     * Leaves the large-layout detail. It closes its cursor and removes both possible headers
     * before dropping the adapter, then slides back to child 0.
     */
    private void closeDetail() {
        if (albumCursor != null)
            albumCursor.close();
        albumCursor = null;
        detailList.removeHeaderView(serieHeader);
        detailList.removeHeaderView(serieHeaderEmpty);
        detailList.setAdapter(null);
        viewFlipper.setInAnimation(AnimationUtils.slideInLeft());
        viewFlipper.setOutAnimation(AnimationUtils.slideOutRight());
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Takes ownership of c for the main list. The previous cursor is closed unless it is the same
     * object, so passing the current cursor again is harmless.
     */
    private void swapMainCursor(Cursor c) {
        if (mainCursor != null && mainCursor != c)
            mainCursor.close();
        mainCursor = c;
    }

    /**
     * Wraps value in double quotes and doubles any inner double quote; for example, ab"c becomes
     * "ab""c". A null value throws.
     */
    private static String quoteLiteral(String value) {
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Opens the small-layout page of one author: it hides the list/cover toggles, shows the
     * author's name, counts the album links for the id and loads page 0.
     */
    private void openAuthorPage(String id, String name) {
        view2ToggleLayout.setVisibility(View.GONE);
        view2PageSpinner.setVisibility(View.VISIBLE);
        view2TitleView.setText(name);
        view2TitleView.setVisibility(View.VISIBLE);
        String quotedId = quoteLiteral(id);
        String[][] selection = {{"AuteurBAlbum.idAuteur", quotedId}};
        String where = "Auteur.idAuteur = " + quotedId
                + " AND AuteurBAlbum.idAlbum = Album.idAlbum AND AuteurBAlbum.idAuteur = Auteur.idAuteur";
        // Mode 2 counts AuteurBAlbum rows for this author, which sets pageCount before the spinner
        // is filled.
        computePages(new String[0], 2, selection);
        // searchQuery must be set before fillSpinner(1), because that starts the page load that
        // runPagedQuery completes with it.
        searchQuery = "SELECT DISTINCT couvertureURL, titre, tome, serieTitre, auteur, illust, coloriste, editeur, releaseDate, isbn, collection, pages, format, integrale, possede, type, pretA, extrait, souhaite, idAvecomics, idIzneo, idBdbuzz, album.idAlbum, resume, album.id, album.idSerie FROM Auteur, Album, AuteurBAlbum WHERE "
                + where;
        fillSpinner(1);
    }

    /**
     * Opens the small-layout page of one series in list or cover mode. title must already have its
     * double quotes doubled, as openSerieDetail does, since it goes straight into a double-quoted
     * literal.
     */
    private void openSeriePage(String title, int mode) {
        view2ToggleLayout.setVisibility(View.VISIBLE);
        view2PageSpinner.setVisibility(View.VISIBLE);
        view2TitleView.setVisibility(View.INVISIBLE);
        viewMode = mode;
        String[][] base = {{"serieTitre", "\"" + title + "\""}};
        String[][] selection = filter.appendFilters(base);
        computePages(new String[0], 1, selection);
        searchQuery = "";
        // The pairs are joined as key=value with " and "; for example, {{"a","b"},{"c","d"}} gives
        // "a=b and c=d". A null selection leaves searchQuery empty.
        if (selection != null) {
            String where = selection[0][0] + "=" + selection[0][1];
            for (int i = 1; i != selection.length; i++) {
                where = where + " and " + selection[i][0] + "=" + selection[i][1];
            }
            searchQuery = "SELECT couvertureURL, titre, tome, serieTitre, auteur, illust, coloriste, editeur, releaseDate, isbn, collection, pages, format, integrale, possede, type, pretA, extrait, souhaite, idAvecomics, idIzneo, idBdbuzz, idAlbum, resume, id, idSerie FROM Album WHERE "
                    + where + " ORDER BY tome ASC";
        }
        fillSpinner(1);
    }

    /**
     * Applies the paper-management setting. With it off, the sync button, the all and paper tabs
     * and the loans tab are hidden, and the digital tab is relabelled "Mes albums".
     */
    private void updateTabVisibility() {
        boolean paperDisabled = !AppSettings.enablePaperGestion;
        syncButton.setVisibility(paperDisabled ? View.GONE : View.VISIBLE);
        String myAlbums = "Mes albums";
        // allAlbumView is only found in the large layout, where a default tab is then selected and
        // loaded; the small layout only changes its rows.
        if (allAlbumView != null) {
            allAlbumView.setVisibility(paperDisabled ? View.GONE : View.VISIBLE);
            paperAlbumView.setVisibility(paperDisabled ? View.GONE : View.VISIBLE);
            digitalAlbumView.setText(!paperDisabled ? "Num\u00e9riques" : myAlbums);
            loanAlbumView.setVisibility(!paperDisabled ? View.VISIBLE : View.GONE);
            if (selectedTab != null) {
                selectedTab.setBackgroundColor(0);
                selectedTab.setTextColor(-16777216);
            }
            selectedTab = paperDisabled ? digitalAlbumView : allAlbumView;
            updateSelectedTab(Boolean.TRUE);
        } else if (allAlbumRow != null) {
            allAlbumRow.setVisibility(paperDisabled ? View.GONE : View.VISIBLE);
            papersRow.setVisibility(paperDisabled ? View.GONE : View.VISIBLE);
            albumsTitle.setText(!paperDisabled ? "Num\u00e9riques" : myAlbums);
            loansRow.setVisibility(!paperDisabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pushes the web child (4) with a forward slide and loads the news into the shared web view.
     */
    private void showFollowed() {
        navStack.add(4);
        viewFlipper.setInAnimation(AnimationUtils.slideInRight());
        viewFlipper.setOutAnimation(AnimationUtils.slideOutLeft());
        viewFlipper.setDisplayedChild(4);
        webTitleView.setText("Suivis Recos.");
        NewsLoader.getInstance().startLoading(this);
        NewsLoader.getInstance().bindWebView(webView);
    }

    /**
     * Rebuilds the main list for the current displayMode and filter. The large layout queries and
     * shows the rows directly; the small layout builds listQuery, computes pages and loads page 0.
     */
    private void refreshList() {
        if (Main.isXLargeScreen()) {
            if (displayMode == 1) {
                updateToggleHighlight();
                searchBar.setHint("Rechercher un album...");
                searchBar.setText("");
                MettanLogger.logDebug("je cherche, j'affiche");
                String[] columns = {"couvertureURL", "titre", "tome", "serieTitre", "auteur", "illust",
                        "coloriste", "editeur", "releaseDate", "isbn", "collection", "pages", "format",
                        "integrale", "possede", "type", "pretA", "extrait", "souhaite", "idAvecomics", "idIzneo",
                        "idBdbuzz", "idAlbum", "resume", "id", "idSerie"};
                Cursor c = BuzzDatabase.queryTableOrdered("Album", filter.getActiveFilters(), "serieTitre ASC, tome ASC", columns);
                if (Main.isXLargeScreen()) {
                    CollectionAdapter adapt = new CollectionAdapter(c, this, 0, this, orientation);
                    mainList.setAdapter(adapt);
                    swapMainCursor(c);
                } else {
                    CollectionAdapter2 adapt2 = new CollectionAdapter2(c, this, 0, null);
                    navStack.add(1);
                    viewFlipper.setInAnimation(AnimationUtils.slideInRight());
                    viewFlipper.setOutAnimation(AnimationUtils.slideOutLeft());
                    viewFlipper.setDisplayedChild(1);
                    albumList.setAdapter(adapt2);
                }
            } else if (displayMode == 2) {
                updateToggleHighlight();
                searchBar.setHint("Rechercher une serie...");
                searchBar.setText("");
                String[] columns = {"DISTINCT Serie.titre", "Serie.image as 'couvertureURL'", "Serie.info",
                        "Serie.plancheURL", "Serie.idSerie as id"};
                String[][] selection = {{"Serie.titre", "Album.serieTitre"}};
                Cursor c = BuzzDatabase.queryTableOrdered("Serie, Album", filter.appendFilters(selection), "Serie.titre ASC", columns);
                CollectionAdapter adapt = new CollectionAdapter(c, this, 1, this, orientation);
                mainList.setAdapter(adapt);
                swapMainCursor(c);
            } else if (displayMode == 3) {
                updateToggleHighlight();
                searchBar.setHint("Rechercher un auteur...");
                searchBar.setText("");
                String[] columns = {"DISTINCT Auteur.photoURL", "Auteur.pseudo", "Auteur.prenom", "Auteur.nom",
                        "Auteur.idAuteur"};
                String[][] selection = {{"Auteur.idAuteur", "AuteurBAlbum.idAuteur"},
                        {"Album.idAlbum", "AuteurBAlbum.idAlbum"}};
                Cursor c = BuzzDatabase.queryTableOrdered("Auteur, AuteurBAlbum, Album", filter.appendFilters(selection), "Auteur.nom ASC", columns);
                CollectionAdapter adapt = new CollectionAdapter(c, this, 2, this, orientation);
                mainList.setAdapter(adapt);
                swapMainCursor(c);
            }
        } else {
            MettanLogger.logDebug("setRadioButton");
            // The small layout skips the rebuild when the mode is unchanged, unless a go* method
            // or onCountChanged set forceRebuild.
            if (displayMode != lastDisplayMode || forceRebuild) {
                forceRebuild = false;
                updateToggleHighlight();
                MettanLogger.logDebug("avant construct Spin");
                MettanLogger.logDebug("apres construct Spin");
                String[][] selection;
                if (displayMode == 1) {
                    selection = filter.getActiveFilters();
                    if (selection != null) {
                        // For example, active filters {{"a","b"}} give "SELECT ... WHERE a=b ORDER
                        // BY serieTitre ASC, tome ASC".
                        String where = selection[0][0] + "=" + selection[0][1];
                        for (int i = 1; i != selection.length; i++) {
                            where = where + " and " + selection[i][0] + "=" + selection[i][1];
                        }
                        whereClause = where;
                        listQuery = "SELECT couvertureURL, titre, tome, serieTitre, auteur, illust, coloriste, editeur, releaseDate, isbn, collection, pages, format, integrale, possede, type, pretA, extrait, souhaite, idAvecomics, idIzneo, idBdbuzz, idAlbum, resume, id, idSerie FROM Album WHERE "
                                + where + " ORDER BY serieTitre ASC, tome ASC";
                    } else {
                        whereClause = "";
                        listQuery = null;
                    }
                } else if (displayMode == 2) {
                    // Grouping by Serie.idSerie makes "number" the count of matching albums per
                    // series.
                    String columns = "DISTINCT Serie.titre, Serie.nbAlbum, Serie.idSerie" + ", COUNT(Serie.idSerie) as number";
                    String[][] base = {{"Serie.idSerie", "Album.idSerie"}};
                    selection = filter.appendFilters(base);
                    if (selection != null) {
                        String where = selection[0][0] + "=" + selection[0][1];
                        for (int i = 1; i != selection.length; i++) {
                            where = where + " and " + selection[i][0] + "=" + selection[i][1];
                        }
                        listQuery = "SELECT " + columns + " FROM Serie, Album WHERE " + where
                                + " GROUP BY Serie.idSerie ORDER BY Serie.titre ASC";
                    } else {
                        listQuery = null;
                    }
                } else if (displayMode == 3) {
                    String[][] base = {{"Auteur.idAuteur", "AuteurBAlbum.idAuteur"},
                            {"Album.idAlbum", "AuteurBAlbum.idAlbum"}};
                    selection = filter.appendFilters(base);
                    if (selection != null) {
                        String where = selection[0][0] + "=" + selection[0][1];
                        for (int i = 1; i != selection.length; i++) {
                            where = where + " and " + selection[i][0] + "=" + selection[i][1];
                        }
                        listQuery = "SELECT DISTINCT Auteur.photoURL, Auteur.pseudo, Auteur.prenom, Auteur.nom, Auteur.idAuteur FROM Auteur, AuteurBAlbum, Album WHERE "
                                + where + " ORDER BY Auteur.nom ASC";
                    } else {
                        listQuery = null;
                    }
                } else {
                    selection = null;
                }
                // The page count must be computed before fillSpinner(0), since the spinner labels
                // come from it.
                computePages(null, 0, selection);
                fillSpinner(0);
            }
        }
    }

    /**
     * Switches a small-layout series or author page between list and cover display. Author pages
     * (toggles hidden) always use the list.
     */
    final void refreshViewMode() {
        int visibility = view2ToggleLayout.getVisibility();
        Integer coverView = 3;
        if (visibility == View.GONE) {
            // When the cover child (3) is on top, it is popped and the child below is shown with
            // no animation, before the list adapter is set on albumCursor.
            if ((Integer) navStack.get(navStack.size() - 1) == 3) {
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
                navStack.remove(navStack.size() - 1);
                viewFlipper.setDisplayedChild((Integer) navStack.get(navStack.size() - 1));
            }
            CollectionAdapter2 adapt2 = new CollectionAdapter2(albumCursor, this, 0, this);
            serieList.setAdapter(adapt2);
        } else if (viewMode == 1) {
            if ((Integer) navStack.get(navStack.size() - 1) == 3) {
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
                navStack.remove(navStack.size() - 1);
                viewFlipper.setDisplayedChild((Integer) navStack.get(navStack.size() - 1));
            }
            CollectionAdapter2 adapt2 = new CollectionAdapter2(albumCursor, this, 0, this);
            serieList.setAdapter(adapt2);
        } else if (viewMode == 2) {
            MettanLogger.logDebug("GO COUV DISPLAY");
            // Child 3 is pushed only when not already shown. The pager is rebuilt from the current
            // albumCursor every time.
            if (viewFlipper.getDisplayedChild() != 3) {
                navStack.add(coverView);
                setFlipAnimation(coverView, true);
                viewFlipper.setDisplayedChild(3);
            }
            coverPager = new CoverPagerController(this);
            coverPager.loadFromCursor(albumCursor);
        }
    }

    /**
     * Opens an author page from a list row map. The map must hold "displayName" and a non-null
     * "id", whose toString() becomes authorId.
     */
    public void openAuthorDetail(HashMap map) {
        navStack.add(2);
        selectedMap = map;
        setFlipAnimation((Integer) navStack.get(navStack.size() - 1), true);
        viewFlipper.setDisplayedChild(2);
        authorName = (String) map.get("displayName");
        authorId = map.get("id").toString();
        openAuthorPage(authorId, authorName);
    }

    /**
     * Opens a series page from a list row map whose "titreserie" must be non-null.
     */
    public void openSerieDetail(HashMap map) {
        navStack.add(2);
        selectedMap = map;
        setFlipAnimation((Integer) navStack.get(navStack.size() - 1), true);
        viewFlipper.setDisplayedChild(2);
        seriesTitle = map.get("titreserie").toString();
        // The stored title is escaped once here, so openSeriePage and onCountChanged can reuse it
        // inside double-quoted literals.
        seriesTitle = seriesTitle.replaceAll("\"", "\"\"");
        MettanLogger.logDebug(seriesTitle);
        openSeriePage(seriesTitle, 1);
    }

    /**
     * Large layout: shows an author's albums in the detail child under the empty header, with the
     * series search button hidden.
     */
    public void openAuthorAlbums(HashMap map) {
        selectedMap = map;
        viewFlipper.setInAnimation(AnimationUtils.slideInRight());
        viewFlipper.setOutAnimation(AnimationUtils.slideOutLeft());
        viewFlipper.setDisplayedChild(1);
        String title = (String) map.get("displayName");
        String id = (String) map.get("id");
        String[] columns = {"DISTINCT couvertureURL", "titre", "tome", "serieTitre", "auteur", "illust", "coloriste",
                "editeur", "releaseDate", "isbn", "collection", "pages", "format", "integrale", "possede", "type",
                "pretA", "extrait", "souhaite", "idAvecomics", "idIzneo", "idBdbuzz", "Album.idAlbum", "resume",
                "Album.id", "Album.idSerie"};
        Cursor c = BuzzDatabase.queryTableOrdered("Auteur, Album, AuteurBAlbum",
                new String[][]{{"Auteur.idAuteur", quoteLiteral(id)},
                        {"AuteurBAlbum.idAlbum", "Album.idAlbum"}, {"AuteurBAlbum.idAuteur", "Auteur.idAuteur"}},
                "tome ASC", columns);
        headerTitle.setText(title);
        searchButton.setVisibility(View.GONE);
        CollectionAdapter adapt = new CollectionAdapter(c, this, 0, this, orientation);
        // The header has to be added before setAdapter; closeDetail removes it again.
        detailList.addHeaderView(serieHeaderEmpty);
        detailList.setAdapter(adapt);
    }

    /**
     * Large layout: opens a series detail with its header (title, info text and plate image) and
     * its albums ordered by tome. Nothing happens when the map has no "titre".
     */
    public void showSerieHeader(HashMap map) {
        String title = (String) StorageUtils.getMapValue(map, "titre");
        if (title != null) {
            String escaped = title.replaceAll("\"", "\"\"");
            selectedMap = map;
            detailList.addHeaderView(serieHeader);
            viewFlipper.setInAnimation(AnimationUtils.slideInRight());
            viewFlipper.setOutAnimation(AnimationUtils.slideOutLeft());
            viewFlipper.setDisplayedChild(1);
            String[] columns = {"couvertureURL", "titre", "tome", "serieTitre", "auteur", "illust", "coloriste",
                    "editeur", "releaseDate", "isbn", "collection", "pages", "format", "integrale", "possede", "type",
                    "pretA", "extrait", "souhaite", "idAvecomics", "idIzneo", "idBdbuzz", "idAlbum", "resume", "id",
                    "idSerie"};
            String[][] selection = {{"serieTitre", "\"" + escaped + "\""}};
            albumCursor = BuzzDatabase.queryTableOrdered("Album", filter.appendFilters(selection), "tome ASC", columns);
            CollectionAdapter adapt = new CollectionAdapter(albumCursor, this, 0, this, orientation);
            // Kept for the header search button, which passes it to openResults.
            selectedId = (String) StorageUtils.getMapValue(map, "id");
            headerTitle.setText(Album.normalizeArticle(title));
            headerText.setText((String) StorageUtils.getMapValue(map, "info"));
            searchButton.setVisibility(View.VISIBLE);
            String plancheUrl = (String) StorageUtils.getMapValue(map, "plancheURL");
            coverImage.setTag(plancheUrl);
            Main.appState.loadCover(plancheUrl, this, coverImage, 200, 170, 1);
            detailList.setAdapter(adapt);
        }
    }

    /**
     * webTitleView exists only in the small layout, so the small layout opens the news child
     * (unless it is already on 4) and the large layout selects the news tab.
     */
    public void showFollowedOrBdMe() {
        if (webTitleView != null) {
            if (viewFlipper.getDisplayedChild() != 4) {
                showFollowed();
            }
        } else {
            goBdMe();
        }
    }

    /**
     * Used to reload the screen from outside. The large layout rebuilds the list, while the small
     * layout goes through onCountChanged, which picks what to rebuild from navStack.
     */
    public void refreshContent() {
        if (Main.isXLargeScreen()){
            refreshList();
        }else{
            onCountChanged(2);
        }
    }

    public void refreshTabs() {
        updateTabVisibility();
    }

    @Override
    public void onAlbumsSelected(ArrayList provider){
        // Only the first album of a non-empty, error-free result is opened.
        if (SearchApi.checkErrors(provider, this) && provider != null && provider.size()>0){
            HashMap map = (HashMap) provider.get(0);
            Album album = new Album(this);
            album.loadFromMap(map);
            Main.instance.openAlbum(album, "Collection");
        }
    }

    /**
     * Event 1000 is only received between onResume and onPause, where this listener is registered
     * and removed.
     */
    @Override
    public void onEvent(int id, Object data) {
        if (id == 1000) {
            updateAboVisibility();
        }
    }

    /**
     * Refreshes counts after the collection changed; type is not read. Except on the news tab, the
     * large layout re-runs updateSelectedTab without reset, so an open detail stays and is
     * re-queried. Otherwise the view on top of navStack is rebuilt.
     */
    @Override
    public void onCountChanged(int type) {
        MettanLogger.logDebug("displayed changed");
        updateCounts();
        if (Main.isXLargeScreen() && selectedTab.getId() != R.id.collectionBdMe){
            updateSelectedTab(Boolean.FALSE);
        }else{
            if ((Integer) navStack.get(navStack.size() - 1) == 1){
                forceRebuild = true;
                refreshList();
            } else if ((Integer) navStack.get(navStack.size() - 1) == 2 || (Integer) navStack.get(navStack.size() - 1) == 3){
                forceRebuild = true;
                refreshList();
                if (displayMode==2){
                    openSeriePage(seriesTitle, viewMode);
                }else if (displayMode==3){
                    openAuthorPage(authorId, authorName);
                }
            } else if ((Integer) navStack.get(navStack.size() - 1) == 4){
                if ((Integer) navStack.get(navStack.size() - 2) == 1) {
                    if (reloadOnBack) {
                        forceRebuild = true;
                        refreshList();
                    }
                }else if ((Integer) navStack.get(navStack.size() - 2) == 2 || (Integer) navStack.get(navStack.size() - 2) == 3){
                    refreshList();
                    if (displayMode==2){
                        openSeriePage(seriesTitle, 1);
                    }else if (displayMode==3){
                        openAuthorPage(authorId, authorName);
                    }
                }
            }else if ((Integer) navStack.get(navStack.size() - 1) == 1){
                if ((Integer) navStack.get(navStack.size() - 2) == 1) {
                    refreshList();
                }else if ((Integer) navStack.get(navStack.size() - 2) == 2 || (Integer) navStack.get(navStack.size() - 1) == 3){
                    refreshList();
                    if (displayMode==2){
                        openSeriePage(seriesTitle, 1);
                    }else if (displayMode==3){
                        openAuthorPage(authorId, authorName);
                    }
                }
            }else if ((Integer) navStack.get(navStack.size() - 1) == 7){
                search(lastSearch);
            }
        }
    }

    /**
     * Routes every click on this screen by view id. Small-layout rows call the go* methods
     * directly, while large-layout tabs arrive through onTouch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.CollecAlbumsDL:
                goDownloads();
                break;
            case R.id.CollecAlbumsNumeriques:
                // goNumeric handles wishShareButton for tablet
                goNumeric();
                break;
            case R.id.CollecAllAlbum:
                goAll();
                break;
            case R.id.CollecBdMe:
                showFollowed();
                break;
            case R.id.CollecButGo:
                search(searchBar.getText().toString());
                break;
            case R.id.CollecListButGo:
                search(listSearchBar.getText().toString());
                break;
            case R.id.CollecListButRetour:
            case R.id.collectionView1Back:
            case R.id.collectionView2Back:
            case R.id.collectionView3Back:
            case R.id.collectionWV_Back:
                onBackPressed();
                break;
            case R.id.CollecPrets:
                goLoans();
                break;
            case R.id.CollectAlbumsPapiers:
                goPaper();
                break;
            case R.id.CollectWishLists:
                goWishlist();
                break;
            case R.id.collectionAbonnement:
                startActivity(new Intent(this, AboActivity.class));
                break;
            case R.id.collectionSynchro:
                // Sync starts only when AppSettings.checkLoggedIn passes and BdMeHelper reports a
                // login or a subscription.
                if (AppSettings.checkLoggedIn(this)) {
                    if (BdMeHelper.getInstance().isLoggedIn() || BdMeHelper.getInstance().isSubscribed()) {
                        new SyncManager(this, this).startSync();
                    }
                }
                break;
            case R.id.collectionView1ReturnBut:
                closeDetail();
                break;
            case R.id.collectionView1SearchBut:
                // On the digital tab, Main switches to tab 2 before the results for selectedId are
                // opened.
                if (selectedTab!=null&&selectedTab.getId()==R.id.collectionAlbumNumeriques){
                    Main.selectTab(2);
                }
                Main.instance.openResults(selectedId, false);
                break;
            case R.id.downloadManagerBut:
                // The static visible flag keeps a second download dialog from opening. The small
                // layout uses the two-argument constructor.
                if (!DownloadManagerDialog.visible){
                    if (Main.isXLargeScreen()){
                        new DownloadManagerDialog(this).show();
                    }else{
                        new DownloadManagerDialog(this,true).show();
                    }
                }
                break;
            // Mode toggles change displayMode before refreshList, which on the small layout
            // rebuilds because the mode now differs from lastDisplayMode.
            case R.id.toggleAlbums:
                displayMode = 1;
                refreshList();
                break;
            case R.id.toggleAuteurs:
                displayMode = 3;
                refreshList();
                break;
            // View toggles act only on an actual change, so tapping the active mode does not
            // rebuild the pager.
            case R.id.toggleCouverture:
                if (viewMode!=2){
                    viewMode = 2;
                    refreshViewMode();
                }
                break;
            case R.id.toggleCouverture2:
                if (viewMode!=2){
                    viewMode = 2;
                    refreshViewMode();
                }
                break;
            case R.id.toggleListe:
                if (viewMode!=1){
                    viewMode = 1;
                    refreshViewMode();
                }
                break;
            case R.id.toggleListe2:
                if (viewMode!=1){
                    viewMode = 1;
                    refreshViewMode();
                }
                break;
            case R.id.toggleSeries:
                displayMode = 2;
                refreshList();
                break;
            // Builds a choice dialog with item ids 2, 4 and 3; this activity, as MultiChoiceHost,
            // is passed to the dialog.
            case R.id.wishShareBut: {
                MultiChoiceDialog d = new MultiChoiceDialog(this, this);
                d.addItem(2, R.drawable.bdbuzz4simplebutton, "Partager par mail");
                d.addItem(4, R.drawable.bdbuzz4simplebutton, "Partager sur Facebook");
                d.addItem(3, R.drawable.bdbuzz4simplebutton, "Voir une wishlist");
                d.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStatusMessage(String msg) {

    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void openPage(String file) {

    }

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public void reload() {
        // reapplique le mode (papier ou non) aux onglets et l'offre abonnement
        refreshTabs();
        updateAboVisibility();
    }

    public void freeMemory() {
        // libere les couvertures du pager s'il n'est pas affiche
        if (coverPager != null && viewFlipper != null && viewFlipper.getDisplayedChild() != 3) {
            // Clearing the field makes refreshViewMode build a fresh pager the next time covers
            // are shown.
            coverPager.release();
            coverPager = null;
        }
    }

    @Override
    public void navigateTo(String path) {

    }

    @Override
    public void onError(int id) {

    }

    @Override
    public void onPasswordChecked(String password) {

    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    /**
     * Fetches one album by id on a QueryThread while a progress dialog is shown. The dialog is
     * handed to CollectionHandler along with this activity.
     */
    @Override
    public void onMessage(String album) {
        ProgressDialog pd = ProgressDialog.show(this,"Recuperation des informations de l'album, veuillez patienter...");
        HashMap filter = new HashMap();
        filter.put("IdAlbum", album);
        QueryThread t = new QueryThread(new CollectionHandler(this, pd, this), filter, 1);
        t.start();
    }

    @Override
    public VitrineCallback findVitrine(String id) {
        return null;
    }

    /**
     * The tab host reports configuration changes here; only a real orientation change is acted on.
     */
    @Override
    public void onTabConfigurationChanged(Configuration c) {
        int nouv = c.orientation;
        if (nouv!=orientation)
            onOrientationChanged(nouv);
    }

    /**
     * Adapts the screen to a new orientation. In the large layout the field is updated before
     * refreshList and the detail adapter, which take orientation as an argument, and both header
     * backgrounds switch between portrait and landscape art.
     */
    private synchronized void onOrientationChanged(int orientation2) {
        if (Main.isXLargeScreen()){
            orientation = orientation2;
            refreshList();
            if (viewFlipper.getDisplayedChild()==1){
                detailList.setAdapter(null);
                CollectionAdapter adapt = new CollectionAdapter(albumCursor, this, 0,  this, orientation);
                detailList.setAdapter(adapt);
            }
            if (orientation==Configuration.ORIENTATION_PORTRAIT){
                headerSerieEmptyLayout.setBackgroundResource(R.drawable.back_wood_port_serie);
                headerSerieLayout.setBackgroundResource(R.drawable.back_wood_port_serie);
            }else{
                headerSerieEmptyLayout.setBackgroundResource(R.drawable.back_wood_serie);
                headerSerieLayout.setBackgroundResource(R.drawable.back_wood_serie);
            }
        }
        // Only on extra-large but not extra-extra-large screens, the ad is hidden in landscape or
        // on the news tab and shown otherwise.
        if (Main.isXLargeScreen() && !Main.isXXLargeScreen() && pubWebView != null){
            boolean visible = true;
            if (orientation2 == Configuration.ORIENTATION_LANDSCAPE || selectedTab != null && selectedTab.getId() == R.id.collectionBdMe) {
                visible = false;
            }
            setPubVisible(visible);
        }
    }

    /**
     * Steps back through navStack, or asks for confirmation to quit when no step is possible.
     */
    @Override
    public void onBackPressed() {
        // Navigation happens only when sizeFlag is not SCREENLAYOUT_SIZE_LARGE and the stack holds
        // more than the root entry; otherwise the quit dialog is shown.
        if (MettanTabActivity.sizeFlag != Configuration.SCREENLAYOUT_SIZE_LARGE && navStack.size()>1){
            if ((Integer) navStack.get(navStack.size() - 1) == 2
                    || (Integer) navStack.get(navStack.size() - 1) == 3){
                // Leaving a series or author page or its cover view releases the pager (cover view
                // only), detaches the list and closes the page cursor.
                if((Integer) navStack.get(navStack.size() - 1) == 3){
                    coverPager.release();
                }
                serieList.setAdapter(null);
                if (albumCursor!=null)
                    albumCursor.close();
                albumCursor = null;
            }else if ((Integer) navStack.get(navStack.size() - 1) == 4){
                NewsLoader.getInstance().startRefresh();
            }
            // The animation is chosen from the child being left, with the backward direction.
            setFlipAnimation((Integer) navStack.get(navStack.size() - 1), false);
            if ((Integer) navStack.get(navStack.size() - 1) == 1)
                displayMode = 1;
            // Popping the cover child (3) also pops the page beneath it, so back from covers
            // returns to the list that opened the page; for example, [0,1,2,3] becomes [0,1] and
            // child 1 is shown.
            if ((Integer) navStack.get(navStack.size() - 1) == 3)
                navStack.remove(navStack.size()-1);
            navStack.remove(navStack.size()-1);
            viewFlipper.setDisplayedChild((Integer) navStack.get(navStack.size() - 1));
        }else{
            // ExitConfirmListener2 receives the dialog's confirmation.
            ErrorDialog d = new ErrorDialog(this, "Voulez vous quitter bdBuzz?", "", new ExitConfirmListener2(this));
            d.setTitle("bdBuzz : ");
            d.show();
        }
    }

    /**
     * Hands the URL to any app that can view it.
     */
    @Override
    public void onOpenUrl(String url) {
        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onShowPage(String url) {
        url = url.replaceFirst("webview", "http");
        WebDialog dialog = new WebDialog(this, url);
        dialog.show();
    }

    /**
     * Inflates the screen and wires whichever layout is present. The large layout uses touchable
     * tab texts and a detail list with headers; the small layout uses clickable rows, page
     * spinners and back buttons. The setup ends with the first tab load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collecview);
        orientation = getResources().getConfiguration().orientation;
        // Registers this activity on Main so other screens can reach it.
        Main.collectionTab = this;
        // Only the large layout has the ad web view and registers as a Main listener for
        // configuration changes.
        if (Main.isXLargeScreen()){
            Main.instance.addListener(this);
            pubWebView = (WebView) findViewById(R.id.CollectionWebViewPub);
            pubWebView.getSettings().setJavaScriptEnabled(true);
            pubWebView.getSettings().setDomStorageEnabled(true);
            pubWebView.getSettings().setAppCachePath(this.getDir("BdBuzz", Context.MODE_PRIVATE).getAbsolutePath()+"/cache");
            pubWebView.getSettings().setAllowFileAccess(true);
            pubWebView.getSettings().setAppCacheEnabled(true);
            pubWebView.getSettings().setUserAgentString(AppSettings.userAgent);
            pubWebView.setVerticalScrollBarEnabled(false);
            pubWebView.setHorizontalScrollBarEnabled(false);
            pubWebView.loadUrl(ApiUrls.getApiUrl("/annonce/pubCollection_iPad.php"));
            pubWebView.setWebViewClient(new UrlOverrideWebViewClient(this));
        }else{
            this.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        // The stack starts with the root child 0, which onBackPressed never pops because it needs
        // more than one entry.
        navStack = new ArrayList();
        navStack.add(0);
        filter = new SearchFilter();
        viewFlipper=(ViewFlipper)findViewById(R.id.collectionViewFlipList);
        syncButton = (Button) findViewById(R.id.collectionSynchro);
        syncButton.setOnClickListener(this);
        ActionButtonStyler.getInstance().attachPressFeedback(syncButton);
        albumsToggle = (Button) findViewById(R.id.toggleAlbums);
        seriesToggle = (Button) findViewById(R.id.toggleSeries);
        authorsToggle = (Button) findViewById(R.id.toggleAuteurs);
        ActionButtonStyler.getInstance().styleButton(albumsToggle);
        ActionButtonStyler.getInstance().styleButton(seriesToggle);
        ActionButtonStyler.getInstance().styleButton(authorsToggle);
        searchBar= (EditText) findViewById(R.id.CollecSearchBarr);
        searchBar.setOnEditorActionListener(this);
        albumsToggle.setOnClickListener(this);
        seriesToggle.setOnClickListener(this);
        authorsToggle.setOnClickListener(this);
        toggleLayout = (LinearLayout) findViewById(R.id.toggleLayout);
        wishShareButton = (Button) findViewById(R.id.wishShareBut);
        wishShareButton.setOnClickListener(this);
        ActionButtonStyler.getInstance().attachPressFeedback(wishShareButton);
        webView = (WebView)findViewById(R.id.collectionWV_wv);
        BdBuzzWebViewClient wvClient = new BdBuzzWebViewClient(this, this);
        wvClient.setBackLabel("Collection");
        wvClient.configureSettings(webView);
        // JSInterface is exposed to the page's scripts as "bdbuzzApp".
        webView.addJavascriptInterface(new JSInterface(this), "bdbuzzApp");
        webView.setWebViewClient(wvClient);
        webView.setWebChromeClient(new WebChromeClient());

        Button aboButton = (Button) findViewById(R.id.collectionAbonnement);
        aboButton.setOnClickListener(this);
        aboButton.setTypeface(ActionButtonStyler.getInstance().defaultFont);
        aboButton.setTextSize(18);
        aboLayout = (RelativeLayout) findViewById(R.id.collectionAboLayout);
        aboLayout.setVisibility(View.GONE);

        MettanLogger.logErrorWithTag("","Main screen type = "+ MettanTabActivity.sizeFlag);
        if (Main.isXLargeScreen()){
            albumCountView = (TextView) findViewById(R.id.collectionNbAlbums);
            ActionButtonStyler bs = ActionButtonStyler.getInstance();
            allAlbumView = (TextView) findViewById(R.id.collectionAllalbum);
            allAlbumView.setTypeface(bs.defaultFont);
            // Tab texts use touch listeners; onTouch selects the tab on ACTION_DOWN.
            allAlbumView.setOnTouchListener(this);
            paperAlbumView = (TextView) findViewById(R.id.collectionAlbumPapier);
            paperAlbumView.setTypeface(bs.defaultFont);
            paperAlbumView.setOnTouchListener(this);
            digitalAlbumView = (TextView) findViewById(R.id.collectionAlbumNumeriques);
            digitalAlbumView.setTypeface(bs.defaultFont);
            digitalAlbumView.setOnTouchListener(this);
            loanAlbumView = (TextView) findViewById(R.id.collectionPrets);
            loanAlbumView.setTypeface(bs.defaultFont);
            loanAlbumView.setOnTouchListener(this);
            TextView wishView = (TextView) findViewById(R.id.collectionWish);
            wishView.setTypeface(bs.defaultFont);
            wishView.setOnTouchListener(this);
            TextView dlView = (TextView) findViewById(R.id.collectionAlbumDl);
            dlView.setTypeface(bs.defaultFont);
            dlView.setOnTouchListener(this);
            TextView bdMeView = (TextView) findViewById(R.id.collectionBdMe);
            // This layout may lack the news tab, hence the null check.
            if (bdMeView != null) {
                bdMeView.setTypeface(bs.defaultFont);
                bdMeView.setOnTouchListener(this);
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            serieHeader = inflater.inflate(R.layout.collection_view_list_serie_header, null);
            ScrollView sc = (ScrollView) serieHeader.findViewById(R.id.collectionViewListSerieHeader_SC);
            serieHeaderEmpty = inflater.inflate(R.layout.collection_view_list_serie_header_empty,null);
            detailList = (ListView) findViewById(R.id.collectionView1List);
            mainList = (ListView) findViewById(R.id.collectionView0List);
            returnButton = (Button) findViewById(R.id.collectionView1ReturnBut);
            bs.attachPressFeedback(returnButton);
            searchButton = (Button) findViewById(R.id.collectionView1SearchBut);
            bs.attachPressFeedback(searchButton);
            headerTitle = (TextView) findViewById(R.id.collectionView1Title);
            headerTitle.setTypeface(bs.defaultFont);
            headerTitle.setTextSize(27);
            headerText = (TextView) serieHeader.findViewById(R.id.collectionView1ListHeaderText);
            coverImage = (ImageView) serieHeader.findViewById(R.id.collectionView1ListHeaderIV);
            returnButton.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            headerSerieEmptyLayout = (LinearLayout) serieHeaderEmpty.findViewById(R.id.collecHeaderSerieEmpty);
            headerSerieLayout = (LinearLayout) serieHeader.findViewById(R.id.collecHeaderSerie);
            selectedTab = (TextView) findViewById(R.id.collectionAllalbum);
            // displayMode is still 0 here, so the goAll this triggers matches no branch in
            // refreshList and loads no list; the first list is loaded by updateTabVisibility at
            // the end of onCreate.
            updateSelectedTab(Boolean.TRUE);
            if (!Main.isXXLargeScreen() && pubWebView != null) {
                setPubVisible(orientation != Configuration.ORIENTATION_LANDSCAPE);
            }
        }else{
            ActionButtonStyler bs = ActionButtonStyler.getInstance();
            ((TextView)findViewById(R.id.collectionTitle)).setTypeface(bs.boldFont);
            webTitleView = (TextView)findViewById(R.id.collectionWV_title);
            webTitleView.setTypeface(bs.boldFont);
            flip1Title = (TextView)findViewById(R.id.collectionFLip1_title);
            flip1Title.setTypeface(bs.boldFont);
            ((TextView)findViewById(R.id.collecTxt1)).setTypeface(bs.defaultFont);
            ((TextView)findViewById(R.id.collecTxt2)).setTypeface(bs.defaultFont);
            albumsTitle = (TextView)findViewById(R.id.collecTxt3);
            albumsTitle.setTypeface(bs.defaultFont);
            ((TextView)findViewById(R.id.collecTxt4)).setTypeface(bs.defaultFont);
            ((TextView)findViewById(R.id.collecTxt5)).setTypeface(bs.defaultFont);
            ((TextView)findViewById(R.id.collecTxt6)).setTypeface(bs.defaultFont);
            ((TextView)findViewById(R.id.collecTxt7)).setTypeface(bs.defaultFont);
            allCountView = (TextView) findViewById(R.id.allAlbumNB);
            paperCountView = (TextView) findViewById(R.id.albumPapierNB);
            digitalCountView = (TextView) findViewById(R.id.albumNumNB);
            loanCountView = (TextView) findViewById(R.id.pretNB);
            downloadCountView = (TextView) findViewById(R.id.albumDLNB);
            wishCountView = (TextView) findViewById(R.id.wishNB);
            listToggle = (Button)findViewById(R.id.toggleListe);
            coverToggle = (Button)findViewById(R.id.toggleCouverture);
            listToggle2 = (Button)findViewById(R.id.toggleListe2);
            coverToggle2 = (Button)findViewById(R.id.toggleCouverture2);

            view2ToggleLayout = (LinearLayout)findViewById(R.id.view2togglelayout);
            view2TitleView = (TextView)findViewById(R.id.view2TitreAuThor);
            listSearchBar = (EditText) findViewById(R.id.CollecListSearchBarr);
            listSearchBar.setOnEditorActionListener(this);
            searchResultList = (ListView)findViewById(R.id.CollecSearchResultList);

            pageSpinner = (Spinner) findViewById(R.id.spinPage);
            view2PageSpinner =(Spinner)findViewById(R.id.View2spinPage);
            // Each spinner gets its own selection listener, which tells the main list pages from
            // the series or author pages.
            view2PageSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
            pageSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this));
            listToggle.setOnClickListener(this);
            coverToggle.setOnClickListener(this);
            listToggle2.setOnClickListener(this);
            coverToggle2.setOnClickListener(this);
            Button newBut = (Button)findViewById(R.id.CollecButGo);
            newBut.setOnClickListener(this);
            newBut.setTypeface(bs.defaultFont);
            newBut.setTextSize(18);
            newBut = (Button)findViewById(R.id.CollecListButGo);
            newBut.setOnClickListener(this);
            newBut.setTypeface(bs.defaultFont);
            newBut.setTextSize(18);
            newBut = (Button)findViewById(R.id.collectionView1Back);
            newBut.setOnClickListener(this);
            bs.attachPressFeedback(newBut);
            newBut = (Button)findViewById(R.id.collectionView2Back);
            newBut.setOnClickListener(this);
            bs.attachPressFeedback(newBut);
            newBut = (Button)findViewById(R.id.collectionView3Back);
            newBut.setOnClickListener(this);
            bs.attachPressFeedback(newBut);
            newBut = (Button)findViewById(R.id.CollecListButRetour);
            newBut.setOnClickListener(this);
            bs.attachPressFeedback(newBut);
            newBut = (Button)findViewById(R.id.collectionWV_Back);
            newBut.setOnClickListener(this);
            bs.attachPressFeedback(newBut);


            allAlbumRow = (RelativeLayout) findViewById(R.id.CollecAllAlbum);
            allAlbumRow.setOnClickListener(this);
            papersRow = (RelativeLayout) findViewById(R.id.CollectAlbumsPapiers);
            papersRow.setOnClickListener(this);
            ((RelativeLayout) findViewById(R.id.CollecAlbumsNumeriques)).setOnClickListener(this);
            loansRow = (RelativeLayout) findViewById(R.id.CollecPrets);
            loansRow.setOnClickListener(this);
            ((RelativeLayout) findViewById(R.id.CollectWishLists)).setOnClickListener(this);
            ((RelativeLayout) findViewById(R.id.CollecBdMe)).setOnClickListener(this);
            ((RelativeLayout) findViewById(R.id.CollecAlbumsDL)).setOnClickListener(this);
            // The small layout starts series pages in list display.
            viewMode = 1;

            albumList = (ListView) findViewById(R.id.CollecLister);
            serieList = (ListView) findViewById(R.id.SerieLister);
        }
        // Counts can be filled only now, after the layout-specific count views are found.
        updateCounts();
        // Registers for album-count changes, which arrive in onCountChanged.
        AlbumCollection.addListener(this);
        if (Main.isXLargeScreen()){
            if (orientation==Configuration.ORIENTATION_PORTRAIT){
                headerSerieEmptyLayout.setBackgroundResource(R.drawable.back_wood_port_serie);
                headerSerieLayout.setBackgroundResource(R.drawable.back_wood_port_serie);
            }else{
                headerSerieEmptyLayout.setBackgroundResource(R.drawable.back_wood_serie);
                headerSerieLayout.setBackgroundResource(R.drawable.back_wood_serie);
            }
        }
        // Must be set before updateTabVisibility below, whose tab selection calls refreshList and
        // needs a known mode to build the first list.
        displayMode = 1;
        ((Button)findViewById(R.id.downloadManagerBut)).setOnClickListener(this);
        updateTabVisibility();
    }


    /**
     * Handles rotations delivered directly to the activity; only a changed orientation is acted
     * on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int nouv = newConfig.orientation;
        if (nouv!=orientation)
            onOrientationChanged(nouv);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_librairie, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs a search from whichever search field fired the action, after hiding the keyboard.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        // A null event is an IME action; otherwise only key-down searches, so a key press does not
        // search twice on key-up.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            search(v.getText().toString());
        }
        return true;
    }

    /**
     * Shows the help notice for the menu item; any other item returns false so it is handled
     * elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.MenuLibrairieNotice:
                Dialog diag = new HelpDialog(this, R.string.NoticeCollection);
                diag.setTitle("Notice");
                diag.show();
                break;
            default:
                return false;
        }
        return true;

    }
    /**
     * Stops receiving event 1000 while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        ListenerRegistry.getInstance().removeListener(this, 1000);
        super.onPause();
    }
    /**
     * A large-layout list left without an adapter, as clearState leaves it, is rebuilt by
     * reselecting the current tab.
     */
    @Override
    protected void onRestart() {
        if (mainList!=null){
            if (mainList.getAdapter()==null){
                selectTabById(selectedTab.getId());
            }
        }
        super.onRestart();
    }
    @Override
    protected void onResume() {
        // Catches rotations that happened while the activity was not in the foreground.
        int nouv = this.getResources().getConfiguration().orientation;
        if (nouv!=orientation)
            onOrientationChanged(nouv);

        super.onResume();
        updateAboVisibility();
        // Pairs with the removal in onPause, so the subscription block refreshes only while this
        // screen is resumed.
        ListenerRegistry.getInstance().addListener(this, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Selects a large-layout tab on touch-down. Returning false leaves the event unconsumed for
     * the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            selectTabById(v.getId());
        }
        return false;
    }
}
