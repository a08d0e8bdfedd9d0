/*
 * Drives one series screen: showSerie rebuilds a ParallaxListView with a SerieSheetOverview header
 * and a SerieAdapter grid, then loadAlbums either shows albums already on the Serie or sends a
 * search whose answer arrives in onResponse or onError. The instance is also the ActionMenu
 * callback and a ListenerRegistry listener for events 8000 and 9000, which refresh grid and header
 * when they name the shown series. Header, adapter and listeners reach back into its package
 * fields and into getScreenWidth, which showSerie and onOrientationChanged set before the adapter
 * counts rows. onPause removes the registry listeners the constructor added.
 */
package com.EvriTia.BdBuzz.serieSheet;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.abonnement.AboActivity;
import com.EvriTia.BdBuzz.abonnement.SubscriptionStateManager;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.download.ActionMenu;
import com.EvriTia.BdBuzz.download.DialogCallback;
import com.EvriTia.BdBuzz.download.DownloadQueue;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.web.BuzzActions;
import com.EvriTia.BdBuzz.web.SearchCallback;
import com.EvriTia.BdBuzz.web.SearchManager;
import com.ralvoro.nirhart.parallaxScroll.view.ParallaxListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SerieSheet implements SearchCallback, DialogCallback, OnEventListener {
    Context context;
    SerieAdapter adapter;
    Serie serie;
    /**
     * Blocks a second search while one is pending; set in loadAlbums, cleared in onResponse and
     * clearView.
     */
    private boolean loadingInProgress;
    /**
     * Non-null while the action popup is in rootLayout; onAction and onPanelClosed remove it and
     * reset this so showMenu can build a new one.
     */
    private ActionMenu menu;
    /**
     * Pixel width the adapter divides by its cell width.
     */
    private int screenWidth;
    /**
     * Active button, null while the shown series may not have it; sheetActionButton keeps the
     * button passed to the constructor so a later showSerie can bring it back.
     */
    private Button actionButton;
    private Button sheetActionButton;
    public RelativeLayout rootLayout;
    private ParallaxListView listView;
    /**
     * -1 unless given; 3 selects subscription-state loading and the abo search parameter.
     */
    private int sourceType = -1;
    SerieSheetOverview header;
    /**
     * Receives album opens, cart adds and the promoted-subscription URL.
     */
    private BuzzActions host;

    /**
     * Leaves both buttons null, so every action-button step is skipped.
     */
    public SerieSheet(Context context, BuzzActions host) {
        this.context = context;
        this.loadingInProgress = false;
        this.host = host;
        initViews();
    }

    public SerieSheet(Context context, BuzzActions host, int sourceType, Button actionButton) {
        this.context = context;
        this.actionButton = actionButton;
        this.sheetActionButton = actionButton;
        this.loadingInProgress = false;
        this.host = host;
        this.sourceType = sourceType;
        initViews();
    }

    /**
     * Registers this instance for events 8000 and 9000; onPause removes both.
     */
    private void initViews() {
        this.rootLayout = (RelativeLayout) View.inflate(this.context, R.layout.serie_sheet, null);
        this.listView = (ParallaxListView) this.rootLayout.findViewById(R.id.serieSheetParallaxListView);
        this.header = new SerieSheetOverview(this.context, this.sourceType, this);
        ListenerRegistry.getInstance().addListener(this, 8000);
        ListenerRegistry.getInstance().addListener(this, 9000);
    }

    @Override
    public void onResponse(Object response) {
        // The response is a list of maps, one per album; only when checkErrors returns true are
        // they turned into Albums.
        ArrayList<HashMap> results = (ArrayList) response;
        if (SearchApi.checkErrors(results, this.context)) {
            ArrayList<Album> albums = new ArrayList();
            for (int i = 0; i < results.size(); i++) {
                Album a = new Album(this.context);
                a.loadFromMap(results.get(i));
                albums.add(a);
            }
            results.clear();
            this.serie.albums = albums;
            this.serie.sortAlbums();
            if (this.actionButton != null) {
                this.actionButton.setVisibility(View.VISIBLE);
            }
            this.adapter.setItems(albums);
            this.adapter.notifyDataSetChanged();
            this.loadingInProgress = false;
            this.header.refresh();
            return;
        }
        this.adapter.showLoadError();
    }

    @Override
    public void onError(String e) {
        this.adapter.showLoadError();
    }

    @Override
    public void onAction(int action) {
        // Action codes match the items showMenu adds: 10 downloads the series, 11 asks to erase
        // its files.
        if (action == 10) {
            DownloadQueue queue = DownloadQueue.getInstance();
            int albumCount = 0;
            if (this.serie.albums != null) {
                for (int i = 0; i < this.serie.albums.size(); i++) {
                    Album album = (Album) this.serie.albums.get(i);
                    // Only albums with a positive volume that are not already downloaded are
                    // queued, and only those enqueue accepts are counted. Example: of 5 albums,
                    // one with volume 0 and one already downloaded leave 3 to queue; if all are
                    // accepted the dialog reads "3 BDs ajoutées".
                    if (album.volume > 0 && !DownloadRegistry.getInstance().contains(album.albumId)) {
                        if (queue.enqueue(album, 3, 2, this.serie)) {
                            albumCount++;
                        }
                    }
                }
            }
            if (this.header != null) {
                this.header.refreshOnResume();
            }
            String letter = "";
            if (albumCount > 1) {
                letter = "s";
            }
            new ErrorDialog(this.context, "Téléchargement de la série", albumCount + " BD" + letter + " ajoutée" + letter + " au téléchargement", "Téléchargements", "Fermer", new DownloadDialogListener(this)).show();
        } else if (action == 11) {
            new ErrorDialog(this.context, "Attention", "Voulez vous supprimer tous les fichiers BD téléchargés pour cette série?", "Oui", "Non", new DeleteFilesListener(this)).show();
        }
        // Runs for every action code, so the popup always closes after a choice and showMenu may
        // build a fresh one.
        this.rootLayout.removeView(this.menu.popupView);
        this.menu = null;
    }

    @Override
    public void onPanelClosed() {
        this.rootLayout.removeView(this.menu.popupView);
        this.menu = null;
    }

    public void showMenu() {
        // The guard keeps repeated calls from stacking popups in rootLayout.
        if (this.menu == null) {
            this.menu = new ActionMenu(this.context, this);
            this.menu.addItem("Télécharger la série", 10);
            this.menu.addItem("Effacer les fichiers", 11);
            this.menu.buildView();
            this.rootLayout.addView(this.menu.popupView);
        }

    }

    /**
     * Detaches adapter and header before removing every child of rootLayout; showSerie then adds a
     * new list, since listView is left null.
     */
    public void clearView() {
        this.loadingInProgress = false;
        if (this.header != null) {
            this.header.clearViews();
        }

        if (this.listView != null) {
            this.listView.setAdapter((ListAdapter) null);
            if (this.header != null) {
                this.listView.removeHeaderView(this.header.rootView);
            }
        }

        this.rootLayout.removeAllViews();
        this.listView = null;
    }

    public void onPause() {
        this.header.unregisterCallbacks();
        ListenerRegistry.getInstance().removeListener(this, 8000);
        ListenerRegistry.getInstance().removeListener(this, 9000);
    }

    public void loadAlbums() {
        // Three cases: no albums and no load pending sends a search; albums already present are
        // shown at once; otherwise a load is pending and the button just stays hidden.
        if (!this.loadingInProgress && (this.serie.albums == null || this.serie.albums.size() == 0)) {
            if (this.actionButton != null) {
                this.actionButton.setVisibility(View.GONE);
            }
            this.loadingInProgress = true;
            HashMap searchQuery = new HashMap();
            searchQuery.put("IdSerie", this.serie.idSerie);
            searchQuery.put("sourceTarget", "bdBuzz");
            searchQuery.put("Numerique", "012");
            // The encoded login is sent only when not blank, under abo for sourceType 3 and pkabo
            // otherwise.
            if (!AppUtils.isBlank(AppSettings.getEncodedLogin())) {
                if (this.sourceType == 3) {
                    searchQuery.put("abo", AppSettings.getEncodedLogin());
                } else {
                    searchQuery.put("pkabo", AppSettings.getEncodedLogin());
                }
            }
            // Results come back through onResponse or onError on this instance.
            SearchManager.getInstance().search(searchQuery, 1, this);
        } else if (this.serie.albums != null && this.serie.albums.size() > 0) {
            if (this.actionButton != null) {
                this.actionButton.setVisibility(View.VISIBLE);
            }
            this.adapter.setItems(this.serie.albums);
            this.adapter.notifyDataSetChanged();
            this.header.refresh();
        } else if (this.actionButton != null) {
            this.actionButton.setVisibility(View.GONE);
        }

    }

    public void showSerie(Serie serie) {
        // clearView runs first so the previous series' list, header and adapter are detached
        // before new ones are built.
        this.clearView();
        this.serie = serie;
        this.serie.sortAlbums();
        if (this.sourceType == 3) {
            this.serie.json = SubscriptionStateManager.getInstance().loadState(serie);
        }
        // Only aboState 2 keeps the action button. For any other state it is hidden and dropped
        // until a series with aboState 2 is shown.
        if (serie.aboState != 2) {
            if (this.actionButton != null) {
                this.actionButton.setVisibility(View.GONE);
            }
            this.actionButton = null;
        } else {
            this.actionButton = this.sheetActionButton;
        }

        // A new list each time, because clearView removed the old one from rootLayout.
        this.listView = new ParallaxListView(this.context, null);
        // Orientation 2 is landscape. screenWidth holds a width in pixels, the shorter screen side in
        // portrait and the longer in landscape; the adapter divides it by the cell width.
        boolean isPortrait = ScreenInfo.activity.getResources().getConfiguration().orientation != 2;
        this.screenWidth = isPortrait ? ScreenInfo.shorterSide : ScreenInfo.longerSide;
        this.listView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.rootLayout.addView(this.listView);

        ImageView parallaxView = (ImageView) this.header.rootView.findViewById(R.id.serieSheetOverView_parallax);
        parallaxView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = serie.getPlancheLabel(2);
        // The image tag holds the last requested URL, so showing the same series again does not
        // reload the parallax picture.
        if (parallaxView.getTag() == null || url.compareTo((String) parallaxView.getTag()) != 0) {
            parallaxView.setTag(url);
            parallaxView.setImageBitmap(null);
            int px3 = -1;
            Main.appState.loadCoverForTag(url, this.context, parallaxView, px3, px3, url, this.serie.isSubscribed() ? 1 : 2, 0, 1);
        }

        // The header is bound and added before setAdapter, the order ListView requires for header
        // views on older Android versions.
        this.header.bind(this.serie);
        this.adapter = new SerieAdapter(null, this.context, this, 2);
        this.listView.addHeaderView(this.header.rootView);
        this.listView.setParallaxView(parallaxView);
        this.listView.setAdapter(this.adapter);
        this.loadAlbums();
    }

    public void onOrientationChanged(Configuration newConfig) {
        MettanLogger.logError("serie sheet control onOrientationChanged : ");
        this.listView.setAdapter((ListAdapter) null);
        // getVisibility() == 0 is View.VISIBLE. Detaching and reattaching the adapter makes the
        // list build fresh rows, whose column count comes from the new screenWidth.
        if (this.adapter != null && this.listView.getVisibility() == 0) {
            this.listView.setAdapter((ListAdapter) null);
            boolean isPortrait = newConfig.orientation != 2;
            this.screenWidth = isPortrait ? ScreenInfo.shorterSide : ScreenInfo.longerSide;
            this.adapter.notifyDataSetChanged();
            this.listView.setAdapter(this.adapter);
        }

    }

    /**
     * For sourceType 3 the read state in serie.json is reloaded first, so the grid's read labels
     * reflect it after the notify.
     */
    public void refreshDisplay() {
        if (this.sourceType == 3) {
            this.serie.json = SubscriptionStateManager.getInstance().loadState(this.serie);
        }

        if (this.header != null) {
            this.header.refreshOnUpdate();
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public Serie getSerie() {
        return this.serie;
    }

    public void onAlbumClicked(Album album) {
        this.host.openAlbumWithDetails(album, "Série", this.serie);
    }

    @Override
    public void onEvent(int etype, Object o) {
        // Event 8000 refreshes both grid and header, 9000 only the header, and only when the id it
        // carries matches the shown series.
        if (etype == 8000) {
            String idSerie = (String) o;
            if (this.serie != null && idSerie != null && idSerie.compareTo(this.serie.idSerie) == 0) {
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                if (this.header != null) {
                    this.header.refreshOnResume();
                }
            }
        } else if (etype == 9000) {
            String idSerie = (String) o;
            if (this.serie != null && this.header != null && idSerie.compareTo(this.serie.idSerie) == 0) {
                this.header.refreshOnResume();
            }
        }

    }

    public void notifyAdapter() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    public void onAlbumLongClick(Album album) {
        this.host.addToCart(album);
    }

    public void openSubscription() {
        // aboState 2 opens AboActivity from Main.instance, preselecting the series when its id is
        // known; other states pass a promoted-subscription URL, built from the string resource
        // with the UTF-8 encoded series id, to host.showError.
        if (this.serie.aboState == 2) {
            TabActivity activity = Main.instance;
            String idSerie = this.serie.idSerie;
            Intent intent = new Intent(activity, AboActivity.class);
            if (idSerie != null) {
                intent.putExtra("openOnSerie", idSerie);
            }
            activity.startActivity(intent);
        } else {
            try {
                this.host.showError(ApiUrls.getApiUrl(String.format(this.context.getString(R.string.URL_promotedAbo), new Object[]{URLEncoder.encode(this.serie.idSerie, "UTF-8")})));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards the flag to the header's setUnlocked.
     */
    public void setHeaderLoading(boolean show) {
        this.header.setUnlocked(show);
    }
}
