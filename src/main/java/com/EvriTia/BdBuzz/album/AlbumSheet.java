/*
 * Shows an album's detail sheet as a full-screen dialog (android.R.style.Theme) whose sections are
 * stacked in an MTLinearLayout inside a ScrollView, while a ViewFlipper switches between the sheet
 * (child 0), a web page (1), an alternate page (2) and the full cover (3). onCreate builds the
 * price, summary, info, personal-info and other-albums sections in that order, then
 * loadAlbumDetails sends a detail request whose onResponse inserts chronicles and trailers above
 * the other-albums section. setAlbum and refreshSections rebuild the sections for another album,
 * and onLayout scrolls to a requested section once it is laid out. Cart, rental, free-add and
 * subscription actions come from the sections and the menu, and goBack unwinds flipper pages
 * before closing.
 */
package com.EvriTia.BdBuzz.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.SolvoLia.MettanLibrary.Widget.LayoutListener;
import com.SolvoLia.MettanLibrary.Widget.MTLinearLayout;
import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.ReceiptRequestThread;
import com.EvriTia.BdBuzz.abonnement.AboActivity;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.auth.BdMeHelper;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.TitledUri;
import com.EvriTia.BdBuzz.ViewActionListener;
import com.EvriTia.BdBuzz.ContactPickerDialog;
import com.EvriTia.BdBuzz.CollectionItem;
import com.EvriTia.BdBuzz.NumeriqueDatabase;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.AlbumSyncHandler;
import com.EvriTia.BdBuzz.cart.Cart;
import com.EvriTia.BdBuzz.cart.CartItem;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.web.BuzzActions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.archive.AnimationUtils;
import app.ui.dialog.ProgressDialog;

/**
 * Dialog showing the details sheet of an album, with its sections, its cover panel,
 * its web panel and its action menu.
 */
public class AlbumSheet extends Dialog implements View.OnClickListener, ConnectionListener, AlbumListener, PagerMarker, AlbumMenuListener, ViewActionListener, LayoutListener, OnEventListener {

    /**
     * Used for every inflation, resource lookup and dialog the sheet creates; it is set once by
     * the constructors.
     */
    Context context;
    ScrollView scrollView;

    RelativeLayout headBar;
    LinearLayout cartNotifLayout;
    private Button prevButton;
    private Button nextButton;
    private Button actionButton;
    private Button backButton;
    private MTLinearLayout contentLayout;
    /**
     * Raw list of model Album objects used for prev/next navigation; null hides both navigation
     * buttons.
     */
    private ArrayList albumList = null;
    private OtherAlbumView otherAlbumsSection;
    private NoteListView chroniquesSection;
    private AlbumInfoView infoSection;
    private AlbumPersoInfo personalInfoSection;
    private ResumeView summarySection;
    private VideoListView trailersSection;
    AlbumOverviewView priceSection;
    private AlbumMenu buySection;
    /**
     * Children: 0 is the sheet, 1 the web page, 2 the alternate page and 3 the full cover, as
     * chosen by setDisplayedChild calls below.
     */
    private ViewFlipper flipper;
    private WebView webView;
    private RelativeLayout baseContent;
    private ImageView fullImage;
    /**
     * Size handed to the sections at creation; it stays 100 unless the XX-large sizing branch of
     * onCreate sets it to 140.
     */
    private int imageSize = 100;

    /**
     * Mode 3 gives the subscription look (head bar and header colours); the value is also passed
     * to AlbumOverviewView and AlbumMenu.
     */
    int openMode = 0;

    /**
     * While true, onCreate keeps the theme's window size and skips the screen-based width and
     * height block.
     */
    private boolean skipSizing = true;
    private String title;
    TextView backText;

    /**
     * True while the web page or the cover page is shown; setWebMode and setCoverMode both set it,
     * so goBack tests it together with the displayed child.
     */
    private boolean coverMode = false;
    /**
     * Set by showCartNotification; while true, updateNavButtons leaves the navigation buttons as
     * they are.
     */
    boolean cartNotified = false;
    TextView titleView;

    /**
     * Read only when the price section is created, so setDisplayMode must run before onCreate to
     * have an effect.
     */
    private int displayMode = -1;

    /**
     * Receives the promoted-subscription URL, refresh requests and addAndClose's cart request.
     */
    private BuzzActions navigator;



    /**
     * Returns whatever setSeriesInfo stored, or null if it was never called.
     */
    public com.EvriTia.BdBuzz.model.Serie getSeriesInfo() {
        return seriesInfo;
    }

    /**
     * When set before onCreate, its album list is passed to the other-albums section.
     */
    private com.EvriTia.BdBuzz.model.Serie seriesInfo;
    /**
     * Section to scroll to after layout: 0 none, 1 chronicles, 2 trailers; onLayout resets it to 0
     * once the scroll is posted.
     */
    private int pendingScroll = 0;
    com.EvriTia.BdBuzz.model.Album album;

    /**
     * Variant 2 makes the sizing block use the shorter screen side; the value is also forwarded to
     * the price and other-albums sections.
     */
    private int layoutVariant;


    public AlbumSheet(Context context, com.EvriTia.BdBuzz.model.Album album, int layoutVariant, String title, int openMode, BuzzActions listener) {
        super(context, android.R.style.Theme);
        this.title = title;
        this.context = context;
        this.album = album;
        this.layoutVariant = layoutVariant;
        this.openMode = openMode;
        this.navigator = listener;

    }

    /**
     * Same as the other constructor but leaves openMode at 0, so the subscription colours never
     * apply.
     */
    public AlbumSheet(Context context, com.EvriTia.BdBuzz.model.Album album, int layoutVariant, String title, BuzzActions listener){
        super(context, android.R.style.Theme);
        this.title = title;
        this.context = context;
        this.album = album;
        this.layoutVariant = layoutVariant;
        this.navigator = listener;

    }

    /**
     * Handles the detail request sent by loadAlbumDetails: the albumId tag is compared with the
     * current album so a late reply for a previous album is dropped, then the "result" object's
     * chronicle and video arrays each add a section. A JSONException is printed and leaves the
     * sheet as it was.
     */
    @Override
    public void onResponse(String data, int albumId) {
        if(albumId == Integer.parseInt(album.albumId)){
            boolean showInfoSection = false;
            JSONObject json = null;
            try {
                json = new JSONObject(data);
                JSONObject result = json.getJSONObject("result");
                if (result.isNull("chroniques") == false) {
                    addChroniques(result.getJSONArray("chroniques"));
                    showInfoSection = true;
                }
                if (result.isNull("videos") == false) {
                    addTrailers(result.getJSONArray("videos"));
                    showInfoSection = true;
                }
                // The info section collapses only when both keys are absent or null; an empty
                // array still counts as present, although it adds no section.
                if (!showInfoSection && (infoSection != null)) {
                    infoSection.setCollapsed(true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onError(int albumId) {

    }

    public void onSubscribe(){
        subscribe();
    }

    /**
     * At most one detail request is tracked; it is cancelled before a reload, on album change and
     * when the sheet closes.
     */
    private HttpRequest albumRequest;

    /**
     * Acts on the rights status from AboManager: 1 opens AboActivity through Main.instance with
     * the series id as "openOnSerie", 0 passes the promoted-subscription URL for the URL-encoded
     * series id to the navigator, and 2 shows the connection dialog with a RefreshAlbumListener;
     * any other value does nothing.
     */
    final void subscribe() {
        int status = AboManager.getInstance().getRightStatus(album.subscriptionIds, context);
        if (status == 1) {
            TabActivity activity = Main.instance;
            String serieId = album.serieId;
            Intent intent = new Intent(activity, AboActivity.class);
            if (serieId != null) {
                intent.putExtra("openOnSerie", serieId);
            }
            activity.startActivity(intent);
        } else if ((status == 0)) {
            try {
                // The UTF-8 charset is always supported by Java, so the catch only satisfies the
                // checked exception of URLEncoder.encode.
                navigator.showError(ApiUrls.getApiUrl(String.format(context.getString(R.string.URL_promotedAbo), URLEncoder.encode(album.serieId, "UTF-8"))));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (status == 2) {
            RefreshAlbumListener listener = new RefreshAlbumListener(this);
            AboManager.getInstance().createConnectionDialog(context, listener).show();
        }

    }

    /**
     * Builds a purchase cart item with the album's titles and volume and a final argument of 1
     * (rentAlbum uses 2), puts it in the cart with addSecond, then swaps the head bar to the cart
     * notification.
     */
    final void addToCart(int albumId, String bdbuzzId, double price, String couvUrl, String type){
        CartItem item = new CartItem(albumId, bdbuzzId, price, couvUrl,
                album.getNormalizedTitle(),
                album.getNormalizedSerieTitle(),
                "" + album.volume,
                type,
                1);
		Cart.addSecond(item);
        showCartNotification();
    }

    /**
     * Only constructs the request here; the album id given to it is the tag that onResponse and
     * onError receive and compare with the current album.
     */
    private void loadAlbumDetails() {
        if (albumRequest != null) {
            albumRequest.cancel();
        }
        MettanLogger.logError("idAlbum : " + album.albumId);
        albumRequest = new HttpRequest(this, Integer.parseInt(album.albumId), ApiUrls.getApiUrl("/search/detail.php?IdAlbum=" + album.albumId));
    }

    private View createSectionHeader(String title) {
        View view = View.inflate(context, R.layout.album_sectionheader, null);

        TextView headerText = (TextView)view.findViewById(R.id.album_SectionHeader_title);
        headerText.setText(title.toUpperCase(Locale.US));
        headerText.setTypeface(ActionButtonStyler.getInstance().defaultFont);
        headerText.setTextSize(16);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ScreenInfo.toPx(22));
        view.setLayoutParams(params);
        if (openMode == 3) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.sheetSeparatorColorAbo));
        }
        return view;
    }


    /**
     * Creates the chronicles section once per album and ignores an empty array. The header and
     * view go in front of the last two children, the other-albums header and list added last in
     * onCreate: with 7 children the header lands at index 5 and the view at 6. With fewer than two
     * children the section object is kept but not shown.
     */
    private void addChroniques(JSONArray jsonArray) {
        if (jsonArray.length() > 0 && chroniquesSection == null) { //l'objet n'existe pas, on le cree
            chroniquesSection = new NoteListView(context, album, imageSize, jsonArray);
            int index = contentLayout.getChildCount() - 2;
            if (index > -1) { //le header est insere avant les deux dernieres vues
                contentLayout.addView(createSectionHeader("Chroniques"), index);
                contentLayout.addView(chroniquesSection.layoutRoot, index + 1);
            }
        }

    }


    /**
     * Shows prev/next from the current album's position in albumList. For a list of 3: index 0
     * gives mode 0 (next only), index 1 gives mode 1 (both), index 2 gives mode 2 (prev only). A
     * single-item list, or an album absent from the list (index equals size), leaves mode -1 and
     * hides both.
     */
    final void updateNavButtons() {
        if (cartNotified) { //ne change pas l'etat quand on est dans le mode notification de panier
            return;
        }
        if (albumList != null) {
            int index = findAlbumIndex();
            int count = albumList.size() - 1;
            int mode = -1;

            //cas particuliers
            if (index > 0 && index < count) {
                mode = 1;
            } else if (index > 0 && index == count) {
                mode = 2;
            } else if (index == 0 && index < count) {
                mode = 0;
            }

            switch (mode) {
                case -1: {
                    nextButton.setVisibility(View.INVISIBLE); //default
                    prevButton.setVisibility(View.INVISIBLE);
                    break;
                }
                case 0: {
                    nextButton.setVisibility(View.VISIBLE); //premier
                    prevButton.setVisibility(View.INVISIBLE);
                    break;
                }
                case 1: {
                    nextButton.setVisibility(View.VISIBLE); //centre
                    prevButton.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    nextButton.setVisibility(View.INVISIBLE);
                    prevButton.setVisibility(View.VISIBLE);    //dernier
                    break;
                }
            }
        } else {
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
        }
    }



    private void addInfoSection() {

		/* if the info section exists, it is refreshed,
		 * else it is created and its view is added to the layout */
        if (infoSection == null) {
            infoSection = new AlbumInfoView(context, album, imageSize);

            // Appended at the end; in onCreate this runs before the other-albums section is built,
            // so the info section ends up above it.
            contentLayout.addView(createSectionHeader("informations g\u00e9n\u00e9rales"));
            contentLayout.addView(infoSection.root);
        } else {
            infoSection.setAlbum(album);
        }

    }

    private void addPersonalInfo() {
		/* if the personal info section does not exist, it is created
		 * and its view is added to the layout with a header;
		 * the insertion index depends on the sections already present */
        if (personalInfoSection == null) {

            personalInfoSection = new AlbumPersoInfo(context, album);
            // Inserting right after the info root puts the header and view below general
            // information and above the other-albums section.
            if (otherAlbumsSection != null && infoSection != null) { //on insere juste apres la section d'informations generales
                int index = contentLayout.indexOfChild(infoSection.root);
                contentLayout.addView(createSectionHeader("informations personnelles"), index + 1);
                contentLayout.addView(personalInfoSection.view, index + 2);
            } else if (otherAlbumsSection != null && infoSection == null) { // pas de section d'informations generales

                // Positions 1 and 2 follow the price section, which is always at index 0 because
                // both onCreate and refreshSections add it first.
                contentLayout.addView(createSectionHeader("informations personnelles"), 1);
                contentLayout.addView(personalInfoSection.view, 2);
            } else {
                contentLayout.addView(createSectionHeader("informations personnelles"));
                contentLayout.addView(personalInfoSection.view);
            }

        } else {
            personalInfoSection.setAlbum(album);
        }

    }

    /**
     * The price section has no header and is appended; as the first section built it sits at index
     * 0. displayMode and layoutVariant are read only here, at creation.
     */
    private void addPriceSection() {
        if (priceSection == null) {
            priceSection = new AlbumOverviewView(context, album, this, openMode, displayMode, layoutVariant);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            priceSection.rootView.setLayoutParams(params);
            contentLayout.addView(priceSection.rootView);
        } else { // rafraichit
            priceSection.setAlbum(album);
        }
    }

    private void addSummarySection() {
        if (summarySection == null) {
            summarySection = new ResumeView(context, album, imageSize);

            // In this case other sections follow the price view, so the summary is placed just
            // below it; in onCreate the other-albums section does not exist yet and the append
            // path runs, which also lands right after the price view.
            if (otherAlbumsSection != null && infoSection != null) { //risque de changement d'index
                int index = contentLayout.indexOfChild(priceSection.rootView); //on insere le nouveau controller juste en dessous
                contentLayout.addView(createSectionHeader("R\u00e9sum\u00e9"), index + 1);
                contentLayout.addView(summarySection.root, index + 2);
            } else {
                contentLayout.addView(createSectionHeader("R\u00e9sum\u00e9"));
                contentLayout.addView(summarySection.root);
            }
        } else {
            summarySection.setAlbum(album);
        }
    }

    /**
     * Same insertion as addChroniques; since onResponse adds chronicles first, trailers land below
     * them and still above the other-albums section.
     */
    private void addTrailers(JSONArray jsonArray) {
        if (jsonArray.length() > 0 && trailersSection == null) {
            trailersSection = new VideoListView(context, jsonArray);
            int index = contentLayout.getChildCount() - 2;
            if (index > -1) { //le header est insere avant les deux dernieres vues
                contentLayout.addView(createSectionHeader("bande annonce"), index);
                contentLayout.addView(trailersSection.root, index + 1);
            }
        }
    }


    /**
     * Brings every section in line with the current album: navigation buttons, price, summary
     * (dropped on x-large screens or when the summary is blank), info and personal info.
     * Chronicles and trailers are then always removed, because loadAlbumDetails at the end fetches
     * them again and onResponse only creates them when their field is null.
     */
    final void refreshSections() {
        updateNavButtons();
        addPriceSection();

        if (!Main.isXLargeScreen() && !AppUtils.isBlank(album.summary)) {
            addSummarySection();
        } else {
            if (summarySection != null) {
                if (summarySection != null) {
                    // Each section's header is the child just before its view, so index minus one
                    // is removed first; a view that is not a child gives -2 and the guard skips
                    // it.
                    int index = contentLayout.indexOfChild(summarySection.root) - 1;
                    if (index > -1 && index < contentLayout.getChildCount()) {
                        contentLayout.removeViewAt(index);
                    }
                    contentLayout.removeView(summarySection.root);

                    summarySection = null;
                }
            }
        }

        if (!Main.isXLargeScreen()) {
            addInfoSection();
        }

        // Personal info needs an owned album whose type is set and is neither "bdbuzz" nor
        // "izneobybdBuzz", plus a logged-in user or a non-blank lentTo; onCreate tests
        // BdMeHelper's subscription instead of the login here.
        if (album.owned && album.type != null && !album.type.equals("bdbuzz") && !album.type.equals("izneobybdBuzz") && (AppSettings.isLoggedIn() || !AppUtils.isBlank(album.lentTo))) { //l'utilisateur est identifie ou l'album est prete
            addPersonalInfo();

        } else {
            if (personalInfoSection != null) {
                if (personalInfoSection != null) {
                    int index = contentLayout.indexOfChild(personalInfoSection.view) - 1;
                    if (index > -1 && index < contentLayout.getChildCount()) {
                        contentLayout.removeViewAt(index);
                    }
                    contentLayout.removeView(personalInfoSection.view);

                    personalInfoSection = null;
                }
            }
        }
        contentLayout.getChildCount();
        if (chroniquesSection != null) {
            int index = contentLayout.indexOfChild(chroniquesSection.layoutRoot) - 1;
            if (index > -1 && index < contentLayout.getChildCount()) {
                contentLayout.removeViewAt(index);
            }
            contentLayout.removeView(chroniquesSection.layoutRoot);
            chroniquesSection = null;
        }

        if (trailersSection != null) {
            int index = contentLayout.indexOfChild(trailersSection.root) - 1;
            if (index > -1 && index < contentLayout.getChildCount()) {
                contentLayout.removeViewAt(index);
            }
            contentLayout.removeView(trailersSection.root);
            trailersSection = null;
        }
        contentLayout.getChildCount();
        loadAlbumDetails();

    }

    /**
     * Registered by scheduleRefresh under both event types 1000 and 2000.
     */
    private OnEventListener timerListener = new ThanksToastListener(this);


    /**
     * Adds the sheet's timer listener to the shared registry for event types 1000 and 2000, then
     * asks AboManager to refresh rights for the sheet's context.
     */
    static void scheduleRefresh(AlbumSheet sheet) {
        ListenerRegistry.getInstance().addListener(sheet.timerListener, 1000);
        ListenerRegistry.getInstance().addListener(sheet.timerListener, 2000);
        AboManager.getInstance().forceRefresh(sheet.context);

    }

    /**
     * The background resource must be an animation drawable, or the cast throws. The handler is
     * bound to the calling thread's Looper, so this must run on the UI thread; after 3000 ms
     * CartNotifHider runs with the started animation. The visible cart layout is clickable and
     * opens the cart through onClick.
     */
    private void showCartNotification() {
        cartNotified = true;
        headBar.setBackgroundResource(R.drawable.fiche_album_cart_notif_background);
        AnimationDrawable notifAnim = (AnimationDrawable) headBar.getBackground();
        notifAnim.start();

        nextButton.setVisibility(View.INVISIBLE);
        prevButton.setVisibility(View.INVISIBLE);

        backText.setVisibility(View.INVISIBLE);
        cartNotifLayout.setVisibility(View.VISIBLE);

        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        Handler handler = new Handler();
        handler.postDelayed(new CartNotifHider(this, notifAnim), 3000);
    }

    /**
     * Opening the cart here means only asking the navigator to refresh.
     */
    static void openCart(AlbumSheet sheet) {

        sheet.navigator.refresh();
    }

    /**
     * Compares ids as strings, so passing an album with the same id changes nothing even if its
     * other fields differ. The pending request is cancelled before the swap, the new album is
     * reloaded from the database, the sections are rebuilt and the view returns to the top before
     * the view is logged.
     */
    public void setAlbum(com.EvriTia.BdBuzz.model.Album album) {
        if (album.albumId.compareTo(this.album.albumId) != 0) { //autre album, il faut mettre a jour
            if (albumRequest != null) { //On annule le telechargement...
                albumRequest.cancel();
                albumRequest = null;
            }

            this.album = album;
            album.loadFromDb();
            refreshSections();
            scrollView.scrollTo(0, 0);
            AnalyticsTracker.getInstance().logViewItem(album, title.compareTo("Collection") == 0 ? "openFromCollection" : "openFromWeb");

        }
    }

    /**
     * Takes the list as is and recomputes the navigation buttons for the current album.
     */
    public void setAlbumList(ArrayList list) {
        albumList = list;
        updateNavButtons();
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Looks up the flipper, web view and cover image if that has not happened yet, then slides to
     * the cover page.
     */
    public void showAlbumPanel() {
        if (flipper == null) {
            initViews();
        }
        setCoverMode(true);
    }

    /**
     * Runs only when checkLoggedIn accepts the user. The collection id is the bdbuzzId if set,
     * otherwise "I" plus the izneoId; with neither, nothing happens. The item is tagged "a0", a
     * waiting dialog is shown and handed to FreeAddCallback, and the receipt request runs on its
     * own thread.
     */
    public void addFreeAlbum() {
        if (AppSettings.checkLoggedIn(context)) {
            CollectionItem item = null;
            if (!AppUtils.isBlank(album.bdbuzzId)) {
                item = new CollectionItem(album.bdbuzzId, album.albumId, null, AppSettings.getEncodedLogin(), AppSettings.getEncodedPassword());
            } else if (!AppUtils.isBlank(album.izneoId)) {
                item = new CollectionItem("I" + album.izneoId, album.albumId, null, AppSettings.getEncodedLogin(), AppSettings.getEncodedPassword());
            }
            if (item == null) {
                return;
            }
            item.tag = "a0";
            WaitingDialog diag = new WaitingDialog(context, "Ajout du gratuit...");
            diag.show();
            FreeAddCallback listener = new FreeAddCallback(this, diag);
            AlbumSyncHandler handler = new AlbumSyncHandler(item, listener);
            new ReceiptRequestThread(item, handler, -1).start();
        }
    }

    /**
     * Hands the album to the navigator's cart, then leaves through goBack, so open pages unwind
     * first.
     */
    public void addAndClose() {
        navigator.addToCart(album);
        goBack();
    }


    /**
     * Purchase path. For state 1 the bdbuzzId is used; for state 2 the id is "I" plus the izneoId,
     * but only when NumeriqueDatabase knows the book; any other state shows an error dialog.
     */
    public void buyAlbum() {
        try {
            int id = Integer.parseInt(album.albumId);
            double paperPrice = album.getPaperPrice();
            String couvUrl = album.getCoverUrl(0);

            int type = album.getBdbuzzState();

            String bdbuzzId;
            if (type == 1) {
                bdbuzzId = album.bdbuzzId;

                // An id without the 'I' prefix is split on '-' and only its first token kept, so
                // "12-a-b-c-d" becomes "12"; fewer than five tokens throws NoSuchElementException,
                // caught below, and nothing is added.
                if (bdbuzzId == null || bdbuzzId.charAt(0) != 'I') { //les id deja prefixes par 'I' sont gardes tels quels
                    StringTokenizer tokenizer = new StringTokenizer(bdbuzzId, "-");
                    bdbuzzId = tokenizer.nextToken();
                    String format = tokenizer.nextToken().toLowerCase();
                    String pub = tokenizer.nextToken().toLowerCase();
                    if (pub != null) {
                        pub = pub.toLowerCase();
                    }
                    String quality = tokenizer.nextToken();
                    String number = tokenizer.nextToken();
                }
            } else {
                if (type != 2 || !NumeriqueDatabase.hasBook(album.albumId)) {
                    new ErrorDialog(context, "Achat impossible", "provider error").show();
                    return;
                }
                bdbuzzId = "I" + album.izneoId;
            }

            // The paper price is used for both states; a non-positive id or price only logs.
            if (id > 0 && paperPrice > 0 && bdbuzzId != null) {
                boolean itemExists = Cart.containsId(id);
                if (!itemExists) {
                    // Albums available worldwide go straight to the cart; otherwise the album id
                    // is sent to the localisation-check URL under a progress dialog, and
                    // AddToCartCallback carries the id, price and cover needed to add it later.
                    if (album.availableWorldwide) {
                        MettanLogger.logError("Album is availableWoldWide, gogo");
                        addToCart(id, bdbuzzId, paperPrice, couvUrl, "Achat");
                    } else {
                        MettanLogger.logError("Album est pas availableWorldWide, on check");
                        String url = ApiUrls.getApiUrlBySecurity(context.getString(R.string.URL_localisationCheck), Boolean.TRUE);
                        String params = "id=" + id;
                        ProgressDialog diag = ProgressDialog.show(context, "Chargement...");
                        new HttpRequest(new AddToCartCallback(this, diag, id, bdbuzzId, paperPrice, couvUrl), 0, url, params);
                    }

                } else {
                    // A duplicate shows a dialog with "Panier" and "Fermer" buttons handled by
                    // ConfirmUpdateListener.
                    new ErrorDialog(context, "Cet album est déjà dans votre panier", "", "Panier", "Fermer", new ConfirmUpdateListener(this)).show();
                }
            } else {
                MettanLogger.logError("pb");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A digital price of exactly 0.0 adds the album for free through a receipt request tagged "a0"
     * and "1" with the album's source map. Otherwise a rental cart item ("Location", final
     * argument 2) is put at the front with addFirst, provided the izneoId is set and
     * NumeriqueDatabase knows the book; without the book the id stays null and only "pb" is
     * logged.
     */
    public void rentAlbum() {
        double price = album.getDigitalPrice();
        if (price == 0.0) {
            WaitingDialog diag = new WaitingDialog(context, "Chargement...");
            diag.show();
            CollectionItem item = new CollectionItem(album.bdbuzzId, album.albumId, null, AppSettings.getEncodedLogin(), AppSettings.getEncodedPassword(), "a0", "1");
            HashMap sources = album.getSourceMap();
            PurchaseSuccessListener listener = new PurchaseSuccessListener(this, diag);
            AlbumSyncHandler handler = new AlbumSyncHandler(item, sources, listener);
            new ReceiptRequestThread(item, handler, -1).start();
        } else {
            try {
                int id = Integer.parseInt(album.albumId);
                String bdbuzzId = null;
                String couvUrl = album.getCoverUrl(0);
                if (AppUtils.isBlank(album.izneoId)) {
                    new ErrorDialog(context, "Achat impossible", "provider error").show();
                    return;
                }
                if (NumeriqueDatabase.hasBook(album.albumId)) {
                    bdbuzzId = "I" + album.izneoId;
                }
                if (id > 0 && price > 0 && bdbuzzId != null) {
                    boolean itemExists = Cart.containsId(id);
                    if (!itemExists) {
                        CartItem item = new CartItem(id, bdbuzzId, price, couvUrl,
                                album.getNormalizedTitle(),
                                album.getNormalizedSerieTitle(),
                                "" + album.volume, "Location", 2);
						Cart.addFirst(item);
                        showCartNotification();
                    } else {
                        new ErrorDialog(context, "Cet album est déjà dans votre panier", "", "Panier", "Fermer", new ConfirmUpdateListener(this)).show();
                    }
                } else {

                    MettanLogger.logError("pb");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The placeholder HTML is shown only until setWebMode, called next, starts loading the real
     * page in the same WebView.
     */
    public void showLoadingPage() {
        if (flipper == null) {
            initViews();
        }
        webView.loadData("<center><h1>Chargement...</h1></center>", "text/html", "UTF-8"); //Precharge une page d'attente dans la webview
        setWebMode(true);
    }

    /**
     * onCreate later reassigns both buttons from the layout, so this only lasts when called after
     * onCreate.
     */
    public void bindNavButtons(Button prevBtn, Button nextBtn) {
        prevButton = prevBtn;
        nextButton = nextBtn;
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        updateNavButtons();
    }

    /**
     * Builds a short-lived menu only to run its Facebook share, then clears buySection so the
     * action button can still open the real menu.
     */
    public void showPurchaseDialog() {
        buySection = new AlbumMenu(context, album, this, openMode);
        buySection.shareOnFacebook();
        buySection = null;
    }

    /**
     * Same pattern as above, running the menu's email share.
     */
    public void showDownloadDialog() {
        buySection = new AlbumMenu(context, album, this, openMode);
        buySection.shareByEmail();
        buySection = null;
    }


    /**
     * Same pattern as above, running the menu's Twitter share.
     */
    public void showSharingDialog() {
        buySection = new AlbumMenu(context, album, this, openMode);
        buySection.shareOnTwitter();
        buySection = null;
    }

    /**
     * Linear scan by string id; returns albumList.size() when the current album is not in the
     * list, for example 3 for a 3-item list. albumList must be non-null.
     */
    public int findAlbumIndex() {
        int count = 0;
        while (count < albumList.size() && album.albumId.compareTo(((com.EvriTia.BdBuzz.model.Album) albumList.get(count)).albumId) != 0) {
            count++;
        }
        return count;
    }

    /**
     * Needs the content view to be set; the WebViewClient keeps link clicks inside this WebView
     * instead of handing them to a browser.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initViews() {

        flipper = (ViewFlipper) findViewById(R.id.albumSheet_flipper);

        webView = (WebView) findViewById(R.id.albumSheet_webView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        fullImage = (ImageView) findViewById(R.id.albumSheet_fullImg_img);
    }

    /**
     * Starts the price section's preview download when that section exists; otherwise it does
     * nothing.
     */
    public void clearPriceSection() {
        if (priceSection != null) {
            priceSection.startPreviewDownload();
        }
    }

    /**
     * Shows child 2 with the back label "Retour"; goBack returns from it to the sheet. The contact
     * picker is given this sheet, which implements onViewAction.
     */
    public void showAlternatePage() {
        flipper.setInAnimation(AnimationUtils.slideInRight());
        flipper.setOutAnimation(AnimationUtils.slideOutLeft());
        flipper.setDisplayedChild(2);
        backText.setText("Retour");

        new ContactPickerDialog(this, context);
    }

    /**
     * Removes the overlay that onClick added and re-enables the three buttons it disabled;
     * buySection must still be set.
     */
    @Override
    public void onMenuClosed() {
        baseContent.removeView(buySection.menuView);
        buySection = null;
        nextButton.setEnabled(true);
        prevButton.setEnabled(true);
        actionButton.setEnabled(true);
    }

    /**
     * As onMenuClosed, then reloads the album from the database and rebuilds the sections so they
     * show the stored state.
     */
    @Override
    public void onMenuCompleted() {
        baseContent.removeView(buySection.menuView);
        buySection = null;
        nextButton.setEnabled(true);
        prevButton.setEnabled(true);
        actionButton.setEnabled(true);
        album.loadFromDb();
        refreshSections();

    }

    @Override
    public void onLeavePage() {
        // A non-null currentDownloadKey makes the page ask for confirmation before leaving, as in goBack.
        if (AppSettings.currentDownloadKey == null) {
            boolean bdbuzzMode = false;
            if (album.type != null && album.type.compareToIgnoreCase("bdbuzz") == 0) {
                bdbuzzMode = true;
            }
            // bdbuzzMode is true only for a type equal to "bdbuzz" ignoring case.
            Main.instance.openResults(album.serieId, bdbuzzMode);
        } else {
            ErrorDialog dialog = new ErrorDialog(context,
                    "L'album est en cours de téléchargement, si vous quittez cette page, le téléchargement sera annulé.",
                    "Voulez vous vraiment quitter cette page?", new ResetAlbumListener(this));
            dialog.show();
        }
    }

    /**
     * Confirmed "leave during download" from onLeavePage: the preview tasks are released, so the
     * series is opened as onLeavePage does.
     */
    final void resetAlbum() {
        onLeavePage();
    }

    /**
     * Routing dismiss through goBack makes every close unwind pages and ask about downloads;
     * closeDialog calls super.dismiss so this override is not re-entered.
     */
    @Override
    public void dismiss() {
        goBack();
    }

    @Override
    public void onHomeRequested() {
        // Asks Main to request the contacts permission.
        Main.instance.requestContactsPermission();
    }

    /**
     * Removes the event-8000 registration made in onCreate before the dialog really closes.
     */
    public void closeDialog() {
        ListenerRegistry.getInstance().removeListener(this, 8000);
        super.dismiss();
    }

    /**
     * Records a loan: the chosen value's title goes into "pretA" and the local time into
     * "dateEdited" (Locale.US keeps ASCII digits) for this album's row. The loan count is raised,
     * and lentTo is updated in memory so the personal-info test in refreshSections sees the loan
     * before goBack leaves the alternate page.
     */
    @Override
    public void onViewAction(TitledUri value, View caller) {

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String stringDate = dateFormat.format(date);

        MettanLogger.logError("Pret date : " + stringDate);

        final ContentValues values = new ContentValues();
        values.put("pretA", value.getTitle());
        values.put("dateEdited", stringDate);

        BuzzDatabase.updateRows("Album", values, "id=" + album.rowId, null);

        AlbumCollection.updateLoanCount(true);
        album.lentTo = value.getTitle();
        refreshSections();

        goBack();
    }

    /**
     * Shows the cover page (child 3) or returns to the sheet. The image tag holds the last cover
     * URL loaded, so reopening the same cover skips a new load; owned albums use cache mode 1
     * (collection), others mode 2 (temporary), sized to the flipper. Leaving restores the
     * navigation buttons.
     */
    public void setCoverMode(boolean state) {
        coverMode = state;

        actionButton.setVisibility(state ? View.GONE : View.VISIBLE);
        backText.setText(state ? "Album" : title);
        flipper.setInAnimation(state ? AnimationUtils.slideInRight() : AnimationUtils.slideInLeft());
        flipper.setOutAnimation(state ? AnimationUtils.slideOutLeft() : AnimationUtils.slideOutRight());
        flipper.setDisplayedChild(state ? 3 : 0);

        if (state == true) {

            if (Main.isXLargeScreen()) {
                backButton.setBackgroundResource(R.drawable.buttonbar_back);
            }

            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);

            String url = album.getCoverUrl(2);
            String current = (String) fullImage.getTag();
            if (current == null || current.compareTo(url) != 0) {
                fullImage.setTag(url);
                int cacheMode = album.owned ? 1 : 2;

                MettanLogger.logWarningWithTag("mtimg", "albumOverViewController.displayCouv cacheMode : " + (cacheMode == 1 ? "Collec" : "Tempo"));
                Main.appState.loadCoverForSerie(url, context, fullImage, flipper.getHeight(), flipper.getWidth(), url, cacheMode, 3);

            }
        } else {
            if (Main.isXLargeScreen()) {
                backButton.setBackgroundResource(R.drawable.buttonbar_close);
            }
            updateNavButtons();
        }

    }

    /**
     * Called by the content layout after each layout pass. Because chronicles and trailers arrive
     * asynchronously, pendingScroll stays set across passes until the target section exists and
     * has a positive top; chronicles also get a click on their root first.
     */
    public void onLayout(MTLinearLayout sender) {
        if (pendingScroll != 0) {
            View targetView = null;
            Object focusedSection = null;
            switch (pendingScroll) {
                case 1: {
                    focusedSection = chroniquesSection;
                    if (focusedSection != null) {
                        targetView = chroniquesSection.layoutRoot;
                    }
                    break;
                }
                case 2: {
                    focusedSection = trailersSection;
                    if (focusedSection != null) {
                        targetView = trailersSection.root;
                    }

                    break;
                }
            }

            if (focusedSection != null && targetView != null && targetView.getTop() > 0) {
                if (pendingScroll == 1) { //chroniques
                    chroniquesSection.onClick(chroniquesSection.layoutRoot);
                }
            }
            if (focusedSection != null && targetView != null && targetView.getTop() > 0) {
                // Subtracting the header height keeps the section header visible: a top of 900 px
                // with toPx(22) = 44 scrolls to 856. Posting runs the scroll after the current
                // layout pass.
                int scrollDistance = (int) Math.floor(targetView.getTop() - ScreenInfo.toPx(22));
                scrollView.post(new ScrollRunnable(this, scrollDistance));
                pendingScroll = 0;
            }
        }
    }

    /**
     * Shows the web page (child 1) or returns to the sheet, setting coverMode in both cases. The
     * URL is the R.string.URLAmazonBdBuzz prefix followed by the paper EAN, or the ISBN when the
     * EAN is blank; a value that has other than 13 characters once hyphens are removed, such as a
     * 10-digit ISBN, goes through AppUtils.toIsbn13 first.
     */
    public void setWebMode(boolean state) {
        coverMode = state;
        actionButton.setVisibility(state ? View.GONE : View.VISIBLE);
        backText.setText(state ? "Album" : title);
        flipper.setInAnimation(state ? AnimationUtils.slideInBottom() : AnimationUtils.noAnimation());
        flipper.setOutAnimation(state ? AnimationUtils.noAnimation() : AnimationUtils.slideOutBottom());
        flipper.setDisplayedChild(state ? 1 : 0);

        if (state == true) {
            StringBuilder url = new StringBuilder();
            url.append(context.getString(R.string.URLAmazonBdBuzz));
            String ean = album.eanPaper;
            if (AppUtils.isBlank(ean)) {
                ean = album.isbn;
            }
            if (ean != null) {
                String digits = ean.replace("-", "");
                if (digits.length() != 13) {
                    ean = AppUtils.toIsbn13(digits);
                }
            }
            url.append(ean);
            String urlStr = ApiUrls.getApiUrl(url.toString());
            webView.loadUrl(urlStr);

            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            if (Main.isXLargeScreen()) {
                backButton.setBackgroundResource(R.drawable.buttonbar_back);
            }
        } else {
            if (Main.isXLargeScreen()) {
                backButton.setBackgroundResource(R.drawable.buttonbar_close);
            }
            updateNavButtons();
        }

    }


    /**
     * Takes effect only if called before the price section is created in onCreate.
     */
    public void setDisplayMode(int value) {
        this.displayMode = value;
    }





    /**
     * The back key follows the same unwinding as the back button.
     */
    @Override
    public void onBackPressed() {

        goBack();
    }

    /**
     * Action opens the menu overlay only when none is open, disabling the action and navigation
     * buttons until onMenuClosed or onMenuCompleted. Next and prev move one place in albumList
     * with a bounds check; if the current album is not in the list, next (size + 1) is rejected
     * while prev (size - 1) selects the last album. These buttons are only visible when albumList
     * is set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.albumSheet_barAction: {
                if (buySection == null) {

                    actionButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    buySection = new AlbumMenu(context, album, this, openMode);
                    baseContent.addView(buySection.menuView);
                }
                break;
            }
            case R.id.albumSheet_barNext: {
                int position = findAlbumIndex() + 1;

                if (position < albumList.size() && position > -1) {
                    setAlbum((com.EvriTia.BdBuzz.model.Album) albumList.get(position));
                }
                break;
            }
            case R.id.albumSheet_barPrev: {
                int position = findAlbumIndex() - 1;
                if (position < albumList.size() && position > -1) {
                    setAlbum((com.EvriTia.BdBuzz.model.Album) albumList.get(position));
                }
                break;
            }
            case R.id.albumSheet_cartNotifLayout: {
                openCart(this);
                break;
            }
            case R.id.albumSheet_barBack: {
                goBack();
                break;
            }


        }
    }

    /**
     * Consumed by onLayout; 1 targets the chronicles, 2 the trailers.
     */
    public void setPendingScroll(int value) {
        pendingScroll = value;
    }

    /**
     * Unwinds in order: alternate page to sheet, web page off, cover page off, then closes.
     * coverMode is checked because both web and cover mode set it. While a download key is set,
     * closing asks for confirmation through ResetAndRefreshListener; otherwise personal info is
     * saved, the detail request cancelled and price tasks released before the dialog closes.
     */
    public void goBack() {

        if (flipper.getDisplayedChild() == 2) {
            flipper.setInAnimation(AnimationUtils.slideInLeft());
            flipper.setOutAnimation(AnimationUtils.slideOutRight());
            flipper.setDisplayedChild(0);
            backText.setText(title);
        } else if (coverMode && flipper.getDisplayedChild() == 1) {
            setWebMode(false);
        } else if (coverMode && flipper.getDisplayedChild() == 3) {
            setCoverMode(false);
        } else {
            if (AppSettings.currentDownloadKey == null) {
                if (personalInfoSection != null) {
                    personalInfoSection.saveInfo();
                }
                if (albumRequest != null) { //On annule le telechargement...
                    albumRequest.cancel();
                    albumRequest = null;
                }
                if (priceSection != null) {
                    priceSection.releaseTasks();
                }
                closeDialog();
            } else {
                ErrorDialog dialog = new ErrorDialog(context,
                        "L'album est en cours de téléchargement, si vous quittez cette page, le téléchargement sera annulé.",
                        "Voulez vous vraiment quitter cette page?", new ResetAndRefreshListener(this));
                dialog.show();
            }

        }

    }



    /**
     * requestWindowFeature must come before setContentView, and both before any findViewById.
     * Sections are appended in a fixed order (price, summary, info, personal info, other albums),
     * which the insertion indexes in addChroniques, addTrailers and addPersonalInfo depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_sheet);
        if (!skipSizing) {
            // The height is capped at the limit only when the chosen screen side is longer: with a
            // 1280 px side and a 710-unit limit of 1065 px, the window height becomes 1065.
            int screenSize = ScreenInfo.longerSide;
            if (layoutVariant == 2) {
                screenSize = ScreenInfo.shorterSide;
            }

            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            int limit = ScreenInfo.toPx(710);
            if (Main.isXXLargeScreen()) {

                width = ScreenInfo.toPx(600);
                imageSize = 140;
                limit = ScreenInfo.toPx(860);

            } else if (Main.isXLargeScreen()) {

                width = ScreenInfo.toPx(600);
                limit = ScreenInfo.toPx(780);
            } else if (Main.isXLargeScreen()) {
                width = ScreenInfo.toPx(480);
                limit = ScreenInfo.toPx(730);
            }
            if (screenSize > limit) {
                height = limit;
            }
            getWindow().setLayout(width, height);

            if (fullImage != null) {
                fullImage.requestLayout();
                fullImage.setAdjustViewBounds(true);
            }
        }

        // Reloads stored data before any section reads the album.
        album.loadFromDb();

        scrollView = (ScrollView) findViewById(R.id.albumSheet_scrollView);
        contentLayout = (MTLinearLayout) findViewById(R.id.albumSheet_scrollContent);
        contentLayout.setListener(this);

        actionButton = (Button) findViewById(R.id.albumSheet_barAction);
        prevButton = (Button) findViewById(R.id.albumSheet_barPrev);
        nextButton = (Button) findViewById(R.id.albumSheet_barNext);
        backButton = (Button) findViewById(R.id.albumSheet_barBack);
        backText = (TextView) findViewById(R.id.albumSheet_barBackText);
        headBar = (RelativeLayout) findViewById(R.id.albumSheet_headBar);
        cartNotifLayout = (LinearLayout) findViewById(R.id.albumSheet_cartNotifLayout);
        baseContent = (RelativeLayout) findViewById(R.id.albumSheet_baseContent);
        ActionButtonStyler styler = ActionButtonStyler.getInstance();
        styler.attachPressFeedback(actionButton);
        styler.attachPressFeedback(backButton);
        styler.attachPressFeedback(prevButton);
        styler.attachPressFeedback(nextButton);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        backText.setTextSize(20);
        backText.setTypeface(styler.boldFont);
        backText.setText(title);

        titleView = (TextView) findViewById(R.id.albumSheet_title);

        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cartNotifLayout.setOnClickListener(this);


        initViews();
        boolean isAbo = (openMode == 3);
        if (isAbo) {
            headBar.setBackgroundColor(ContextCompat.getColor(context, R.color.aboColor));

        }

        updateNavButtons();

        addPriceSection();


        if (!Main.isXLargeScreen() && !AppUtils.isBlank(album.summary)) {
            addSummarySection();
        }

        if (!Main.isXLargeScreen()) {
            addInfoSection();
        }


        // Same conditions as in refreshSections, except that the subscription state from
        // BdMeHelper is tested here instead of the login.
        if (album.owned && album.type != null && !album.type.equals("bdbuzz") && !album.type.equals("izneobybdBuzz") && (BdMeHelper.getInstance().isSubscribed() || !AppUtils.isBlank(album.lentTo))) {
            addPersonalInfo();
        }


        if (otherAlbumsSection == null) {

            // Mode 1 when the sheet was opened with the title "Numérique", mode 2 otherwise.
            int mode = 2;
            if (title != null && title.compareTo("Numérique") == 0) {
                mode = 1;
            }
            if (seriesInfo != null) {
                otherAlbumsSection = new OtherAlbumView(context, album, this, mode, seriesInfo.albums);
            } else {
                otherAlbumsSection = new OtherAlbumView(context, album, this, mode);
            }
            otherAlbumsSection.layoutMode = layoutVariant;


            contentLayout.addView(createSectionHeader("les autres albums de la série"));
            contentLayout.addView(otherAlbumsSection.root);
        }

        // Sent after every section exists so that chronicles and trailers are inserted above the
        // other-albums section.
        loadAlbumDetails();

        if (priceSection != null) {
            priceSection.refreshView();
        }

        AnalyticsTracker.getInstance().logViewItem(album, title.compareTo("Collection") == 0 ? "openFromCollection" : "openFromWeb");
        // Event 8000 refreshes the price section through onEvent until closeDialog removes the
        // registration.
        ListenerRegistry.getInstance().addListener(this, 8000);



    }

    /**
     * Only event 8000 does anything: it refreshes the price section if present.
     */
    @Override
    public void onEvent(int type, Object data) {
        switch (type) {
            default:
                break;
            case 8000: {
                if (priceSection != null) {
                    priceSection.refreshView();
                }
                break;
            }
        }
    }

    /**
     * Updates sections that already exist; before onCreate the value is only stored and read when
     * the sections are built.
     */
    public void setLayoutVariant(int layoutVariant) {
        this.layoutVariant = layoutVariant;
        if (priceSection != null) {
            priceSection.setLayoutStyle(layoutVariant);
        }
        if (otherAlbumsSection != null) {
            otherAlbumsSection.setLayoutMode(this.layoutVariant);
        }
    }

    /**
     * Must be called before onCreate for the series' albums to reach the other-albums section.
     */
    public void setSeriesInfo(com.EvriTia.BdBuzz.model.Serie serie) {
        seriesInfo = serie;
    }
}
