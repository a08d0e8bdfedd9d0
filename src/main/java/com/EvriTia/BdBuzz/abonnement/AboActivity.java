/*
 * Runs the subscription screen, which pairs a local HTML page in a WebView with native list and
 * series views. A main ViewFlipper switches between child 0, the showcase list the code treats as
 * child 1 and the series sheet it treats as child 2. navStack records the visited indices for back
 * navigation. updateHeaderAndButtons rebuilds the header from whichever child is shown, and
 * togglePanel slides a side menu in and out through a second flipper. Data comes from AboManager
 * and ListenerRegistry events, and JavaScript is only run once showMessage has set pageReady for
 * the loaded asset page.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.album.AlbumSheet;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.dialog.WebDialog;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.player.Player;
import com.EvriTia.BdBuzz.serieSheet.SerieSheet;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.AppContextHolder;
import com.EvriTia.BdBuzz.vitrine.ShowcaseView;
import com.EvriTia.BdBuzz.vitrine.VitrineCallback;
import com.EvriTia.BdBuzz.web.BdBuzzWebViewClient;
import com.EvriTia.BdBuzz.web.BuzzActions;
import com.EvriTia.BdBuzz.web.BuzzView;
import com.EvriTia.BdBuzz.web.JSInterface;
import com.EvriTia.BdBuzz.web.ReadyListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of the showcase, series sheet, web client and JS bridge, so
 * all of them report back to this one activity and share its flipper and header state.
 */
public class AboActivity extends Activity implements VitrineCallback, BuzzView, ReadyListener, BuzzActions, OnEventListener {

    /**
     * Raw list of Integer flipper indices. An empty list means child 0 is showing. reload,
     * loadUrl, openPage, submitSearch and showDownloaded reset it to [1], and onSelect appends 2.
     */
    private ArrayList navStack;
    private String headerTitle;
    /**
     * Mirrors which panelFlipper child is shown. togglePanel acts only when the requested state
     * differs from this flag, so the flag must never be changed apart from the flipper.
     */
    private boolean menuOpen = false;
    /**
     * Reset to false by loadAboPage and set to true by showMessage once the asset page reports in.
     * runJsWhenReady keeps deferring scripts until it is true.
     */
    private boolean pageReady = false;
    private AlbumSheet popupDialog;
    private SerieSheet detailController;
    private ShowcaseView vitrineController;
    private BdBuzzWebViewClient webClient;
    private ViewFlipper panelFlipper;
    private ViewFlipper mainFlipper;
    private Animation menuOpenInAnimation;
    private Animation menuOpenOutAnimation;
    private Animation menuCloseInAnimation;
    private Animation menuCloseOutAnimation;
    private Button backButton;
    private Button homeButton;
    private Button menuButton;
    private Button closeButton;
    private Button actionButton;
    private TextView titleView;
    /**
     * Header text for child 2, taken from the selected serie in onSelect.
     */
    private String detailTitle;
    private EditText searchBar;
    WebView webView;
    LinearLayout loadingView;
    private LinearLayout errorLayout;
    private WebDialog currentDialog = null;
    /**
     * -1 means normal mode. Any other value comes from the "demoId" extra, greys out four menu
     * buttons, makes getAboParam return a demo label and forces aboState to 0 on every selected
     * serie.
     */
    private int demoId = -1;
    /**
     * Set when the activity is started with an "openOnSerie" extra, so the first onSelect shows
     * the sheet without animation and then clears the flag.
     */
    private boolean pendingSeriesOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abo_activity);

        // Only extra-large screens may rotate. Every other screen is locked to portrait.
        if (!Main.isXLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String seriesToOpen = null;

        // Without extras, demoId stays -1 and no series is opened at start.
        if (getIntent().getExtras() != null) {
            this.demoId = getIntent().getExtras().getInt("demoId", -1);
            seriesToOpen = getIntent().getExtras().getString("openOnSerie");
        }

        ActionButtonStyler styler = ActionButtonStyler.getInstance();

        this.backButton = (Button) findViewById(R.id.vitrineAbo_mainHeadBackButton);
        this.backButton.setOnClickListener(new BackClickListener(this));

        this.homeButton = (Button) findViewById(R.id.vitrineAbo_mainHeadHomeButton);
        this.homeButton.setOnClickListener(new BuyClickListener(this));

        this.closeButton = (Button) findViewById(R.id.vitrineAbo_mainHeadCloseButton);
        this.closeButton.setOnClickListener(new CancelClickListener(this));

        this.actionButton = (Button) findViewById(R.id.vitrineAbo_mainHeadActionButton);
        this.actionButton.setOnClickListener(new ConfirmClickListener(this));

        this.menuButton = (Button) findViewById(R.id.vitrineAbo_mainHeadMenuButton);

        styler.attachPressFeedback(this.homeButton);
        styler.attachPressFeedback(this.menuButton);
        styler.attachPressFeedback(this.backButton);

        this.titleView = (TextView) findViewById(R.id.vitrineAbo_mainHeadTitle);

        if (this.titleView != null) {
            this.titleView.setTypeface(styler.boldFont);
        }

        this.mainFlipper = (ViewFlipper) findViewById(R.id.vitrineAbo_mainFlipper);

        this.searchBar = (EditText) findViewById(R.id.vitrineAbo_MenuSearchBar);
        this.searchBar.setOnEditorActionListener(new SearchEditorListener(this));

        this.loadingView = (LinearLayout) findViewById(R.id.vitrineAbo_loadingView);
        this.errorLayout = (LinearLayout) findViewById(R.id.vitrineAbo_errorLayout);

        Button retryButton = (Button) findViewById(R.id.vitrineAbo_reloadButton);
        retryButton.setOnClickListener(new ListClickListener(this));

        Button menuToggle = this.menuButton;
        this.panelFlipper = (ViewFlipper) findViewById(R.id.vitrineAbo_flipper);

        // Every panel animation below travels this distance: 250 converted by ScreenInfo.toPx.
        // Opening moves the current child right by panelWidth and brings the menu in from
        // -panelWidth. Closing does the reverse. Only the open-out and close-in animations keep
        // their end position through setFillAfter(true).
        int panelWidth = ScreenInfo.toPx(250);

        ActionButtonStyler styler2 = ActionButtonStyler.getInstance();
        Button searchButton = (Button) findViewById(R.id.vitrineAbo_MenuSearchValidate);
        styler2.styleButton(searchButton);
        searchButton.setOnClickListener(new SearchClickListener(this));

        this.menuOpenOutAnimation = new TranslateAnimation(0.0f, panelWidth, 0.0f, 0.0f);
        this.menuOpenOutAnimation.setDuration(350);
        this.menuOpenOutAnimation.setFillAfter(true);

        this.menuCloseInAnimation = new TranslateAnimation(panelWidth, 0.0f, 0.0f, 0.0f);
        this.menuCloseInAnimation.setDuration(350);
        this.menuCloseInAnimation.setFillAfter(true);

        this.menuOpenInAnimation = new TranslateAnimation(-panelWidth, 0.0f, 0.0f, 0.0f);
        this.menuOpenInAnimation.setDuration(350);

        this.menuCloseOutAnimation = new TranslateAnimation(0.0f, -panelWidth, 0.0f, 0.0f);
        this.menuCloseOutAnimation.setDuration(350);

        LinearLayout overlay = (LinearLayout) findViewById(R.id.vitrineAboMenu_MenuPhantomLayout);
        overlay.setOnClickListener(new ValidateClickListener(this));

        menuToggle.setOnClickListener(new ActivityRefreshClickListener(this));

        Button homeBtn = (Button) findViewById(R.id.vitrineAbo_butAccueil);
        homeBtn.setTypeface(styler2.defaultFont);
        homeBtn.setOnClickListener(new ActivityResetClickListener(this));

        Button listBtn = (Button) findViewById(R.id.vitrineAbo_butListe);
        listBtn.setTypeface(styler2.defaultFont);
        listBtn.setOnClickListener(new ActivityActionClickListener(this));

        Button downloadedBtn = (Button) findViewById(R.id.vitrineAbo_butDownloaded);
        downloadedBtn.setTypeface(styler2.defaultFont);
        downloadedBtn.setOnClickListener(new ActivityUpdateClickListener(this));

        Button loginBtn = (Button) findViewById(R.id.vitrineAbo_butDownloading);
        loginBtn.setTypeface(styler2.defaultFont);
        loginBtn.setOnClickListener(new ConnectionDialogClickListener(this, this));

        Button infoBtn = (Button) findViewById(R.id.vitrineAbo_butParam);
        infoBtn.setTypeface(styler2.defaultFont);
        infoBtn.setOnClickListener(new InfoDialogClickListener(this, this));

        this.webView = (WebView) findViewById(R.id.vitrineAbo_mainWV);

        // The same BdBuzzWebViewClient serves as the page client and as a navigator that calls
        // back into this activity. External opening is switched off, so links stay inside this
        // screen.
        this.webClient = new BdBuzzWebViewClient(this, this);
        webClient.setBackLabel("Abonnement");
        webClient.setNavigator(this);
        webClient.configureSettings(this.webView);
        webClient.setOpenExternally(false);

        // The bridge is exposed to page scripts as "bdbuzzApp". It is added before loadAboPage
        // loads the page, because a WebView only exposes JavaScript interfaces to pages loaded
        // after they were added.
        JSInterface jsBridge = new JSInterface(this);
        jsBridge.setDelegate(this);
        this.webView.addJavascriptInterface(jsBridge, "bdbuzzApp");
        // With LOAD_NO_CACHE, every loadAboPage call fetches the asset page fresh instead of
        // reusing a cached copy.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setWebViewClient(this.webClient);
        this.webView.setWebChromeClient(new WebChromeClient());

        loadAboPage();

        // Both controllers are appended after the children defined in the layout. The rest of the
        // class relies on the showcase ending up at index 1 and the series sheet at index 2.
        this.vitrineController = new ShowcaseView(this, 3, getResources().getConfiguration().orientation, this);
        this.mainFlipper.addView(this.vitrineController.rootView);

        this.detailController = new SerieSheet(this, this, 3, this.actionButton);
        this.detailController.setHeaderLoading(true);
        this.mainFlipper.addView(this.detailController.rootLayout);

        // Created empty, meaning child 0 is the current screen for onBackPressed.
        this.navStack = new ArrayList();

        // Demo mode disables and greys the downloaded, list, downloading and parameter buttons,
        // leaving only the home entry of the menu usable.
        if (this.demoId != -1) {
            ActionButtonStyler styler3 = ActionButtonStyler.getInstance();

            Button dlBtn = (Button) findViewById(R.id.vitrineAbo_butDownloaded);
            dlBtn.setTypeface(styler3.defaultFont);
            dlBtn.setEnabled(false);
            dlBtn.setTextColor(Color.GRAY);

            Button abBtn = (Button) findViewById(R.id.vitrineAbo_butListe);
            abBtn.setTypeface(styler3.defaultFont);
            abBtn.setEnabled(false);
            abBtn.setTextColor(Color.GRAY);

            Button upBtn = (Button) findViewById(R.id.vitrineAbo_butDownloading);
            upBtn.setTypeface(styler3.defaultFont);
            upBtn.setEnabled(false);
            upBtn.setTextColor(Color.GRAY);

            Button ppBtn = (Button) findViewById(R.id.vitrineAbo_butParam);
            ppBtn.setTypeface(styler3.defaultFont);
            ppBtn.setEnabled(false);
            ppBtn.setTextColor(Color.GRAY);
        }

        // The header buttons start hidden. The close button keeps its layout visibility until
        // updateHeaderAndButtons first runs.
        this.homeButton.setVisibility(View.GONE);
        this.backButton.setVisibility(View.GONE);
        this.actionButton.setVisibility(View.GONE);

        // Event 3000 reloads the page and event 7000 carries data to display. onDestroy removes
        // exactly these two registrations.
        ListenerRegistry.getInstance().addListener(this, 3000);
        ListenerRegistry.getInstance().addListener(this, 7000);

        // The flag is set before loadSerie, so if onSelect is reached for this series it skips the
        // slide animation.
        if (seriesToOpen != null) {
            this.pendingSeriesOpen = true;
            this.webClient.loadSerie(seriesToOpen);
        }
    }

    @Override
    protected void onDestroy() {
        // Pauses the series sheet before the global listeners are dropped, so nothing keeps
        // running for a destroyed screen.
        this.detailController.onPause();
        ListenerRegistry.getInstance().removeListener(this, 3000);
        ListenerRegistry.getInstance().removeListener(this, 7000);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!ScreenInfo.orientationChanged) {
            ScreenInfo.refreshScreenSize();
        }

        super.onConfigurationChanged(newConfig);

        // An open album sheet and the series sheet are told the new orientation so they can lay
        // themselves out again.
        if (this.popupDialog != null) {
            this.popupDialog.setLayoutVariant(newConfig.orientation);
        }

        if (this.detailController != null) {
            this.detailController.onOrientationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the shared context on each resume. showDownloaded reads the context
        // back from AppContextHolder when it loads cached series.
        AppContextHolder.getInstance().setContext(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 42 is the Player launch from addToCart. The sheet is refreshed only if the
        // series sheet (child 2) is still showing when the player returns.
        if (requestCode == 42 && this.detailController != null && this.mainFlipper.getDisplayedChild() == 2) {
            this.detailController.refreshDisplay();
        }
    }

    @Override
    public VitrineCallback findVitrine(String title) {
        Serie serie = AboManager.getInstance().getSerie(title, this);

        if (serie != null) {
            onSelect(serie);
            return null;
        }

        return this;
    }

    @Override
    public void showError(String message) {
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
            this.currentDialog = null;
        }

        this.currentDialog = new WebDialog(this, message);
        this.currentDialog.show();
    }

    @Override
    public void dismiss() {
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
            this.currentDialog = null;
        }
    }

    @Override
    public void onReady() {
        // Posting to loadingView queues BuzzReadyTask on the view's UI thread instead of running
        // it inside this callback.
        this.loadingView.post(new BuzzReadyTask(this));
    }

    @Override
    public void reload() {
        togglePanel(false, true);
        this.vitrineController.clear();

        this.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInTop());
        this.mainFlipper.setOutAnimation(app.archive.AnimationUtils.noAnimation());
        this.mainFlipper.setDisplayedChild(1);

        this.navStack.clear();
        this.navStack.add(1);
        this.headerTitle = "Ma liste";
        updateHeaderAndButtons();

        this.vitrineController.showSubscriptions();
    }

    @Override
    public AlbumSheet openAlbumWithDetails(Album album, String bdUsername, Serie serie) {
        if (this.popupDialog != null) {
            this.popupDialog.closeDialog();
            this.popupDialog = null;
        }

        this.popupDialog = new AlbumSheet(this, album, getResources().getConfiguration().orientation, bdUsername, 3, this);
        this.popupDialog.setDisplayMode(this.demoId);
        this.popupDialog.setSeriesInfo(serie);
        this.popupDialog.show();

        return null;
    }

    @Override
    public AlbumSheet openAlbum(Album album, String bdUsername) {
        if (this.popupDialog != null) {
            this.popupDialog.closeDialog();
            this.popupDialog = null;
        }

        this.popupDialog = new AlbumSheet(this, album, getResources().getConfiguration().orientation, bdUsername, 3, this);
        this.popupDialog.setDisplayMode(this.demoId);
        this.popupDialog.show();

        return null;
    }

    @Override
    public AlbumSheet getCurrentPage() {
        return this.popupDialog;
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getLabel() {
        return getAboParam();
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (this.menuOpen) {
            togglePanel(false, true);
        } else if (this.navStack.size() > 1) {
            this.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInLeftAlt());
            this.mainFlipper.setOutAnimation(app.archive.AnimationUtils.slideOutRightAlt());
            this.navStack.remove(this.navStack.size() - 1);

            int target = 0;

            if (this.navStack.size() > 0) {
                target = (Integer) this.navStack.get(this.navStack.size() - 1);
            }

            this.mainFlipper.setDisplayedChild(target);
        } else if (this.mainFlipper.getDisplayedChild() == 0) {
            super.onBackPressed();
        } else {
            if (this.navStack.size() > 0 && (Integer) this.navStack.get(0) == 2) {
                this.mainFlipper.setOutAnimation(app.archive.AnimationUtils.slideOutRightAlt());
                this.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInLeftAlt());
            } else {
                this.mainFlipper.setInAnimation(null);
                this.mainFlipper.setOutAnimation(app.archive.AnimationUtils.slideOutTop());
            }

            this.mainFlipper.setDisplayedChild(0);
            this.navStack.clear();
        }

        updateHeaderAndButtons();
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        if (eventId == 3000) {
            loadAboPage();
        } else if (eventId == 7000) {
            this.homeButton.post(new AboShowTask(this, eventData));
        }
    }

    @Override
    public void onError(int code) {
        this.errorLayout.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);

        JSONObject cachedVitrine = AboManager.getInstance().buildAlbumJson(this);

        if (cachedVitrine != null) {
            JSONObject wrapper = new JSONObject();
            JSONArray results = new JSONArray();
            results.put(cachedVitrine);

            try {
                wrapper.put("result", results);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            runJsWhenReady("javascript:loaddata(\"" + org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(wrapper.toString()) + "\");", 0);

            int topPadding = Main.isXXLargeScreen() ? 320 : 230;
            MettanLogger.logError("720 : " + Main.isXXLargeScreen() + ", 600 : " + Main.isXLargeScreen()
                    + " 480 : " + Main.isLargeScreen());
            this.errorLayout.setPadding(0, ScreenInfo.toPx(topPadding), 0, 0);
        } else {
            this.errorLayout.setPadding(0, ScreenInfo.toPx(50), 0, 0);
        }
    }

    @Override
    public void onSelect(Serie serie) {
        if (this.pendingSeriesOpen) {
            this.pendingSeriesOpen = false;
            this.mainFlipper.setInAnimation(null);
            this.mainFlipper.setOutAnimation(null);
        } else {
            this.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInRightAlt());
            this.mainFlipper.setOutAnimation(app.archive.AnimationUtils.slideOutLeftAlt());
        }

        this.mainFlipper.setDisplayedChild(2);
        this.navStack.add(2);
        this.detailTitle = serie.titre;
        updateHeaderAndButtons();

        if (this.demoId != -1) {
            serie.aboState = 0;
        }

        this.detailController.clearView();
        this.detailController.showSerie(serie);
    }

    final void loadAboPage() {
        // Hides the WebView with INVISIBLE, which keeps its layout space, and shows the spinner.
        // pageReady is reset before loading, so scripts queued during the load wait for the new
        // page. Event listeners 4000 and 5000 are registered on each call, and then the showcase
        // data is requested for demoId.
        this.errorLayout.setVisibility(View.GONE);
        this.webView.setVisibility(View.INVISIBLE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.pageReady = false;

        this.webView.loadUrl("file:///android_asset/bdmeHtmlContent/abonnement.html");

        ListenerRegistry.getInstance().addListener(this.reloadCallback, 4000);
        ListenerRegistry.getInstance().addListener(this.reloadCallback, 5000);

        AboManager.getInstance().fetchVitrine(this.demoId, this);
    }

    /**
     * Field initializers run before onCreate, so this callback already exists when onCreate first
     * calls loadAboPage.
     */
    OnEventListener reloadCallback = new AboDataCallback(this);

    @Override
    public void showMessage(String message) {
        // Only a message containing the asset page path marks the page ready. Every other message
        // is ignored, and nothing here sets the flag back to false.
        if (message.contains("bdmeHtmlContent/abonnement.html")) {
            this.pageReady = true;
        }
    }

    @Override
    public void addToCart(Album album) {
        // Status 1 starts the Player with result code 42. Its type is 1 when getIdKind() is 1,
        // otherwise 2. Status 0 shows an error and drops download entries for each positive number
        // in the ';'-separated subscriptionIds: "12;abc;0" removes only 12, because "abc" fails to
        // parse and 0 is not positive. Status 2 opens a connection dialog that continues through
        // PurchaseConfirmListener. Any other status does nothing.
        int purchaseStatus = AboManager.getInstance().getRightStatus(album.subscriptionIds, this);

        if (purchaseStatus == 1) {
            Intent playerIntent = new Intent().setClass(this, Player.class);
            playerIntent.putExtra("type", album.getIdKind() != 1 ? 2 : 1);
            playerIntent.putExtra("dirname", album.albumId);
            playerIntent.putExtra("idAlbum", album.albumId);
            playerIntent.putExtra("idSerie", album.serieId);
            playerIntent.putExtra("conso", 2);
            startActivityForResult(playerIntent, 42);
        } else if (purchaseStatus == 0) {
            ErrorDialog errDialog = new ErrorDialog(this, "Erreur", "Vous ne disposez pas des droits necessaires pour la lecture de cette BD");
            errDialog.show();

            String[] subIds = album.subscriptionIds.split(";");

            for (int i = 0; i < subIds.length; i++) {
                try {
                    int subId = Integer.parseInt(subIds[i]);

                    if (subId > 0) {
                        DownloadRegistry.getInstance().removeById(subId);
                    }
                } catch (NumberFormatException nfe) {
                }
            }
        } else if (purchaseStatus == 2) {
            PurchaseConfirmListener checkListener = new PurchaseConfirmListener(this, album);
            Dialog loginDialog = AboManager.getInstance().createConnectionDialog(this, checkListener);
            loginDialog.show();
        }
    }

    @Override
    public void onPasswordChecked(String result) {
    }

    @Override
    public void loadUrl(String url) {
        HashMap<String, String> params;

        togglePanel(false, true);

        // Coming from child 0, the showcase is cleared and slid in from the top with the stack
        // reset to [1]. From child 1 or 2, the current stack is kept.
        if (this.mainFlipper.getDisplayedChild() == 0) {
            this.vitrineController.clear();
            this.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInTop());
            this.mainFlipper.setOutAnimation(app.archive.AnimationUtils.noAnimation());
            this.mainFlipper.setDisplayedChild(1);
            this.navStack.clear();
            this.navStack.add(1);
        }

        int qsPos = url.indexOf(63);
        String fragment = "";

        if (qsPos != -1 && qsPos < url.length()) {
            fragment = url.substring(qsPos + 1, url.length());
            url = url.substring(0, qsPos);
        }

        params = AppUtils.parseQueryParams(url);

        if (params != null) {
            params.put("sourceTarget", "bdBuzz");
            params.put("Numerique", "012");

            if (!AppUtils.isBlank(getAboParam())) {
                params.put("abo", getAboParam());
            }

            HashMap<String, String> fragmentParams = AppUtils.parseQueryParams(fragment);
            this.headerTitle = "Résultat";
            parseSearchTitle(fragmentParams);
            updateHeaderAndButtons();

            String unitQualifier = "album";

            if (fragmentParams != null && fragmentParams.containsKey("serieSubTitleQualif")) {
                try {
                    unitQualifier = URLDecoder.decode(fragmentParams.get("serieSubTitleQualif"), "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
            }

            this.vitrineController.searchWithUnit(params, true, unitQualifier);
        }
    }

    @Override
    public void navigateTo(String url) {
    }

    @Override
    public void openPage(String pageUrl) {
        HashMap<String, String> pageParams;

        togglePanel(false, true);

        if (this.mainFlipper.getDisplayedChild() == 0) {
            this.vitrineController.clear();
            this.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInTop());
            this.mainFlipper.setOutAnimation(app.archive.AnimationUtils.noAnimation());
            this.mainFlipper.setDisplayedChild(1);
            this.navStack.clear();
            this.navStack.add(1);
        }

        int qsPos = pageUrl.indexOf(63);
        String fragment = "";

        if (qsPos != -1 && qsPos < pageUrl.length()) {
            fragment = pageUrl.substring(qsPos + 1, pageUrl.length());
            pageUrl = pageUrl.substring(0, qsPos);
        }

        // Unlike loadUrl, this method adds no abo parameter. As in loadUrl, nothing is searched
        // when params is null.
        pageParams = AppUtils.parseQueryParams(pageUrl);

        if (pageParams == null) {
            return;
        }

        pageParams.put("sourceTarget", "bdBuzz");
        pageParams.put("Numerique", "012");

        HashMap<String, String> fragParams = AppUtils.parseQueryParams(fragment);
        this.headerTitle = "Résultat";
        parseSearchTitle(fragParams);
        updateHeaderAndButtons();
        this.vitrineController.searchGrid(pageParams, true);
    }

    private void parseSearchTitle(HashMap<String, String> fragParams) {
        // Leaves headerTitle unchanged when the key is missing or decoding fails, so callers set
        // the default "Résultat" before calling.
        if (fragParams == null || !fragParams.containsKey("searchTitle")) {
            return;
        }

        try {
            this.headerTitle = URLDecoder.decode(fragParams.get("searchTitle"), "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
    }

    private String getAboParam() {
        // Normal mode uses the encoded login. Demo mode builds a fixed prefix plus the id, so
        // demoId 7 gives "bdBuzz_xdemo7".
        if (this.demoId == -1) {
            return AppSettings.getEncodedLogin();
        }

        return new StringBuilder("bdBuzz_xdemo").append(this.demoId).toString();
    }

    private void updateHeaderAndButtons() {
        // Must run after every flipper change, because the header is derived only from the
        // displayed child. Child 0 shows "Abonnement" and the close button, while child 1 and
        // child 2 show their stored titles and the back button. Home and action are always hidden
        // and the menu is always shown.
        TextView displayText;
        boolean showBack = false;
        boolean showClose = false;

        if (this.titleView != null) {
            switch (this.mainFlipper.getDisplayedChild()) {
                case 0:
                    displayText = this.titleView;
                    displayText.setText("Abonnement");
                    break;
                case 1:
                    displayText = this.titleView;
                    displayText.setText(this.headerTitle);
                    break;
                case 2:
                    displayText = this.titleView;
                    displayText.setText(this.detailTitle);
                    break;
            }
        }

        switch (this.mainFlipper.getDisplayedChild()) {
            case 0:
                showClose = true;
                break;
            case 1:
                showBack = true;
                break;
            case 2:
                showBack = true;
                break;
        }

        this.homeButton.setVisibility(View.GONE);
        this.backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        this.menuButton.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
        this.actionButton.setVisibility(View.GONE);
    }

    final void runJsWhenReady(String jsStatement, int delay) {
        // Each deferred call adds 1000 ms to the given delay while it is below 5000: 0 becomes
        // 1000, 4000 becomes 5000 and 5000 stays 5000. A caller passing the previous delay back
        // therefore waits 1, 2, 3, 4 and then 5 seconds per retry.
        if (this.pageReady) {
            this.webView.post(new AboStringTask(this, jsStatement));
        } else {
            if (delay < 5000) {
                delay += 1000;
            }

            MettanLogger.logError("vitrine webview not ready, waiting " + delay + " millisec");
            this.webView.postDelayed(new AboIndexTask(this, jsStatement, delay), (long) delay);
        }
    }

    final void togglePanel(boolean show, boolean animate) {
        // Does nothing when the panel is already in the requested state. Child 1 of panelFlipper
        // is the open menu and child 0 the closed one. With animate false, the animations are
        // cleared so the switch happens at once.
        if (show && !this.menuOpen) {
            this.menuOpen = true;

            if (animate) {
                this.panelFlipper.setOutAnimation(this.menuOpenOutAnimation);
                this.panelFlipper.setInAnimation(this.menuOpenInAnimation);
            } else {
                this.panelFlipper.setOutAnimation(null);
                this.panelFlipper.setInAnimation(null);
            }

            this.panelFlipper.setDisplayedChild(1);
        } else if (!show && this.menuOpen) {
            this.menuOpen = false;

            if (animate) {
                this.panelFlipper.setOutAnimation(this.menuCloseOutAnimation);
                this.panelFlipper.setInAnimation(this.menuCloseInAnimation);
            } else {
                this.panelFlipper.setOutAnimation(null);
                this.panelFlipper.setInAnimation(null);
            }

            this.panelFlipper.setDisplayedChild(0);
        }
    }

    // Entry points used by the listeners and tasks of this screen.

    static void onPurchaseConfirmed(AboActivity activity, Album album) {
        // The PurchaseCallback is registered for event 1000 before refreshRight starts, so an
        // event raised by the refresh can already reach it.
        ListenerRegistry.getInstance().addListener(new PurchaseCallback(activity, activity, album), 1000);
        AboManager.getInstance().refreshRight(activity);
    }

    static void goBack(AboActivity activity) {
        activity.onBackPressed();
    }

    static void performSerieAction(AboActivity activity) {
        // The series menu exists only on the sheet, so the action is ignored on child 0 and child
        // 1.
        if (activity.mainFlipper.getDisplayedChild() == 2) {
            activity.detailController.showMenu();
        }
    }

    static void submitSearch(AboActivity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.searchBar.getWindowToken(), 0);

        String query = activity.searchBar.getText().toString().trim();
        AnalyticsTracker.getInstance().logSearch(query, "abonnement", "");

        if (activity.menuOpen) {
            activity.togglePanel(false, true);
        }

        if (!AppUtils.isBlank(query)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Titre", query);
            params.put("sourceTarget", "bdBuzz");
            params.put("Numerique", "012");
            params.put("abo", activity.getAboParam());

            if (activity.mainFlipper.getDisplayedChild() == 0) {
                activity.vitrineController.clear();
                activity.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInTop());
                activity.mainFlipper.setOutAnimation(app.archive.AnimationUtils.noAnimation());
                activity.mainFlipper.setDisplayedChild(1);
                activity.navStack.clear();
                activity.navStack.add(1);
            }

            activity.headerTitle = "Résultat";
            activity.updateHeaderAndButtons();
            activity.vitrineController.searchWithUnit(params, true, null);
        }
    }

    static void setMenuOpen(AboActivity activity, boolean open) {
        activity.togglePanel(open, true);
    }

    static void showDownloaded(AboActivity activity) {
        // Always lands on child 1 with stack [1] and the header "Téléchargé", whichever child was
        // showing before.
        activity.togglePanel(false, true);
        activity.vitrineController.clear();
        activity.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInTop());
        activity.mainFlipper.setOutAnimation(app.archive.AnimationUtils.noAnimation());
        activity.mainFlipper.setDisplayedChild(1);
        activity.navStack.clear();
        activity.navStack.add(1);
        activity.headerTitle = "Téléchargé";
        activity.updateHeaderAndButtons();

        ShowcaseView showcase = activity.vitrineController;
        DownloadRegistry registry = DownloadRegistry.getInstance();
        ArrayList series = AboManager.getInstance().getSeriesFromCache(AppContextHolder.getInstance().getContext());
        ArrayList seriesWithoutDownloads = new ArrayList();

        // Keep only the series having at least one downloaded album, and label them with the count.
        for (int i = 0; i < series.size(); i++) {
            Serie serie = (Serie) series.get(i);
            ArrayList albums = serie.albums;
            int downloadedCount = 0;

            if (albums != null) {
                for (Album album : (ArrayList<Album>) albums) {
                    if (registry.contains(album.albumId)) {
                        downloadedCount++;
                    }
                }
            }

            // A serie with no album list counts 0 and is dropped. Otherwise the label reads, for
            // example, "1 BD téléchargé" for one album and "3 BDs téléchargés" for three.
            if (downloadedCount == 0) {
                seriesWithoutDownloads.add(serie);
            } else {
                String plural = downloadedCount > 1 ? "s" : "";
                serie.label = downloadedCount + " BD" + plural + " téléchargé" + plural;
            }
        }

        // Removal runs in a second pass because removing inside the index loop above would shift
        // later series and skip some of them.
        for (int i = 0; i < seriesWithoutDownloads.size(); i++) {
            series.remove(seriesWithoutDownloads.get(i));
        }

        showcase.showItems(series);
    }

    static void replaceMyList(AboActivity activity, String listJson) {
        activity.runJsWhenReady("javascript:replaceMaListe(\"" + org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(listJson) + "\");", 0);
    }

    static void showHome(AboActivity activity) {
        // The animation depends on the starting child: child 1 slides out to the top, child 2
        // slides back sideways and child 0 switches without animation. Every path ends on child 0
        // with an empty stack and a refreshed header.
        if (activity.mainFlipper.getDisplayedChild() == 1) {
            activity.mainFlipper.setInAnimation(null);
            activity.mainFlipper.setOutAnimation(app.archive.AnimationUtils.slideOutTop());
            activity.mainFlipper.setDisplayedChild(0);
            activity.navStack.clear();
        } else if (activity.mainFlipper.getDisplayedChild() == 2) {
            activity.mainFlipper.setInAnimation(app.archive.AnimationUtils.slideInLeftAlt());
            activity.mainFlipper.setOutAnimation(app.archive.AnimationUtils.slideOutRightAlt());
        } else {
            activity.mainFlipper.setInAnimation(null);
            activity.mainFlipper.setOutAnimation(null);
        }

        activity.mainFlipper.setDisplayedChild(0);
        activity.navStack.clear();
        activity.updateHeaderAndButtons();
    }

    static void runJs(AboActivity activity, String jsStatement) {
        // Goes through the pageReady check, so the script is delayed until the asset page has
        // loaded.
        activity.runJsWhenReady(jsStatement, 0);
    }

    static void execJs(AboActivity activity, String jsStatement) {
        // Runs the statement at once through loadUrl without checking pageReady, unlike runJs.
        MettanLogger.logError("la webview exec le JS");
        activity.webView.loadUrl(jsStatement);
    }
}
