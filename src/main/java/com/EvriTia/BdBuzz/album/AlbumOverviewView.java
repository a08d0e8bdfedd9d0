/*
 * Builds one album's detail panel, keeps it in step with the album and its download state, and
 * sends user actions to the owning sheet or to the download services. The constructor inflates the
 * layout, binds views, styles the buttons and calls arrangeLayouts. refreshView then picks which
 * action buttons show and which state each button carries, and onClick reads that state back from
 * each button's ButtonViewHolder tag to choose what to do. Queue, HTTP and image callbacks run
 * through the listener interfaces and are filtered by album id. The static
 * AppSettings.currentDownloadKey acts as a single preview lock, and progressBar and progressWheel
 * exist only after setProgressVisible has run, which refreshView always does.
 */
package com.EvriTia.BdBuzz.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.download.DownloadListener;
import com.EvriTia.BdBuzz.download.DownloadManagerDialog;
import com.EvriTia.BdBuzz.download.DownloadQueue;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.player.BookDownloader;
import com.EvriTia.BdBuzz.player.Player;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.ButtonViewHolder;
import com.EvriTia.BdBuzz.util.CoverImageLoader;
import com.EvriTia.BdBuzz.web.PasswordVerifier;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.dialog.ErrorDialog;

/**
 * Most actions cast the PagerMarker listener to AlbumSheet, so any listener other than an
 * AlbumSheet fails on the first such call.
 */
public class AlbumOverviewView implements
        View.OnClickListener,
        ConnectionListener,
        DownloadListener,
        ImageLoadingListener {
    Context context;
    private PagerMarker listener;
    private Album album;
    private String progressFormat;
    /**
     * Mode 3 gets a separate button layout in refreshView, onClick and setButtonsEnabled, and it
     * also hides the subscribe button.
     */
    private int mode;
    private int layoutStyle;
    /**
     * Only read in mode 3, where -1 makes refreshView show the numeric action button.
     */
    private int position;
    private AlbumDownloader downloadTask = null;

    /**
     * Downloads the page list in previewPages for the state-7 preview and is cancelled by
     * releaseTasks.
     */
    private BookDownloader previewDownloader = null;
    private View locNumButton;
    private View buyPaperButton;
    private View numActionButton;
    private View buyNumButton;
    private TextView titleText;
    private TextView subtitleText;

    private TextView downloadText;
    private ProgressBar progressBar;
    private ProgressWheel progressWheel;
    private TextView progressWheelText;
    private ImageView collectionPin, paperPin, wishPin, followPin;
    private ImageView loanPin;
    /**
     * Album id of the preview started by startPreviewDownload; onPreviewSaved refreshes only if it
     * still matches the bound album, because setAlbum may have swapped albums since.
     */
    private String downloadingId;
    public View rootView;
    private RelativeLayout progressLayout;
    private RelativeLayout pinLayout;
    private LinearLayout shareLayout;
    private AlbumInfoView infoView;
    /**
     * HTTP request for the album detail used by the state-7 path; its reply arrives in onResponse.
     */
    private HttpRequest detailLoader;
    private TextView resumeText;
    private RelativeLayout mediaLayout, topLayout;
    private ImageView coverView;
    private View subscribeButton;

    public AlbumOverviewView(Context context, Album album, PagerMarker listener, int mode, int position, int layoutStyle) {
        this.context = context;
        this.album = album;
        this.listener = listener;
        this.mode = mode;
        this.layoutStyle = layoutStyle;
        this.position = position;

        rootView = View.inflate(context, R.layout.album_overview, null);
        coverView = (ImageView) rootView.findViewById(R.id.albumOverView_couv);
        collectionPin = (ImageView) rootView.findViewById(R.id.albumOverView_pin_numCollec);
        paperPin = (ImageView) rootView.findViewById(R.id.albumOverView_pin_papierCollec);
        wishPin = (ImageView) rootView.findViewById(R.id.albumOverView_pin_wish);
        followPin = (ImageView) rootView.findViewById(R.id.albumOverView_pin_suivi);
        loanPin = (ImageView) rootView.findViewById(R.id.albumOverView_pin_pret);

        titleText = (TextView) rootView.findViewById(R.id.albumOverView_title);
        subtitleText = (TextView) rootView.findViewById(R.id.albumOverView_subTitle);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.albumOverView_progressLayout);
        pinLayout = (RelativeLayout) rootView.findViewById(R.id.albumOverView_pinLayout);

        downloadText = (TextView) rootView.findViewById(R.id.albumOverView_progressDownloadTxt);

        progressWheelText = (TextView) rootView.findViewById(R.id.albumOverView_progressWhellTxt);

        resumeText = (TextView) rootView.findViewById(R.id.albumOverView_resume);
        mediaLayout = (RelativeLayout) rootView.findViewById(R.id.albumOverView_medLayout);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.albumOverView_topLayout);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.albumOverView_shareLayout);

        buyPaperButton = rootView.findViewById(R.id.albumOverView_buyPaperBut);
        buyNumButton = rootView.findViewById(R.id.albumOverView_buyNumBut);
        numActionButton = rootView.findViewById(R.id.albumOverView_numActionBut);
        locNumButton = rootView.findViewById(R.id.albumOverView_locNumBut);
        subscribeButton = rootView.findViewById(R.id.albumOverView_aboBut);

        buyPaperButton.setOnClickListener(this);
        buyNumButton.setOnClickListener(this);
        numActionButton.setOnClickListener(this);
        locNumButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);

        progressLayout.setOnClickListener(this);

        coverView.setOnClickListener(this);

        ActionButtonStyler styler = ActionButtonStyler.getInstance();

        Typeface font = styler.defaultFont;
        downloadText.setTypeface(font);
        progressWheelText.setTypeface(font);

        // Some layouts have no title view of their own, and then the title is written into the
        // sheet's shared title view.
        if (titleText == null)
            titleText = ((AlbumSheet) listener).getTitleView();

        Button btNext = (Button) rootView.findViewById(R.id.albumSheet_barNext);
        Button btPrev = (Button) rootView.findViewById(R.id.albumSheet_barPrev);
        // Navigation buttons are styled and handed to the sheet only when the layout holds both of
        // them.
        if (btPrev != null && btNext != null) {
            btPrev.setTypeface(styler.decorativeFont);
            btPrev.setText("\uf092");

            btNext.setTypeface(styler.decorativeFont);
            btNext.setText("\uf093");

            ((AlbumSheet) listener).bindNavButtons(btPrev, btNext);
        }
        if (resumeText != null) {
            Typeface font2 = styler.lightFont;
            resumeText.setTypeface(font2);
        }

        Button btFB = (Button) rootView.findViewById(R.id.albumOverView_shareFB);
        if (btFB != null) {
            btFB.setTypeface(styler.iconFont);
            btFB.setText("\uf09a");
            btFB.setOnClickListener(this);
        }

        Button btTwit = (Button) rootView.findViewById(R.id.albumOverView_shareTwitter);
        if (btTwit != null) {
            btTwit.setTypeface(styler.iconFont);
            btTwit.setText("\uf099");
            btTwit.setOnClickListener(this);
        }

        Button btMail = (Button) rootView.findViewById(R.id.albumOverView_shareMail);
        if (btMail != null) {
            btMail.setTypeface(styler.iconFont);
            btMail.setText("\uf0e0");
            btMail.setOnClickListener(this);
        }

        titleText.setTypeface(font);
        subtitleText.setTypeface(font);

        // These are the starting states only; refreshView applies the real states, which onClick
        // later reads back from each button's tag.
        styler.applyState(buyNumButton, 0);
        styler.applyState(buyPaperButton, 1);
        styler.applyState(locNumButton, 0);
        styler.applyState(numActionButton, 3);
        styler.applyState(subscribeButton, 4);

        // The info block is optional in the layout, so infoView stays null without it, and
        // setAlbum checks for that.
        View infoLayout = rootView.findViewById(R.id.albumOverView_infoLayout);
        if (infoLayout != null) {
            infoView = new AlbumInfoView(context, album, 0, false);
            infoView.root = infoLayout;
            infoView.findViews();
            infoView.bindAlbum();

        }

        arrangeLayouts();
    }

    /**
     * Only extra-large screens are rearranged, and smaller screens keep the inflated layout as it
     * is. Each view is first detached from its current parent because Android refuses to add a
     * view that already has a parent, so setLayoutStyle can call this again to move the views for
     * a new style.
     */
    private void arrangeLayouts() {
        if (Main.isXLargeScreen()) {

            ViewGroup parent = (ViewGroup) mediaLayout.getParent();
            if (parent != null)
                parent.removeView(mediaLayout);

            // Below the XX-large size the share block also moves, so it is detached here and added
            // again further down.
            if (!Main.isXXLargeScreen()) {
                parent = (ViewGroup) shareLayout.getParent();
                if (parent != null)
                    parent.removeView(shareLayout);
            }

            // Style 1 stacks the blocks under the top layout. On XX-large screens the share block
            // keeps its inflated place and only the media block goes below the top, and on other
            // screens share goes below the top and media below share.
            if (layoutStyle == 1) {
                RelativeLayout root = (RelativeLayout) rootView;
                if (Main.isXXLargeScreen()) {
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.BELOW, R.id.albumOverView_topLayout);
                    params2.setMargins(0, ScreenInfo.toPx(10), 0, 0);
                    root.addView(mediaLayout, params2);
                } else {
                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params3.addRule(RelativeLayout.BELOW, R.id.albumOverView_topLayout);
                    params3.setMargins(0, 0, 0, ScreenInfo.toPx(10));
                    root.addView(shareLayout, params3);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.BELOW, R.id.albumOverView_shareLayout);
                    root.addView(mediaLayout, params2);
                }
            } else {
                // Other styles put the media block inside the top layout, to the right of the
                // cover and under the summary, with a 10 dp margin on each side converted by
                // ScreenInfo.toPx.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.albumOverView_resume);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.albumOverView_couv);
                params.setMargins(ScreenInfo.toPx(10), ScreenInfo.toPx(10), ScreenInfo.toPx(10), ScreenInfo.toPx(10));
                topLayout.addView(mediaLayout, params);
                if (!Main.isXXLargeScreen()) {
                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params3.addRule(RelativeLayout.BELOW, R.id.albumOverView_couv);
                    params3.setMargins(0, ScreenInfo.toPx(60), 0, ScreenInfo.toPx(10));
                    topLayout.addView(shareLayout, params3);
                }


            }
        }
    }

    /**
     * Switches between the determinate bar with its percent text, used when a numeric progress is
     * known, and the spinning wheel, used while a job waits or has no progress. It uses
     * progressBar and progressWheel, so setProgressVisible must have run first.
     */
    private void setDownloadProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.VISIBLE);

            progressWheel.setVisibility(View.GONE);
            progressWheelText.setVisibility(View.GONE);

        } else {
            progressBar.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);

            progressWheel.setVisibility(View.VISIBLE);
            progressWheelText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The progress block and the pin block trade places, and INVISIBLE keeps the hidden one's
     * space so the layout does not jump.
     */
    final void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        pinLayout.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);

        // These two views are looked up here lazily, which is why the progress helpers can only be
        // used after this method has run once.
        if (progressWheel == null) {
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.albumOverView_progressWheel);
        }
        if (progressBar == null) {
            progressBar = (ProgressBar) rootView.findViewById(R.id.albumOverView_progressDownload);
        }
    }

    /**
     * Decides whether the subscribe button shows: VISIBLE only outside mode 3 when subscriptionIds
     * has at least one non-empty part between ';' separators. For example "12;" shows it, while
     * null or ";;" gives GONE.
     */
    private int getShareVisibility() {
        if (mode != 3) {
            if (album.subscriptionIds != null) {
                String[] parts = album.subscriptionIds.split(";");
                for (int i = 0; i < parts.length; i++) {
                    String part = parts[i];
                    if (part.length() > 0) {
                        return View.VISIBLE;
                    }
                }
            }
        }
        return View.GONE;
    }

    /**
     * Expects progress on a 0 to 300 scale and gives the bar the raw value but the text a percent.
     * For example 150 becomes 150*100/300 = 50, shown as "50%" through the format string, which is
     * loaded once and cached.
     */
    final void setDownloadProgress(int progress) {
        //max 300
        int prog = progress * 100 / 300;
        if (progressFormat == null)
            progressFormat = context.getString(R.string.app_downloadInProgress);

        progressBar.setProgress(progress);
        downloadText.setText(String.format(progressFormat, prog + "%"));
    }

    /**
     * Rebinds the same views to another album, so a cover with a different id is reloaded and a
     * stale preview result is ignored through downloadingId.
     */
    public void setAlbum(Album album) {
        this.album = album;
        if (infoView != null)
            infoView.setAlbum(album);
        refreshView();
    }


    /**
     * Stores the new style and moves the blocks again, which only changes anything on extra-large
     * screens.
     */
    public void setLayoutStyle(int style) {
        layoutStyle = style;
        arrangeLayouts();
    }

    /**
     * returnCode carries the album id here, and replies for other albums are dropped because
     * several panels can listen to the same queue.
     */
    @Override
    public void onServerError(int returnCode, String message, int header, String albumId) {
        if (returnCode != album.getAlbumIdNumber())
            return;

        setProgressVisible(false);
        setButtonsEnabled(false);
        // A 550 header leads to the password prompt instead of a plain error.
        if (header == 550) {
            PasswordVerifier act = new PasswordVerifier();
            act.showPasswordDialog(context);
        } else {
            ErrorDialog error = new ErrorDialog(context, "Le t\u00e9l\u00e9chargement \u00e0 \u00e9chou\u00e9", message);
            error.show();
        }
    }

    /**
     * Reads result.previews[0].planches into previewPages and shows the numeric action button,
     * which refreshView set to state 7 but hid, only when at least one page URL came back.
     * Malformed JSON is only logged, so the button stays hidden.
     */
    @Override
    public void onResponse(String response, int albumId) {
        MettanLogger.logError("ret : " + response);
        try {
            JSONObject ret = new JSONObject(response);
            JSONObject obj = ret.getJSONObject("result");

            JSONArray prevs = obj.getJSONArray("previews");
            JSONArray prev = prevs.getJSONObject(0).getJSONArray("planches");

            previewPages = new ArrayList();
            for (int i = 0; i < prev.length(); i++) {
                String url = prev.getString(i);
                previewPages.add(url);
            }
            if (previewPages != null && previewPages.size() > 0)
                numActionButton.setVisibility(View.VISIBLE);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the album is reloaded from the database before refreshView so that ownership and
     * download flags are current.
     */
    @Override
    public void onDownloaded(int returnCode, int mode) {
        if (returnCode != album.getAlbumIdNumber())
            return;
        setProgressVisible(false);
        setButtonsEnabled(false);
        album.loadFromDb();
        refreshView();
        // Mode 2 opens the player at once on the "EX" directory, releasing caches first. Any other
        // mode only broadcasts event 8000 with the series id.
        if (mode == 2) {
            Intent intent = new Intent().setClass(context, Player.class);
            intent.putExtra("dirname", "EX");
            intent.putExtra("type", 1);
            Main.releaseCaches(0);
            context.startActivity(intent);
        } else {
            ListenerRegistry.getInstance().notifyWith(8000, album.serieId);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * When a cover fails to load, the fallback loader is handed the same URL and view.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        CoverImageLoader.loadCoverFallback(imageUri, view);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onFailed(int returnCode, String message) {
        if (returnCode != album.getAlbumIdNumber())
            return;
        setProgressVisible(false);
        setButtonsEnabled(false);
        ErrorDialog error = new ErrorDialog(context, "Le t\u00e9l\u00e9chargement \u00e0 \u00e9chou\u00e9", message);
        error.show();
    }

    /**
     * The first numeric update switches from the wheel to the bar, and later updates only move the
     * bar because it is then no longer GONE.
     */
    @Override
    public void onProgress(int returnCode, int progress) {
        if (returnCode != album.getAlbumIdNumber())
            return;
        if (!(progressBar.getVisibility() == View.GONE))
            ;
        else
            setDownloadProgressVisible(true);
        setDownloadProgress(progress);
    }

    /**
     * A cancelled job for this album returns the panel to its idle look with the pins shown again.
     */
    @Override
    public void onCancelled(int returnCode) {
        if (returnCode != album.getAlbumIdNumber())
            return;
        setProgressVisible(false);
        setButtonsEnabled(false);
    }

    @Override
    public void onError(int code) {

    }

    public void logPaperApiError(String message) {
        MettanLogger.logError("AmazonPapierApi ERROR : " + message);
    }

    /**
     * Writes the price with a euro sign into the paper button's price label and makes the label
     * visible.
     */
    public void showPaperPrice(String price) {
        ActionButtonStyler styler = ActionButtonStyler.getInstance();
        ButtonViewHolder holder = styler.getViewHolder(buyPaperButton, 1);

        holder.priceLabel.setVisibility(View.VISIBLE);
        holder.priceLabel.setText(price + "\u20ac");

    }

    /**
     * Besides the message, this clears the single-download lock so that another preview can start.
     */
    public void showErrorDialog(String msg) {
        ErrorDialog dialog = new ErrorDialog(context, msg);
        dialog.show();
        AppSettings.currentDownloadKey = null;

        setProgressVisible(false);
        setButtonsEnabled(false);
    }

    /**
     * Frees the lock and resets the panel before opening the player for this album.
     */
    public void cancelAndReload() {
        AppSettings.currentDownloadKey = null;
        setButtonsEnabled(false);
        setProgressVisible(false);
        Main.instance.openPlayer(album, true);
    }

    /**
     * Each button's ButtonViewHolder tag holds the state set in refreshView, and that state
     * chooses the action.
     */
    @Override
    public void onClick(View v) {
        ButtonViewHolder holder;
        switch (v.getId()) {
            case R.id.albumOverView_numActionBut:

                ButtonViewHolder holder0 = (ButtonViewHolder) numActionButton.getTag();
                // In mode 3, state 3 means the album is already downloaded and is opened through
                // the sheet, and any other state queues the download.
                if (mode == 3) {
                    if (holder0.state == 3) {
                        ((AlbumSheet) listener).addAndClose();
                    } else {
                        DownloadQueue dl = DownloadQueue.getInstance();
                        // enqueue returns false when the queue does not accept the album, and then
                        // nothing changes. On success the wheel is shown until the first progress
                        // value and event 9000 goes out with the series id.
                        if (dl.enqueue(album, 3, 2, ((AlbumSheet) listener).getSeriesInfo())) {
                            setProgressVisible(true);
                            setButtonsEnabled(true);
                            setDownloadProgressVisible(false);

                            dl.addListener(this, album.getAlbumIdNumber());
                            ListenerRegistry.getInstance().notifyWith(9000, album.serieId);
                        }
                    }
                } else {
                    // Outside mode 3 the states are: 2 starts the numeric preview, 7 the paper
                    // preview from previewPages, 3 opens an owned digital album, and 5 queues the
                    // owned album.
                    if (holder0.state == 2) {
                        startPreviewDownload();
                    } else if (holder0.state == 7) {
                        AnalyticsTracker.getInstance().logValueEvent("preview_papier", album.albumId);

                        // Same single-download lock as startPreviewDownload, but the key is set
                        // here before BookDownloader writes into the "EX" folder under the numeric
                        // storage path.
                        if (AppSettings.currentDownloadKey == null) {
                            setProgressVisible(true);
                            setDownloadProgressVisible(true);
                            setButtonsEnabled(true);
                            AppSettings.currentDownloadKey = "EX" + album.albumId;

                            previewDownloader = new BookDownloader(context, this);
                            String path = StorageUtils.getStoragePath("/BdBuzz/numerique/", context);
                            path = path + "EX";
                            previewDownloader.startDownload(previewPages, new File(path));
                        } else {
                            ErrorDialog dialog = new ErrorDialog(context, "Erreur ! Une autre bd est deja en cours de telechargement ", "Veuillez patienter");
                            dialog.setTitle("Erreur");
                            dialog.show();
                        }
                    } else if (holder0.state == 3) {
                        if (album.isDigital) {
                            ((AlbumSheet) listener).addAndClose();
                        }
                    } else if (holder0.state == 5) {
                        DownloadQueue dl = DownloadQueue.getInstance();
                        if (dl.enqueue(album, 1, 1, null)) {
                            setProgressVisible(true);
                            setButtonsEnabled(true);
                            setDownloadProgressVisible(false);
                            dl.addListener(this, album.getAlbumIdNumber());
                        }

                    }
                }
                break;
            case R.id.albumOverView_buyPaperBut:
                ((AlbumSheet) listener).showLoadingPage();
                break;
            case R.id.albumOverView_aboBut:
                ((AlbumSheet) listener).onSubscribe();
                break;
            case R.id.albumOverView_couv:
                ((AlbumSheet) listener).showAlbumPanel();
                break;
            case R.id.albumOverView_buyNumBut:
                holder = (ButtonViewHolder) buyNumButton.getTag();
                // State 6 is the free-album state set in refreshView when the price is 0, so the
                // button adds the album instead of buying it.
                if (holder.state == 6)
                    ((AlbumSheet) listener).addFreeAlbum();
                else
                    ((AlbumSheet) listener).buyAlbum();
                break;
            // The download manager opens only while no preview holds the lock. Extra-large screens
            // use the plain dialog constructor and others pass true.
            case R.id.albumOverView_progressLayout:
                if (AppSettings.currentDownloadKey == null) {
                    if (Main.isXLargeScreen())
                        new DownloadManagerDialog(context).show();
                    else
                        new DownloadManagerDialog(context, true).show();
                }
                break;
            case R.id.albumOverView_locNumBut:
                holder = (ButtonViewHolder) locNumButton.getTag();
                // State 2 turns the rent button into a preview button. refreshView sets that state
                // in mode 3, while outside mode 3 it uses state 8.
                if (holder.state == 2)
                    startPreviewDownload();
                else
                    ((AlbumSheet) listener).rentAlbum();
                break;
            // The three share buttons open, in order, the sheet's purchase, download and sharing
            // dialogs.
            case R.id.albumOverView_shareFB:
                ((AlbumSheet) listener).showPurchaseDialog();
                break;
            case R.id.albumOverView_shareMail:
                ((AlbumSheet) listener).showDownloadDialog();
                break;
            case R.id.albumOverView_shareTwitter:
                ((AlbumSheet) listener).showSharingDialog();
                break;


        }
    }

    /**
     * Preview progress comes on a 0 to 100 scale and is tripled for setDownloadProgress. For
     * example 40 becomes 120, shown as 40%.
     */
    public void setPreviewProgress(int progress) {
        if (!(progressBar.getVisibility() == View.GONE))
            ;
        else
            setDownloadProgressVisible(true);
        setDownloadProgress(progress * 3);
    }

    /**
     * Writes a marker file named MettanManifest into the saved preview folder and then acts on
     * openWith. If the storage folder cannot be obtained, nothing happens.
     */
    public void onPreviewSaved(String mainDir, int openWith) {
        String path = "BdBuzz/numerique/" + mainDir;
        File root = StorageUtils.getStorageDir(context, path);

        if (root != null) {
            File file = new File(root, "MettanManifest");

            FileOutputStream s = null;
            try {
                s = new FileOutputStream(file);
                OutputStreamWriter wr = new OutputStreamWriter(s);
                String content = "the Ultimate Question of Life, the Universe and Everything";
                wr.write(content);
                wr.flush();


                // Write errors are only logged, and the finally block closes the stream again
                // through closeQuietly, so a failure still goes on to the openWith step.
                s.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppUtils.closeQuietly(s);
            }
            // openWith 1 opens the player with type 1 and openWith 3 with type 2. Any other value
            // records the folder as downloaded and refreshes the panel if it still shows the same
            // album.
            if (openWith == 1 || openWith == 3) {
                Intent intent = new Intent().setClass(context, Player.class);
                intent.putExtra("dirname", "EX");
                if (openWith == 1)
                    intent.putExtra("type", 1);
                else
                    intent.putExtra("type", 2);
                Main.releaseCaches(0);

                context.startActivity(intent);
            } else {
                AlbumCollection.addDownloadedAlbum(mainDir);
                if (downloadingId != null && downloadingId.compareTo(album.albumId) == 0) {
                    album.loadFromDb();
                    refreshView();
                }
            }
        }
    }

    /**
     * Preview page URLs filled by onResponse and read by the state-7 click. refreshView resets
     * this to null.
     */
    private ArrayList previewPages = null;

    public void startPreviewDownload() {

        AnalyticsTracker.getInstance().logValueEvent("preview_numerique", album.albumId);

        // AppSettings.currentDownloadKey works as a single-download lock. It holds the "EX" + albumId
        // directory while a preview downloads, and is cleared in showErrorDialog and
        // cancelAndReload. A second preview is refused while it is set.
        if (AppSettings.currentDownloadKey == null) {

            String mainDir = "EX" + album.albumId;
            setProgressVisible(true);
            setButtonsEnabled(true);
            // In mode 3, setButtonsEnabled(true) leaves the numeric action button alone, so it is
            // disabled here to block a second click in every mode.
            numActionButton.setEnabled(false);
            setDownloadProgressVisible(true);

            // The handler gets the folder name and openWith 1. downloadingId is set before the
            // download starts so that a result for this album can be recognised later.
            DownloadHandler handler = new DownloadHandler(this, mainDir, 1);
            downloadTask = new AlbumDownloader(context, handler, 1, album);

            downloadingId = album.albumId;
            AppSettings.currentDownloadKey = mainDir;
            downloadTask.startDownload();

        } else {
            ErrorDialog dialog = new ErrorDialog(context, "Erreur ! Une autre bd est deja en cours de telechargement ", "Veuillez patienter");
            dialog.setTitle("Erreur");
            dialog.show();
        }

    }

    /**
     * Stops the album download, the detail request and the page download, then nulls each field,
     * so a second call does nothing.
     */
    public void releaseTasks() {
        if (downloadTask != null)
            downloadTask.stopDownload();
        downloadTask = null;
        if (detailLoader != null)
            detailLoader.cancel();
        detailLoader = null;

        if (previewDownloader != null)
            previewDownloader.cancelDownload();
        previewDownloader = null;
    }

    /**
     * Rebuilds the panel from the album: cover, pins, titles, then the button set for the mode,
     * then the queue state. previewPages is cleared first so that old preview URLs never serve a
     * new album.
     */
    public void refreshView() {
        previewPages = null;

        String coverUrl = album.getCoverUrl(Main.isLargeScreen() ? 2 : 1);
        // Cover size in dp: 140x200 by default, 250x357 on large screens. The large check comes
        // first, so the 280x400 size is used only when isLargeScreen is false and isXLargeScreen
        // is true.
        int dim_x = 140;
        int dim_y = 200;
        if (Main.isLargeScreen()) {
            dim_x = 250;
            dim_y = 357;
        } else if (Main.isXLargeScreen()) {
            dim_x = 280;
            dim_y = 400;
        }

        String current = (String) coverView.getTag();
        // The view tag holds the album id of the cover now shown, so the same cover is not loaded
        // twice, for example when a download finishes.
        if (current == null || current.compareTo(album.albumId) != 0) {
            coverView.setTag(album.albumId);
            // Full is passed when the album is owned or the series has saved subscription rights.
            boolean full = album.owned || AboManager.getInstance().hasRightsSaved(album.serieId);

            CoverImageLoader.displayImageWithListener(coverUrl, context, coverView, new ImageSize(ScreenInfo.toPx(dim_x), ScreenInfo.toPx(dim_y)), full, 2, this);
        }

        collectionPin.setVisibility(album.isDigital ? View.VISIBLE : View.INVISIBLE);
        paperPin.setVisibility(album.isPaper ? View.VISIBLE : View.INVISIBLE);
        wishPin.setVisibility(album.wished ? View.VISIBLE : View.INVISIBLE);
        followPin.setVisibility(album.hasSerieId() ? View.VISIBLE : View.INVISIBLE);
        loanPin.setVisibility(AppUtils.isBlank(album.lentTo) ? View.INVISIBLE : View.VISIBLE);

        // A volume of -1 means no volume, so the title has no "- tome" suffix. Volume 3 gives
        // "Series- tome 3".
        String vol = album.volume > -1 ? "- tome " + album.volume : "";
        titleText.setText(album.getNormalizedSerieTitle() + vol);
        subtitleText.setText(album.getNormalizedTitle());
        if (resumeText != null)
            resumeText.setText(album.summary);

        if (mode == 3) {
            ActionButtonStyler styler = ActionButtonStyler.getInstance();
            buyPaperButton.setVisibility(View.GONE);
            buyNumButton.setVisibility(View.GONE);
            locNumButton.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(getShareVisibility());
            styler.applyState(locNumButton, 2);

            // In mode 3, only position -1 shows the numeric button. It is state 3 if the registry
            // already holds the album, which also hides the rent button, and state 5 if the
            // registry does not.
            if (position == -1) {
                numActionButton.setVisibility(View.VISIBLE);
                if (DownloadRegistry.getInstance().contains(album.albumId)) {
                    styler.applyState(numActionButton, 3);
                    locNumButton.setVisibility(View.GONE);
                } else {
                    styler.applyState(numActionButton, 5);
                }
            } else {
                numActionButton.setVisibility(View.GONE);
            }


        } else {
            ActionButtonStyler styler = ActionButtonStyler.getInstance();
            boolean asDigital = false;
            // The paper button shows only when paper management is on and the album is not yet in
            // the paper collection, and an ISBN lookup starts with this panel as the callback.
            if (!album.isPaper && AppSettings.enablePaperGestion) {
                buyPaperButton.setVisibility(View.VISIBLE);
                SearchService.getInstance().searchIsbn(album.isbn, this);
                styler.applyState(buyPaperButton, 1);


            } else {
                buyPaperButton.setVisibility(View.GONE);
            }
            subscribeButton.setVisibility(getShareVisibility());

            Double price;
            // Both the buy and rent buttons hide when no digital edition exists or the album is
            // already owned digitally.
            if (!album.isDigitalAvailable() || album.isDigital) {
                buyNumButton.setVisibility(View.GONE);
                locNumButton.setVisibility(View.GONE);
            } else {

                // A price of 0 makes the buy button the free state 6 and hides renting. A price of
                // -1 hides the buy button, and any other value shows it with the price, for
                // example 4.99 shown as "4.99€".
                price = album.getPaperPrice();
                if (price == 0) {
                    buyNumButton.setVisibility(View.VISIBLE);
                    styler.applyState(buyNumButton, 6);
                    asDigital = true;
                    locNumButton.setVisibility(View.GONE);
                } else {
                    asDigital = price > -1;
                    if (!asDigital)
                        buyNumButton.setVisibility(View.GONE);
                    else {
                        buyNumButton.setVisibility(View.VISIBLE);
                        ButtonViewHolder holder = styler.getViewHolder(buyNumButton, 0);
                        styler.applyState(buyNumButton, 0);
                        holder.priceLabel.setText(price + "\u20ac");
                    }
                }
                // The rent button is evaluated only when the first price is not 0. A second price
                // of 0 gives a free 10-day rental, with its own label and icon and no price, and
                // -1 hides it.
                if (price != 0) {
                    price = album.getDigitalPrice();
                    if (price > -1) {
                        locNumButton.setVisibility(View.VISIBLE);
                        ButtonViewHolder holder = styler.getViewHolder(locNumButton, 0);
                        styler.applyState(locNumButton, 8);
                        holder.priceLabel.setText(price + "\u20ac");
                        if (price == 0) {
                            holder.textLabel.setText("Gratuit 10 jours");
                            holder.iconLabel.setText("\uf03b");
                            holder.priceLabel.setVisibility(View.GONE);
                        }
                    } else
                        locNumButton.setVisibility(View.GONE);
                }
            }

            numActionButton.setVisibility(View.VISIBLE);
            // State 2, the preview, is used when a digital edition is for sale and a buy option
            // was shown. Owned digital albums get 3 if downloaded and 5 if not, and any other
            // owned album hides the button.
            if (album.isDigitalAvailable() && !album.isDigital && asDigital) {
                styler.applyState(numActionButton, 2);
            } else {
                if (album.isDigital || album.isPaper) {
                    if (album.isDigital && AlbumCollection.isDownloaded(album.albumId)) {
                        styler.applyState(numActionButton, 3);
                    } else if (album.isDigital) {
                        styler.applyState(numActionButton, 5);
                    } else {
                        if (album.isPaper && !album.isDigital && !album.isDigitalAvailable())
                            numActionButton.setVisibility(View.GONE);
                        else
                            numActionButton.setVisibility(View.GONE);


                    }
                } else {
                    // For an album in neither collection the button is set to state 7 but stays
                    // hidden, and a detail request starts. onResponse shows the button only if
                    // preview pages come back.
                    numActionButton.setVisibility(View.GONE);
                    styler.applyState(numActionButton, 7);
                    SearchApi search = new SearchApi();
                    String url = search.signedDetailUrl(album.albumId);
                    MettanLogger.logError("detail url : " + url);

                    detailLoader = new HttpRequest(this, 1, url);
                }
            }
        }

        // getProgress returns -1 when the album is not queued, 0 while it waits, and a positive
        // value once progress is known. While the album is queued, the panel shows the matching
        // wheel or bar and registers for callbacks.
        DownloadQueue dl = DownloadQueue.getInstance();
        int index = dl.getProgress(album);
        if (index > -1) {
            setButtonsEnabled(true);
            setProgressVisible(true);
            if (index > 0) {
                setDownloadProgressVisible(true);
                setDownloadProgress(index);
            } else
                setDownloadProgressVisible(false);
            dl.addListener(this, album.getAlbumIdNumber());
        } else {
            setProgressVisible(false);
            setButtonsEnabled(false);
        }
    }

    /**
     * The flag means a download is busy, so true disables buttons and false enables them again.
     * Outside mode 3 only the numeric button is affected. In mode 3, true disables only the rent
     * button, and false re-enables both the rent and numeric buttons.
     */
    public void setButtonsEnabled(boolean enabled) {
        if (mode == 3) {
            if (enabled || numActionButton.isEnabled()) {
            } else {
                numActionButton.setEnabled(!enabled);
            }
            locNumButton.setEnabled(!enabled);
        } else {
            numActionButton.setEnabled(!enabled);
        }
    }

}
