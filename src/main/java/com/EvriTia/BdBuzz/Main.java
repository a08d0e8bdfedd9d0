/*
 * Hosts the app's three-tab screen (collection, paper, digital) and is the hub that other screens
 * call back into. onCreate sets up analytics, the databases, settings, image loading, the tabs
 * with their side buttons, the billing binding, push and Facebook. onDestroy unbinds billing and
 * closes the databases. The activity keeps at most one album sheet, one info dialog and one
 * settings dialog, and closes the previous one before opening another; it exposes itself and the
 * tab screens through static fields. Cover photos come back from the gallery or camera through
 * onActivityResult to a pending AlbumPersoInfo callback, and permission results re-enter the
 * camera and contacts flows.
 */
package com.EvriTia.BdBuzz;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.album.AlbumPersoInfo;
import com.EvriTia.BdBuzz.album.AlbumSheet;
import com.EvriTia.BdBuzz.auth.FacebookConnectHelper;
import com.EvriTia.BdBuzz.auth.FirstLaunchDialog;
import com.EvriTia.BdBuzz.auth.LoginActivity;
import com.EvriTia.BdBuzz.cart.Cart;
import com.EvriTia.BdBuzz.cart.CartDialog;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.dialog.WebDialog;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.network.PriceTiers;
import com.EvriTia.BdBuzz.player.Player;
import com.EvriTia.BdBuzz.push.PushHelper;
import com.EvriTia.BdBuzz.util.AppContextHolder;
import com.EvriTia.BdBuzz.util.BillingManager;
import com.EvriTia.BdBuzz.util.CoverImageLoader;
import com.EvriTia.BdBuzz.util.FestivalManager;
import com.EvriTia.BdBuzz.vitrine.Numerique;
import com.EvriTia.BdBuzz.vitrine.Papier;
import com.EvriTia.BdBuzz.web.BuzzActions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Main extends MettanTabActivity implements MarkerInterfaceTwo, View.OnClickListener, BuzzActions
{

    /**
     * Tab screens are exposed statically and may be null; papierTab and numeriqueTab are
     * null-checked before use in releaseCaches and openResults.
     */
    public static Collection collectionTab;
    public static Papier papierTab;

    public static Numerique numeriqueTab;
    public static CoverLoader appState;
    /**
     * Set at the start of onCreate so other classes can reach the running activity.
     */
    public static Main instance;
    /**
     * Absolute path of the temporary file the camera writes to. launchCamera sets it, the handler
     * for result 128 reads and clears it, and the file is deleted if the capture is cancelled.
     */
    private String capturePath;

    /**
     * Raw list of ConfigurationListener objects that are notified on each configuration change;
     * this class only ever adds entries.
     */
    private ArrayList listeners = new ArrayList();
    private WebDialog infoDialog = null;
    /**
     * The album sheet currently shown, if any; each open method closes the previous sheet first,
     * so at most one is live.
     */
    private AlbumSheet detailDialog;
    private LoginActivity settingsDialog;

    /**
     * Receives the next picked or captured cover; pickImage or startCapture sets it, and it is
     * cleared once the result is handled.
     */
    private AlbumPersoInfo pendingCallback = null;
    /**
     * True only between onCreate and the first onResume, so the subscription-right refresh runs
     * once per activity instance.
     */
    private boolean firstResume = false;
    /**
     * Static, so after markIntroShown the intro stays skipped when the activity is recreated
     * within the same process.
     */
    private static boolean introShown;

    /**
     * Maps the smallest-width bucket swFlag 0 to 3 to a width label; any other value yields
     * "undefined".
     */
    public static String getQualityLabel()
    {
        switch (MettanTabActivity.swFlag)
        {
            case 0:
                return "320";
            case 1:
                return "480";
            case 2:
                return "600";
            case 3:
                return "720";
        }

        return "undefined";
    }

    /**
     * The three size checks are cumulative thresholds on swFlag, so an XX-large screen is also
     * large and X-large; sizeFlag 3 makes all three true.
     */
    public static boolean isLargeScreen()
    {
        return MettanTabActivity.swFlag >= 1 || MettanTabActivity.sizeFlag == 3;
    }

    public static boolean isXLargeScreen()
    {
        return MettanTabActivity.swFlag >= 2 || MettanTabActivity.sizeFlag == 3;
    }

    public static boolean isXXLargeScreen()
    {
        return MettanTabActivity.swFlag >= 3 || MettanTabActivity.sizeFlag == 3;
    }



    /**
     * Decodes an image at reduced resolution while keeping each side close to or above the
     * requested minimum. A bounds-only pass reads the real size, and the sample size is the
     * smaller of the two ratios. For example, a 2560x3840 photo with 640x960 gives min(4, 4) = 4
     * and decodes at 640x960; the decoder rounds the sample size down to a power of two.
     */
    private Bitmap decodeSampled(int minWidth, int minHeight, String imagePath)
    {
        int imgWidth, imgHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        imgWidth = options.outWidth;
        imgHeight = options.outHeight;

        int sampleSize = Math.min(imgWidth / minWidth, imgHeight / minHeight);

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static void selectTab(int i)
    {
        MettanTabActivity.tabHost.setCurrentTab(i);
    }

    /**
     * Tab children are fetched by position, matching the order in which onCreate adds the tabs: 0
     * collection, 1 paper, 2 digital. Without paper management the paper tab is hidden and the
     * digital tab is relabelled "le Shop".
     */
    private void refreshTabLabels()
    {
        String tabLabel;

        View collectionTabW = MettanTabActivity.tabHost.getTabWidget().getChildTabViewAt(0);
        View paperTabW = MettanTabActivity.tabHost.getTabWidget().getChildTabViewAt(1);
        View digitalTabW = MettanTabActivity.tabHost.getTabWidget().getChildTabViewAt(2);

        if (AppSettings.enablePaperGestion)
        {
            tabLabel = isLargeScreen() ? "ma Collection" : "Collection";
        }
        else
        {
            tabLabel = "mes Bds";
        }

        setTabTitle(collectionTabW, tabLabel);
        setTabTitle(digitalTabW, AppSettings.enablePaperGestion ? "Numérique" : "le Shop");
        paperTabW.setVisibility(AppSettings.enablePaperGestion ? View.VISIBLE : View.GONE);
    }

    /**
     * Relabels the tabs, lets an open settings dialog react to the mode change, closes any album
     * sheet and reloads the collection tab.
     */
    public void resetState()
    {
        refreshTabLabels();

        if (settingsDialog != null)
            settingsDialog.onAppModeChanged();
        if (detailDialog != null)
            detailDialog.goBack();

        detailDialog = null;
        collectionTab.reload();
    }

    public WebDialog getInfoDialog()
    {
        return infoDialog;
    }

    /**
     * Starts the Player activity. An excerpt uses the fixed folder "EX" and passes no album ids;
     * otherwise the album id names the folder and both ids are passed.
     */
    public void openPlayer(final Album album, boolean isEx)
    {
        Intent myIntent = new Intent().setClass(this, Player.class);
        // Kind 2 opens the player in type 2; every other kind, and the excerpt (the folder
        // BookDownloader writes), opens it in type 1.
        myIntent.putExtra("type", isEx || album.getIdKind() != 2 ? 1 : 2);

        if (isEx)
        {
            myIntent.putExtra("dirname", "EX");
        } else
        {
            myIntent.putExtra("dirname", album.albumId);
            myIntent.putExtra("idAlbum", album.albumId);
            myIntent.putExtra("idSerie", album.serieId);
        }

        startActivity(myIntent);

    }


    // Action

    @Override
    public void onClick(View v)
    {
        // The left-zone button opens the cart dialog through refresh; the gear opens settings.
        switch (v.getId())
        {
            case R.id.tab_leftzone_but:
                refresh();
                break;
            case R.id.tab_rightzone_gear:
                showSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Init lib
        AnalyticsTracker.initialize(this);

        // Linking me
        instance = Main.this;
        // Lets the first onResume run the one-time subscription check.
        firstResume = true;

        MettanLogger.disableLog();
        // The database object is constructed first, then opened and reindexed.
        new BuzzDatabase(this);
        BuzzDatabase.openDatabase();
        BuzzDatabase.updateIndexes();
        FestivalManager.init(this);

        // Init database
        new ResourceIds();
        new BdBuzzDatabase(this);
        new AlbumCollection();
        new ScreenInfo(this);

        Main.appState = new CoverLoader();

        ImageLoader im = ImageLoader.getInstance();
        CoverImageLoader.getInstance();
        // Universal Image Loader must be initialised before any image is displayed, so this runs
        // before the tabs are created.
        im.init(new ImageLoaderConfiguration.Builder(this).build());

        //
        // Preparing Logo
        //
        MettanTabActivity.animationView.setImageResource(R.drawable.logo_small);

        // Init settings
        new AppSettings(this);


        // Setting up tabs
        final int textColor = Color.parseColor("#444444");

        getResources();

        // Tab height and text size step with the screen class: XX-large gets 70/14, swFlag 2 gets
        // 60/10, and every other screen keeps the default height with text size 11.
        if (isXXLargeScreen())
        {
            setTabHeight(70);
            setTabTextSize(14);

        } else if (swFlag == 2)
        {
            setTabHeight(60);
            setTabTextSize(10);
        } else
            setTabTextSize(11);


        setSelectedBottomColor(Color.parseColor("#44444444"));
        setSelectedTopColor(Color.parseColor("#44444444"));
        setBackgroundImage(R.drawable.tabhostbackground);

        setTabTextColor(textColor);


        // Tabs are added in index order 0, 1, 2; refreshTabLabels, openResults and the opening-tab
        // cap all rely on these positions.
        addTab(Collection.class, ContextCompat.getDrawable(this, R.drawable.ic_tab_collection),
                isLargeScreen() ? "ma Collection" : "Collection");

        addTab(Papier.class, ContextCompat.getDrawable(this, R.drawable.ic_tab_librairie), "Papier");
        addTab(Numerique.class, ContextCompat.getDrawable(this, R.drawable.ic_tab_bdnum), "Numérique");


        // The right zone holds the settings gear and the left zone holds the cart button and its
        // text; both route clicks to onClick.
        View rightZone = View.inflate(this, R.layout.tab_rightzone, null);
        RelativeLayout button = (RelativeLayout) rightZone.findViewById(R.id.tab_rightzone_gear);
        button.setOnClickListener(this);

        addRightView(rightZone);


        View leftZone = View.inflate(this, R.layout.tab_leftzone, null);
        RelativeLayout btn2 = (RelativeLayout) leftZone.findViewById(R.id.tab_leftzone_but);
        btn2.setOnClickListener(this);
        TextView cartTxt = (TextView) leftZone.findViewById(R.id.tab_leftzone_txt);
        cartTxt.setTextColor(textColor);

        new Cart(cartTxt);

        addLeftView(leftZone);


        /// Selecting tab

        if (AppSettings.openingTab > 2)
            AppSettings.openingTab = 2;

        // The saved opening tab is capped at 2 just above, because only three tabs exist.
        tabHost.setCurrentTab(AppSettings.openingTab);
        refreshTabLabels();

        // Opening pub if needed
        if (!introShown && (!AppSettings.isLoggedIn() || AppSettings.isShowStartingPub()))
        {
            // The intro appears only if it has not been shown in this process and the user is
            // logged out or has the starting pub enabled. With sync enabled it is the first-launch
            // dialog; otherwise it is the pub dialog.
            if (AppSettings.syncEnabled)
            {
                (new FirstLaunchDialog(this)).show();
            } else
            {
                // Open house
                PubDialog dg = new PubDialog(this, this);
                dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dg.show();
            }
        }


//////// In-App Billing

        // Binding Service for V.3.0

        BillingManager billingManager = BillingManager.getInstance();
        // Bound only when a connection object exists; onDestroy unbinds under the same condition,
        // so bind and unbind stay paired.
        if (billingManager.serviceConnection != null)
        {
            // Since Android 5.0 bindService rejects implicit intents, so the Play Store package is
            // set explicitly.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, billingManager.serviceConnection, Context.BIND_AUTO_CREATE);
            MettanLogger.logErrorWithTag("billingV3", "Service binded");
        }

        // Async operations
        AppSettings.pendingSync = BdBuzzDatabase.isValidated();

        AppSettings.waitForLoad();

///

        // Push
        PushHelper.init(this);
        PushHelper.getInstance().checkPlayServices();

        try
        {
            // Logs the URL-encoded installation id; Java always supports UTF-8, so the catch is
            // not expected to run.
            MettanLogger.logErrorWithTag("reg", "reg : " + URLEncoder.encode(InstallationId.getInstallationId(this), "UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }


        // appMode 0 is reported as "full" and any other value as "numerique".
        AnalyticsTracker.getInstance().setAppMode(AppSettings.appMode == 0 ? "full" : "numerique");

        // Facebook

        FacebookConnectHelper.init(this);

        PriceTiers.getInstance(this).fetchTiers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_papier, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Unbinds billing first, then lets the paper tab clean up, then closes both databases
        // before the superclass tears down.
        BillingManager billingManager = BillingManager.getInstance();

        if (billingManager.serviceConnection != null)
            unbindService(billingManager.serviceConnection);

        if (Main.papierTab != null)
            Main.papierTab.onDestroy();
        BuzzDatabase.closeDatabase();
        BuzzDatabase.closeIzneoDatabase();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            // Contacts granted: calling requestContactsPermission again now finds the permission
            // and shows the sheet's alternate page.
            case 42001:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestContactsPermission();
                }
                break;
            // Storage granted: the camera flow resumes, and the callback stored by startCapture is
            // still pending.
            case 42002:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    launchCamera();
                }
                break;
            // Only a denial shows a toast; a grant needs no further action here.
            case 112: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission is Required for getting list of files", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                break;
        }
    }


    @Override
    protected void onResume()
    {
        // Registers this activity as the shared context on every resume, before the superclass
        // runs.
        AppContextHolder.getInstance().setContext(this);
        super.onResume();

        AppSettings.getEncodedLogin();

        if (this.firstResume)
        {
            this.firstResume = false;

            AboManager.getInstance().refreshRight(this);
        }


    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Screen size is recomputed only when ScreenInfo has not already flagged an orientation
        // change.
        if (!ScreenInfo.orientationChanged)
            ScreenInfo.refreshScreenSize();

        super.onConfigurationChanged(newConfig);

        // Listeners are notified from last to first, and null entries are skipped.
        for (int i = listeners.size() - 1; i >= 0; --i)
        {
            if (listeners.get(i) != null)
                ((ConfigurationListener) listeners.get(i)).onTabConfigurationChanged(newConfig);
        }

        // An open album sheet switches its layout to the new orientation.
        if (this.detailDialog != null)
            this.detailDialog.setLayoutVariant(newConfig.orientation);
    }

    @Override
    public void addToCart(Album album)
    {
        // Opens the album in the player as a full book, not as an excerpt.
        openPlayer(album, false);
    }

    @Override
    public AlbumSheet openAlbumWithDetails(Album album, String mZone,
                                           Serie serie)
    {
        // Any previous sheet is closed first, and the new one opens in the current orientation
        // with the series info attached.
        if (this.detailDialog != null)
        {
            this.detailDialog.closeDialog();
            this.detailDialog = null;
        }

        this.detailDialog = new AlbumSheet(this, album,
                this.getResources().getConfiguration().orientation, mZone,
                0, this);
        this.detailDialog.setSeriesInfo(serie);

        this.detailDialog.show();

        // Returns null; callers reach the sheet through getCurrentPage.
        return null;
    }

    @Override
    public AlbumSheet openAlbum(Album album, String mZone)
    {
        // Same flow as openAlbumWithDetails but without series info, and it also returns null.
        if (this.detailDialog != null)
        {
            this.detailDialog.closeDialog();
            this.detailDialog = null;
        }

        this.detailDialog = new AlbumSheet(this, album,
                this.getResources().getConfiguration().orientation, mZone,
                this);

        this.detailDialog.show();
        return null;
    }

    @Override
    public void refresh()
    {
        // Small screens (swFlag below 2 and sizeFlag below 3) get the two-argument CartDialog
        // variant; larger screens get the default one.
        if (swFlag < 2 && sizeFlag < 3)
            new CartDialog(this, true).show();
        else
            (new CartDialog(this)).show();
    }

    @Override
    public AlbumSheet getCurrentPage()
    {
        return this.detailDialog;
    }

    @Override
    public void showError(String message)
    {
        // Only one info dialog exists at a time; a newer message replaces the one shown.
        if (this.infoDialog != null)
        {
            this.infoDialog.dismiss();
            this.infoDialog = null;
        }
        this.infoDialog = new WebDialog(this, message);
        this.infoDialog.show();
    }

    @Override
    public void dismiss()
    {
        if (this.infoDialog != null)
        {
            this.infoDialog.dismiss();
            this.infoDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 128 is the camera result. On success the file at capturePath is decoded at roughly
        // 640x960 or more and handed to the callback; otherwise the temp file created by
        // launchCamera is deleted.
        if (requestCode == 128)
        {
            if (resultCode == RESULT_OK)
                pendingCallback.onCoverPicked(decodeSampled(640, 960, capturePath));
            else if (capturePath != null)
                new File(capturePath).delete();
            // Both are cleared whatever the result, so a stale callback cannot receive a later
            // image.
            pendingCallback = null;
            capturePath = null;
        } else if (requestCode == 129)
        {
            // 129 is the gallery result: the picked URI is resolved to a file path through the
            // MediaStore DATA column, and if no row or path comes back an add-photo error is
            // reported.
            if (data != null)
            {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor imageCursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String imagePath = null;

                if (imageCursor.moveToFirst())
                {
                    int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
                    imagePath = imageCursor.getString(columnIndex);
                }
                imageCursor.close();

                if (imagePath != null)
                {
                    pendingCallback.onCoverPicked(decodeSampled(640, 960, imagePath));
                } else
                {
                    pendingCallback.showAddPhotoError();
                }
            }
            // Cleared even when no data came back, for example when the pick was cancelled.
            pendingCallback = null;
        } else if (requestCode == 130)
        {
            // 130 delivers the file chosen for export; it is passed on only if the settings dialog
            // is still open.
            if (data != null)
            {
                Uri selectedFile = data.getData();
                if (this.settingsDialog != null)
                    this.settingsDialog.exportCollection(selectedFile);
            }
        } else
        {
            // Other codes go to the superclass and then to the Facebook callback manager, which
            // handles login results.
            super.onActivityResult(requestCode, resultCode, data);
            FacebookConnectHelper.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }


    @Override
    public void onBackPressed()
    {
        // Back does not finish the activity directly; it asks for confirmation, and ExitListener
        // handles the answer.
        ErrorDialog errorDialog = new ErrorDialog(this, "Voulez vous quitter BdBuzz?", "", new ExitListener(this));
        errorDialog.setTitleText("BdBuzz : ");
        errorDialog.show();
    }

    /**
     * Closes any album sheet and any open settings dialog before opening a new one; as with the
     * cart dialog, small screens get the compact variant.
     */
    public void showSettings()
    {
        // Removing potential detail sheets
        if (this.detailDialog != null)
            this.detailDialog.goBack();
        this.detailDialog = null;

        // Closing currently opened settings dialog
        if (this.settingsDialog != null)
            this.settingsDialog.dismiss();

        // Settings
        if (swFlag < 2 && sizeFlag < 3)
            this.settingsDialog = new LoginActivity(this, true);
        else
            this.settingsDialog = new LoginActivity(this);
        this.settingsDialog.show();
    }

    /**
     * Drops the reference to the settings dialog without dismissing it.
     */
    public void clearSettingsDialog()
    {
        this.settingsDialog = null;
    }

    /**
     * True when at least one activity handles the action in the default category.
     */
    public static boolean isIntentResolvable(Context context, String intentName)
    {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(intentName);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0)
        {
            return true;
        }
        return false;
    }


    public LoginActivity getSettingsDialog()
    {
        return this.settingsDialog;
    }

    public void addListener(ConfigurationListener listener)
    {
        this.listeners.add(listener);
    }

    /**
     * Frees the paper and collection tab caches whatever level is given, then requests a garbage
     * collection.
     */
    public static void releaseCaches(int level)
    {
        if (papierTab != null)
            papierTab.freeMemory();
        if (collectionTab != null)
            collectionTab.freeMemory();

        System.gc();
    }

    /**
     * Closes any sheet, then chooses the tab. From the collection tab, with paper management on
     * and no forced focus, it moves to paper; otherwise it moves to digital unless it is already
     * on paper without forcing. For example, on tab 0 with paper management off it goes to tab 2
     * and runs a digital series search, while staying on tab 1 runs a paper series search.
     */
    public void openResults(String query, boolean forceFocus)
    {
        if (this.detailDialog != null)
            this.detailDialog.goBack();
        this.detailDialog = null;

        if (tabHost.getCurrentTab() == 0 && AppSettings.enablePaperGestion && !forceFocus)
            tabHost.setCurrentTab(1);
        else if (tabHost.getCurrentTab() != 1 || forceFocus)
            tabHost.setCurrentTab(2);

        // The search follows the tab actually shown: unless the digital tab is current and its
        // screen exists, the paper tab searches.
        if (tabHost.getCurrentTab() == 2 && numeriqueTab != null)
            numeriqueTab.loadSerie(query);
        else if (papierTab != null)
            papierTab.searchBySeries(query);
    }

    /**
     * The chosen image comes back to onActivityResult with request code 129.
     */
    public void pickImage(AlbumPersoInfo callback)
    {
        pendingCallback = callback;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 129);
    }

    /**
     * capturePath is reset, so only the file created by this launch is used or deleted.
     */
    public void startCapture(AlbumPersoInfo callback)
    {
        capturePath = null;
        pendingCallback = callback;
        launchCamera();
    }

    /**
     * Before Android 6.0 permissions are granted at install, so the alternate page opens at once.
     * Otherwise a missing grant is requested with code 42001, and onRequestPermissionsResult calls
     * back here.
     */
    public void requestContactsPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 42001);
            } else
            {
                if (detailDialog != null)
                    detailDialog.showAlternatePage();
            }
        } else
        {
            if (detailDialog != null)
                detailDialog.showAlternatePage();
        }
    }

    private void launchCamera()
    {
        // On Android 6.0 and later a missing storage grant triggers a request with code 42002 and
        // an early return; the flow restarts from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            boolean permissionGranted = true;

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42002);
                permissionGranted = false;
            }

            if (!permissionGranted) {
                return;
            }
        }

        // Without an open album sheet the capture is abandoned silently, and pendingCallback stays
        // set.
        if (detailDialog == null)
            return;

        // The file name starts with a US-locale timestamp; createTempFile inserts a generated part
        // between that prefix and the "_perso5" suffix, inside Pictures/bdBuzz.
        String imageFileName = "bdBuzz_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bdBuzz");
        File imageFile = null;

        // The folder is created if absent; if that fails, no file is made and the error branch
        // below runs.
        boolean exists = (storageDir.exists());
        if(!exists){
            exists = (storageDir.mkdirs());
        }

        if (exists) {

            try
            {
                imageFile = File.createTempFile(imageFileName, "_perso5", storageDir);
                capturePath = imageFile.getAbsolutePath();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (imageFile != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets a content URI under a FileProvider authority built from the
            // package name and writes the full-size photo to that file; the result returns with
            // code 128.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".com.EvriTia.BdBuzz.provider",imageFile));

            startActivityForResult(takePictureIntent, 128);
        } else {
            // No file could be created, so the callback is told and the pending state is cleared.
            pendingCallback.showAddPhotoError();
            pendingCallback = null;
            capturePath = null;

        }

    }

    public void markIntroShown()
    {
        introShown = true;
    }

    /**
     * Closes the sheet through its back action and forgets it; does nothing when no sheet is open.
     */
    public void closeDetailDialog()
    {
        if (this.detailDialog != null)
        {
            this.detailDialog.goBack();
            this.detailDialog = null;
        }
    }

    public SharedPreferences getPrefs()
    {
        // The preferences file is named after the package.
        return getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }
}
