/*
 * Shows a progress dialog for one album or extract download and starts that download through
 * AlbumDownloader when the dialog is created. A static key in AppSettings works as a
 * single-download lock: onCreate sets it before starting and cancelDownload clears it. While the
 * key is set, a second dialog only shows an error. finishDownload receives the dialog, writes a
 * marker file into the album folder, then either opens the Player or records the album and
 * notifies the listener. Closing goes only through cancelDownload, because dismiss does nothing.
 */
package com.EvriTia.BdBuzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.album.AlbumDownloader;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.player.Player;
import com.EvriTia.BdBuzz.web.BdBuzzWebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/*
 * Dialog pour le telechargement d'un album.
 */
public class DownloadDialog extends Dialog {

    private TextView titleView;
    private Album album;
    /**
     * Stays null when another download already holds the lock, so cancelDownload then only closes
     * the dialog.
     */
    private AlbumDownloader downloadTask = null;
    Context context;
    ProgressBar progressBar;

    /**
     * Values 1 and 2 both download as an extract, because onCreate rewrites 2 to 1; other values
     * keep the album id without a prefix.
     */
    private int type;
    private AboListener listener;

    public DownloadDialog(Context context, Album priorBd, int downloadType, AboListener caller) {
        super(context);
        this.context = context;
        album = priorBd;
        listener = caller;
        this.type = downloadType;
    }

    //Lance le telechargement
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.downloaddialog);

        titleView = (TextView) findViewById(R.id.downloadDialog_title);
        progressBar = (ProgressBar) findViewById(R.id.downloadDialog_progressDownload);
        Button cancelButton = (Button) findViewById(R.id.downloadDialog_cancel);
        cancelButton.setOnClickListener(new ItemClickListener(this));

        // The title is chosen from the type as passed in, so type 2 still shows the album title
        // even though it is then downloaded as an extract.
        if(type == 1)
        {
            titleView.setText("Téléchargement de l'extrait");
        }
        else
        {
            titleView.setText("Téléchargement de l'album " + album.getNormalizedSerieTitle() + " - " + album.getNormalizedTitle());
        }
        if(AppSettings.currentDownloadKey == null) {
            //Lance le telechargement :
            if(type == 2) {
                type = 1;
            }

            // For example, album id 42 gives "EX42" for an extract and "42" otherwise; the same id
            // goes to ProgressHandler and becomes the lock key.
            String uniqueId = album.albumId;

            if(type == 1) {
                uniqueId = "EX" + album.albumId;
            }

            progressBar.setVisibility(View.VISIBLE);
            ProgressHandler progressHandler = new ProgressHandler(this, uniqueId, type);
            downloadTask = new AlbumDownloader(context, progressHandler, type, album);
            // The key is set before startDownload, so a dialog created in the meantime already
            // sees the lock.
            AppSettings.currentDownloadKey = uniqueId;
            downloadTask.startDownload( );
        }
        else{
            ErrorDialog waitMessage = new ErrorDialog(context, "Erreur ! Une autre bd est deja en cours de telechargement ", "Veuillez patienter");
            waitMessage.setTitleText("Erreur");
            waitMessage.show();
        }
    }

    //Arrete le telechargement :
    public void cancelDownload() {
        // Only a started task owns the lock, so the key is cleared only in that case;
        // super.dismiss is needed because this class's own dismiss is empty.
        if(downloadTask != null) {
            downloadTask.stopDownload();
            AppSettings.currentDownloadKey = null;
        }
        downloadTask = null;

        super.dismiss();
    }

    //Gere la fin du telechargement :
    static void finishDownload(DownloadDialog w, String name, int isNumerique)
    {
        // A failure while writing the marker file is only printed, and the steps after it still
        // run.
        String path = "BdBuzz/numerique/" + name;
        File albumDirectory = StorageUtils.getStorageDir(w.context, path);

        // If the storage directory is unavailable, nothing further happens: no Player launch, no
        // collection update and no notification.
        if(albumDirectory != null) {
            File manifestFile = new File(albumDirectory, "MettanManifest");
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(manifestFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream);
                outputStreamWriter.write("the Ultimate Question of Life, the Universe and Everything");
                outputStreamWriter.flush();
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppUtils.closeQuietly(stream);
            }

            // With isNumerique 1 the Player gets type 1 and with 3 it gets type 2 (for example, 3
            // leads to the else branch below); dirname is always "EX".
            if (isNumerique == 1 || isNumerique == 3) {
                Intent intent = new Intent().setClass(w.context, Player.class);
                intent.putExtra("dirname", "EX");

                if (isNumerique == 1) {
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", 2);
                }
                Main.releaseCaches(0);
                w.context.startActivity(intent);
            } else {
                AlbumCollection.addDownloadedAlbum(name);
            }

            // This test is the exact complement of the one above, so only downloads that do not
            // open the Player notify; the listener must be a BdBuzzWebViewClient here or the cast
            // throws.
            if(isNumerique != 1 && isNumerique != 3) {
                ((BdBuzzWebViewClient) w.listener).notifyDownloadSucceeded(w.album);
            }
        }
    }

    // Ne ferme pas la dialog : la fermeture passe par cancelDownload
    @Override
    public void dismiss() {
    }
}
