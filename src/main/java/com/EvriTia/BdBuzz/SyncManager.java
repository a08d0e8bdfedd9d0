/*
 * Coordinates a user-started synchronisation. startSync uses a static flag so that only one sync
 * runs at a time, checks the login, and then either shows FirstSyncDialog for a first sync or
 * starts mode 1 directly. A first-sync choice returns through onConfirm, which asks for
 * confirmation in an ErrorDialog. onResult then starts mode 0 for choice 1 or mode 2 for choice 2.
 * Every exit path calls endSynchro, which aborts any running AlbumSyncTask and clears the flag so
 * that a later startSync can proceed.
 */
package com.EvriTia.BdBuzz;

import android.app.Activity;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.dialog.ConfirmCallback;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;

import java.net.HttpURLConnection;

public class SyncManager implements SyncDialogListener, ConfirmCallback, SynchroCallback {
    /**
     * The URL is computed once, when the class loads.
     */
    static final String syncUrl = ApiUrls.getApiUrlBySecurity("/synchro/sync2.php", true);
    Activity activity;
    SyncCallback callback;
    HttpsRequest httpClient;
    /**
     * Holds the first-sync choice (1 or 2) between onConfirm and the confirmation result.
     */
    private int pendingAction = 0;
    /**
     * The flag is static, so it blocks a new sync even from a different SyncManager instance.
     */
    private static boolean synchronizing;
    private AlbumSyncTask currentSync = null;
    HttpURLConnection connection = null;

    public SyncManager(Activity activity, SyncCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * With no running task this only clears the flag, so repeated calls leave the same state.
     */
    final synchronized void endSynchro() {
        MettanLogger.logError("END SYNCHRO");
        if (this.currentSync != null) {
            this.currentSync.abort();
        }
        this.currentSync = null;
        synchronizing = false;
    }

    private void checkLoginAndSync(boolean firstSynchro) {
        if (AppSettings.checkLoggedIn(this.activity)) {
            if (firstSynchro) {
                new FirstSyncDialog(this.activity, this).show();
            } else {
                runSync(1);
            }
        } else {
            // A user who is not logged in ends the attempt at once, which clears the flag.
            endSynchro();
        }
    }

    private void runSync(int mode) {
        SynchroDialog dialog = new SynchroDialog(this.activity, this);
        // The handler receives the dialog so that the task's messages can update or close it.
        SyncMessageHandler handler = new SyncMessageHandler(this, dialog);
        this.currentSync = new AlbumSyncTask(this, mode, handler);
        dialog.show();
        this.currentSync.showAndStart();
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            // Confirming choice 1 runs mode 0, and confirming choice 2 runs mode 2; any other
            // pending value ends the sync.
            switch (this.pendingAction) {
                case 1:
                    runSync(0);
                    return;
                case 2:
                    runSync(2);
                    return;
                default:
                    endSynchro();
                    return;
            }
        }
        MettanLogger.logError("quit");
        endSynchro();
    }

    /**
     * The sync is ended right after the message is shown, without waiting for the user to close
     * it.
     */
    static void showMessageAndEnd(SyncManager man, String title, String content, String header) {
        ErrorDialog dialog = new ErrorDialog(man.activity, title, content, null, true);
        dialog.setTitleText(header);
        dialog.show();
        man.endSynchro();
    }

    public void onCancel() {
        endSynchro();
    }

    public void onConfirm(int result) {
        // 3 is the cancel code sent when FirstSyncDialog closes without a chosen action.
        if (result == 3) {
            endSynchro();
            return;
        }
        String c = null;

        // pendingAction records the choice so that onResult knows which mode to run once the
        // warning is confirmed.
        if (result == 1) {
            this.pendingAction = 1;
            c = "Toutes les informations de synchronisation de la base en ligne vont être supprimées, cette action est irréversible.";
        } else if (result == 2) {
            this.pendingAction = 2;
            c = "Tous les albums de la collection de l'appareil vont être supprimés, cette action est irréversible";
        }
        ErrorDialog dialog = new ErrorDialog(this.activity, "Synchronisation", c, "Confirmer", "Annuler", this);
        dialog.setTitleText("ATTENTION !");
        dialog.show();
    }

    public void startSync() {
        // A call while a sync is in progress does nothing.
        if (!synchronizing) {
        	synchronizing = true;
        	
            if (AppSettings.firstSynchro) {
                checkLoginAndSync(true);
            } else {
                checkLoginAndSync(false);
            }
        }
    }
}
