/*
 * Updates an album view from download messages on the handler's thread. Message 1 adds step to the
 * running progress, 2 reports completion and 3 and 4 report failures. It coordinates with other
 * code through the shared AppSettings.currentDownloadKey, which is cleared once this download's
 * key is handled.
 */
package com.EvriTia.BdBuzz.album;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import app.ui.dialog.ErrorDialog;

import com.EvriTia.BdBuzz.AppSettings;

class DownloadHandler extends Handler {
    final AlbumOverviewView owner;
    private int mode;
    private String key;
    public int step = 1;
    /**
     * Grows by step for each message 1, so with step 1 three ticks give 3. Messages 2 to 4 reset
     * only the displayed value, never this field.
     */
    public int progress = 0;

    public DownloadHandler(AlbumOverviewView owner, String key, int mode) {
        super();
        this.owner = owner;
        this.mode = mode;
        this.key = key;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                progress = progress + step;
                owner.setDownloadProgress(progress);

                break;
            case 2:
                owner.setDownloadProgress(0);

                // Completion only counts when AppSettings.currentDownloadKey still equals this key. The key
                // is cleared so it is handled once.
                if(AppSettings.currentDownloadKey != null && AppSettings.currentDownloadKey.equals(key)) {
                    AppSettings.currentDownloadKey = null;

                    owner.setProgressVisible(false);
                    owner.setButtonsEnabled(false);

                    if (mode == 1) {
                        // msg.obj must hold an Integer here. A value of 2 saves preview mode 3
                        // under "EX" and any other value saves mode 1.
                        if((int) msg.obj == 2) {
                            owner.onPreviewSaved("EX", 3);
                        } else {
                            owner.onPreviewSaved("EX", 1);
                        }
                    } else {
                        owner.onPreviewSaved(key, mode);
                    }
                }
                break;
            case 3:
                // Unlike completion, the progress and buttons are reset even when the key no
                // longer matches.
                owner.setDownloadProgress(0);
                if(AppSettings.currentDownloadKey != null && AppSettings.currentDownloadKey.equals(key)) {
                    AppSettings.currentDownloadKey = null;
                }

                owner.setProgressVisible(false);
                owner.setButtonsEnabled(false);

                String errorTitle = (String) msg.obj;
                // A null obj becomes an empty title so the dialog still opens.
                if(errorTitle == null) {
                    errorTitle = "";
                }

                ErrorDialog error = new ErrorDialog(owner.context, errorTitle, "Veuillez reesayer");
                error.setTitle("Erreur");
                error.show();
                break;
            case 4:
                if(AppSettings.currentDownloadKey != null && AppSettings.currentDownloadKey.equals(key)) {
                    AppSettings.currentDownloadKey = null;
                }

                owner.setProgressVisible(false);
                owner.setButtonsEnabled(false);
                owner.setDownloadProgress(0);

                // The message depends on whether external storage is mounted, so a storage problem
                // is reported separately from a network one.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ErrorDialog errorDialog = new ErrorDialog(owner.context,
                            "Vous avez choisi le mode de stockage externe mais celui-ci n'est pas disponible",
                            "Vérifiez que votre appareil n'est pas connecté à un ordinateur en mode lecture de disque / stockage de masse"
                    );
                    errorDialog.setTitle("Erreur :");
                    errorDialog.show();
                } else {
                    ErrorDialog errorDialog = new ErrorDialog(owner.context,
                            "Erreur réseau",
                            "Fichier inaccessible"
                    );
                    errorDialog.show();
                }
                break;
        }
    }
}
