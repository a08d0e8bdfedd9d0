/*
 * Builds the overview panel of a series sheet from an inflated layout and fills it from a Serie:
 * cover image, title, four detail lines, resume, a list toggle button and a read/download button
 * that swaps with a progress area. bind must run first, since every refresh path reads the bound
 * serie. Subscription labels are recomputed on bind and whenever the shared ListenerRegistry fires
 * event 6000. For sheet type 3 with aboState 2, the album at the series' planche position decides
 * the read button text or the progress view, and DownloadQueue callbacks are followed for one
 * album id at a time, held in pendingTomeId. unregisterCallbacks detaches both the registry
 * listener and the download listener.
 */
package com.EvriTia.BdBuzz.serieSheet;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.download.DownloadListener;
import com.EvriTia.BdBuzz.download.DownloadManagerDialog;
import com.EvriTia.BdBuzz.download.DownloadQueue;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import app.ui.dialog.ErrorDialog;
import app.util.strings.StringHelper;
import com.pnikosis.materialishprogress.ProgressWheel;

public class SerieSheetOverview implements OnEventListener, DownloadListener {
    /**
     * Only the value 3 is tested: it picks the alternate header colours, the list toggle and read
     * button, and the arguments passed to DownloadQueue.enqueue.
     */
    private int sheetType;
    Serie serie;
    boolean unlocked = false;

    private Context context;
    private SerieSheet listener;

    private ImageView cover;

    private TextView headBarText, subText1, subText2, subText3, subText4, resumeText;
    private Button addMyListButton, readButton;

    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private ProgressWheel progressWheel;
    private TextView progressWheelText;

    /**
     * Album id whose DownloadQueue listener is registered, or -1 when none is; each download
     * callback ignores any other id.
     */
    private int pendingTomeId = -1;
    public View rootView;

    public SerieSheetOverview(Context context, int value, SerieSheet listener){
        this.context = context;
        this.listener = listener;
        this.sheetType = value;

        rootView = View.inflate(context, R.layout.serie_sheet_overview, null);

        cover = (ImageView) rootView.findViewById(R.id.serieSheetOverView_Img);
        headBarText = (TextView) rootView.findViewById(R.id.serieSheetOverView_semiHeadBarTxt);

        subText1 = (TextView) rootView.findViewById(R.id.serieSheetOverView_textsub1);
        subText2 = (TextView) rootView.findViewById(R.id.serieSheetOverView_textsub2);
        subText3 = (TextView) rootView.findViewById(R.id.serieSheetOverView_textsub3);
        subText4 = (TextView) rootView.findViewById(R.id.serieSheetOverView_textsub4);

        resumeText = (TextView) rootView.findViewById(R.id.serieSheetOverView_resume);

        addMyListButton = (Button) rootView.findViewById(R.id.serieSheetOverView_addMyListButton);
        readButton = (Button) rootView.findViewById(R.id.serieSheetOverView_readButton);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.serieSheetOverView_progressLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.serieSheetOverView_progressDownload);
        progressText = (TextView) rootView.findViewById(R.id.serieSheetOverView_progressDownloadTxt);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.serieSheetOverView_progressWheel);
        progressWheelText = (TextView) rootView.findViewById(R.id.serieSheetOverView_progressWhellTxt);
        progressLayout.setOnClickListener(new ReloadClickListener(this));

        if (Main.isXXLargeScreen()){
            addMyListButton.setTextSize(16);
            readButton.setTextSize(16);
        }
        addMyListButton.setOnClickListener(new ToggleClickListener(this));
        readButton.setOnClickListener(new ActionClickListener(this));

        ActionButtonStyler styler = ActionButtonStyler.getInstance();
        headBarText.setTypeface(styler.boldFont);
        headBarText.setTextSize(21);

        subText1.setTypeface(styler.defaultFont);
        subText2.setTypeface(styler.defaultFont);
        subText3.setTypeface(styler.defaultFont);
        subText4.setTypeface(styler.defaultFont);
        subText1.setTextSize(19);
        subText2.setTextSize(19);
        subText3.setTextSize(19);
        subText4.setTextSize(19);

        resumeText.setTypeface(styler.lightFont);
        resumeText.setTextSize(19);

        TextView sh1 = (TextView) rootView.findViewById(R.id.serieSheetOverView_sectionHeaderTxt1);
        sh1.setTypeface(styler.boldFont);
        sh1.setTextSize(20);

        TextView sh2 = (TextView) rootView.findViewById(R.id.serieSheetOverView_sectionHeaderTxt2);
        sh2.setTypeface(styler.boldFont);
        sh2.setTextSize(20);

        styler.styleButton(addMyListButton);
        styler.styleButton(readButton);

        // sheet type 3 uses the subscription colours
        if (value == 3){
            int color = context.getResources().getColor(R.color.sheetSeparatorColorAbo);

            View layout = rootView.findViewById(R.id.serieSheetOverView_semiHeadBarLayout);
            layout.setBackgroundColor(color);

            layout = rootView.findViewById(R.id.serieSheetOverView_resumeHeader);
            layout.setBackgroundColor(color);

            layout = rootView.findViewById(R.id.serieSheetOverView_albumHeader);
            layout.setBackgroundColor(color);
        } else {
            // Every sheet type other than 3 drops the background drawable of this frame.
            rootView.findViewById(R.id.serieSheetOverView_plancheOverCadre).setBackgroundDrawable(null);
        }

        // Registers for event 6000, which onEvent answers by redrawing the subscription buttons;
        // unregisterCallbacks must remove it again.
        ListenerRegistry.getInstance().addListener(this, 6000);
    }

    /**
     * Same guard and steps as bind's download refresh; it reads serie.aboState, so it must not run
     * before bind.
     */
    public void refresh() {
        if (serie.aboState == 2 && sheetType == 3){
            serie.updatePlanchePosition();
            refreshDownloadState();
        }
    }

    /**
     * Clearing the cover tag makes the next bind reload the image even when the planche URL is
     * unchanged.
     */
    public void clearViews() {
        cover.setImageBitmap(null); cover.setTag(null);
        headBarText.setText("");
        subText1.setText("");
        subText2.setText("");
        subText3.setText("");
        subText4.setText("");
        resumeText.setText("");
        addMyListButton.setText("");
    }

    /**
     * Removes the registry listener and any DownloadQueue listener left for pendingTomeId.
     */
    public void unregisterCallbacks() {
        ListenerRegistry.getInstance().removeListener(this, 6000);
        stopDownloadTracking();
    }

    /**
     * Fills every view from the series, then updates the button area; the refresh methods depend
     * on the serie stored here.
     */
    public void bind(Serie pSerie) {
        serie = pSerie;

        // Cover size in the units ScreenInfo.toPx takes, 200x150 by default or 333x250 on
        // extra-extra-large screens, converted to pixels below.
        int w = 200, h = 150;
        if (Main.isXXLargeScreen()){
            w = 333; h = 250;
        }

        String cahierUrl = serie.getPlancheUrl();
        // The tag holds the last requested URL, so rebinding a series with the same planche URL
        // keeps the current bitmap and skips a new load; the bitmap is nulled first so the old
        // cover is not shown while the new one loads.
        if (cover.getTag() == null || cahierUrl.compareTo((String) cover.getTag()) != 0) {
            cover.setTag(cahierUrl);
            cover.setImageBitmap(null);
            Main.appState.loadCoverForTag(cahierUrl, context, cover, ScreenInfo.toPx(w), ScreenInfo.toPx(h),
                    cahierUrl, serie.isSubscribed() ? 1 : 2, 2, 1);
        }
        headBarText.setText(serie.titre);

        // Plural only above one: nbAlbum 1 gives "1 album", 3 gives "3 albums", 0 gives "0 album".
        subText1.setText(String.format("%d album%s", serie.nbAlbum, serie.nbAlbum > 1 ? "s" : ""));
        subText2.setText(StringHelper.newBuilder("Editeur : ").append(serie.editeur).toString());
        subText3.setText(StringHelper.newBuilder("Genre : ").append(serie.styleSerie).toString());
        subText4.setText(StringHelper.newBuilder("Origine : ").append(serie.origine).toString());

        resumeText.setText(serie.resume);
        updateSubscriptionState();

        // The download state is only computed for subscription sheets whose series has aboState 2;
        // other cases keep the buttons set by updateSubscriptionState.
        if (serie.aboState == 2 && sheetType == 3) {
            serie.updatePlanchePosition();
            refreshDownloadState();
        }
        rootView.requestLayout();
    }

    public void setUnlocked(boolean value){ unlocked = value; }

    public void refreshOnResume() {
        if (serie.aboState == 2 && sheetType == 3) {
            serie.updatePlanchePosition();
            refreshDownloadState();
        }
    }

    public void refreshOnUpdate() {
        if (serie.aboState == 2 && sheetType == 3) {
            serie.updatePlanchePosition();
            refreshDownloadState();
        }
    }

    /**
     * Only event 6000 is handled; any other id is ignored.
     */
    @Override public void onEvent(int id, Object param) {
        if (id == 6000){
            updateSubscriptionState();
        }
    }

    /**
     * Decides which buttons show from sheetType and serie.aboState; it does nothing before bind
     * sets serie, so an early registry event is harmless.
     */
    private void updateSubscriptionState() {
        if (serie != null) {
            if (sheetType == 3) {
                if (serie.aboState == 2) {
                    // The sign follows isSubscribed: "-" when the series is in the list, "+" when
                    // it is not.
                    addMyListButton.setText(String.format("%s ma liste abonnement", serie.isSubscribed() ? "-" : "+"));
                    addMyListButton.setVisibility(View.VISIBLE);

                    if (sheetType == 3){
                        readButton.setVisibility(View.VISIBLE);
                    } else {
                        readButton.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    }
                } else if (serie.aboState == 1 && sheetType != 3){
                    addMyListButton.setText("Dispo en abonnement");
                    addMyListButton.setVisibility(View.VISIBLE);
                    readButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    addMyListButton.setVisibility(View.GONE);
                    readButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                }
            } else {
                // Outside sheet type 3, any nonzero aboState shows the toggle as an availability
                // label and hides the read button and progress area.
                if (serie.aboState != 0){
                    addMyListButton.setText("Dispo en abonnement !");
                    addMyListButton.setVisibility(View.VISIBLE);
                    readButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    addMyListButton.setVisibility(View.GONE);
                    readButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows either the read button or the progress area for the album at the planche position, and
     * starts listening to the queue for that album when it is downloading.
     */
    private void refreshDownloadState() {
        if (serie.getPlanchePosition() > -1) {
            Album album = (Album) serie.albums.get(serie.getPlanchePosition());
            int progress = DownloadQueue.getInstance().getProgress(album);

            // A progress of -1 is handled as no active download, so the read button comes back
            // enabled.
            if (progress == -1) {
                progressLayout.setVisibility(View.GONE);
                readButton.setVisibility(View.VISIBLE);
                readButton.setEnabled(true);

                String prefix = "Télécharger ";
                // The label picks the action: an album found in DownloadRegistry reads "Lire (tome
                // 4)" for volume 4, otherwise "Télécharger (tome 4)"; onReadClick branches on this
                // prefix.
                if (DownloadRegistry.getInstance().contains(album.albumId)) prefix = "Lire ";
                readButton.setText(StringHelper.newBuilderWith2(prefix, "(tome ").append(album.volume).append(")").toString());
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                readButton.setVisibility(View.GONE);
                // Progress 0 shows the spinning wheel; any higher value shows the bar and
                // percentage text.
                if (progress == 0) {
                    setDownloading(false);
                } else {
                    setDownloading(true);
                    updateProgress(progress);
                }

                // Registers only when the album id changes, so repeated refreshes for the same
                // album do not add the listener again.
                if (album.getAlbumIdNumber() != pendingTomeId) {
                    pendingTomeId = album.getAlbumIdNumber();
                    DownloadQueue.getInstance().addListener(this, album.getAlbumIdNumber());
                }
            }
        } else {
            // Without a planche position the button is disabled with a loading label, so
            // onReadClick, which indexes albums by that position, is not reachable from it.
            readButton.setEnabled(false);
            readButton.setVisibility(View.VISIBLE);
            readButton.setText("Chargement...");
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void updateProgress(int value) {
        // progress is reported on a 0..300 scale
        int percentage = value * 100 / 300;
        // The bar takes the raw value while the text shows an integer percentage: 150 gives 150 *
        // 100 / 300 = 50, shown as "50%"; 299 rounds down to 99.
        progressBar.setProgress(value);

        String chapterStr = "";
        // The tome label is added only when the planche position is a valid index into albums;
        // otherwise it stays empty.
        if (serie.albums != null && serie.albums.size() > serie.getPlanchePosition() && serie.getPlanchePosition() >= 0) {
            Album album = (Album) serie.albums.get(serie.getPlanchePosition());
            chapterStr = StringHelper.newBuilder("Tome ").append(album.volume).toString();
        }
        // Smaller screens break the line after "Téléchargement" so the text fits.
        if (Main.isXXLargeScreen()) {
            progressText.setText(String.format("Téléchargement %s : %s",
                    chapterStr, (percentage + "%")));
        } else {
            progressText.setText(String.format("Téléchargement \n%s : %s",
                    chapterStr, (percentage + "%")));
        }
    }

    /**
     * Switches between the bar with its text, used once progress is known, and the wheel with its
     * text, used while waiting.
     */
    private void setDownloading(boolean value) {
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressWheelText.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
            progressWheelText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calling it with no tracked album does nothing, so every callback path and
     * unregisterCallbacks can call it.
     */
    private void stopDownloadTracking() {
        if (pendingTomeId > -1) {
            DownloadQueue.getInstance().removeListener(this, pendingTomeId);
            pendingTomeId = -1;
        }
    }

    @Override public void onCancelled(int param) {
        if (param != pendingTomeId) return;
        refreshDownloadState();
        stopDownloadTracking();
    }

    @Override public void onFailed(int param, String error) {
        if (param != pendingTomeId) return;
        refreshDownloadState();
        stopDownloadTracking();
        new ErrorDialog(context, "Le téléchargement à échoué", error).show();
    }

    /**
     * Shows the error dialog before refreshing, then drops the listener like onFailed; the extra
     * code and albumId arguments are not used here.
     */
    @Override public void onServerError(int param, String error, int code, String albumId) {
        if (param != pendingTomeId) return;
        new ErrorDialog(context, "Le téléchargement à échoué", error).show();
        refreshDownloadState();
        stopDownloadTracking();
    }

    @Override public void onProgress(int param, int progress) {
        if (param != pendingTomeId) return;
        // The first progress event after a waiting state switches from the wheel to the bar before
        // the text is written.
        if (progressBar.getVisibility() == View.GONE) setDownloading(true);
        updateProgress(progress);
    }

    @Override public void onDownloaded(int param, int chapterNumber) {
        if (param != pendingTomeId) return;
        // In onDownloaded, tracking is cleared before the refresh, so refreshDownloadState registers
        // again if the album still reports progress. In onCancelled and onFailed, the refresh runs
        // while pendingTomeId still matches, so nothing is re-registered before the listener is
        // removed.
        stopDownloadTracking();
        refreshDownloadState();
        // Tells the owning sheet through notifyAdapter once this panel has been refreshed for the
        // finished download.
        listener.notifyAdapter();
    }

    /**
     * The extra-large check picks which DownloadManagerDialog constructor is used; smaller screens
     * pass true.
     */
    static void showInfoDialog(SerieSheetOverview overview) {
        Context context = overview.context;
        if (Main.isXLargeScreen()) {
            new DownloadManagerDialog(context).show();
        } else {
            new DownloadManagerDialog(context, true).show();
        }
    }

    /**
     * Static helpers act on the given overview's bound serie and context, so bind must have run on
     * it.
     */
    static void removeFromMyList(SerieSheetOverview overview) { AboManager.getInstance().removeSerie(overview.serie, overview.context); }

    static void addToMyList(SerieSheetOverview overview) { AboManager.getInstance().addSerie(overview.serie, overview.context); }

    static void onOpenSheet(SerieSheetOverview overview) { overview.listener.openSubscription(); }

    /**
     * Reads the album at the current planche position; the button is enabled only after
     * refreshDownloadState found a valid position.
     */
    static void onReadClick(SerieSheetOverview overview) {
        Album currentAlbum = (Album) overview.serie.albums.get(overview.serie.getPlanchePosition());
        // A "Lire" label means refreshDownloadState found the album in DownloadRegistry, so the
        // album is opened; any other label starts a download.
        if (overview.readButton.getText().toString().startsWith("Lire")) {
            overview.listener.onAlbumLongClick(currentAlbum);
        } else {
            DownloadQueue queue = DownloadQueue.getInstance();
            // The listener and pendingTomeId are set before enqueue so that every callback for
            // this album from then on passes the id filter.
            queue.addListener(overview, currentAlbum.getAlbumIdNumber());
            overview.pendingTomeId = currentAlbum.getAlbumIdNumber();
            if (overview.sheetType == 3) {
                queue.enqueue(currentAlbum, 3, 2, overview.serie);
            } else {
                queue.enqueue(currentAlbum, 1, 1, overview.serie);
            }
            // Shows the waiting state at once, with the wheel and a 0% text, without waiting for
            // the first progress event.
            overview.readButton.setVisibility(View.GONE);
            overview.progressLayout.setVisibility(View.VISIBLE);
            overview.setDownloading(false);
            overview.updateProgress(0);
        }
    }
}
