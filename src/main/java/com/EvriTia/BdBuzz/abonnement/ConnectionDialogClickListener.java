/*
 * Click listener opening a DownloadManagerDialog from the stored context, using the one-argument
 * constructor on extra-large screens and the two-argument one otherwise.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.content.Context;
import android.view.View;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.download.DownloadManagerDialog;

/**
 * Listener opening the download manager dialog unless one is already visible
 */
class ConnectionDialogClickListener implements View.OnClickListener {
    final Context context;

    ConnectionDialogClickListener(AboActivity activity, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The static visible flag stops a second dialog opening while one shows.
        if (!DownloadManagerDialog.visible) {
            if(Main.isXLargeScreen())
                (new DownloadManagerDialog(context)).show();
            else
                (new DownloadManagerDialog(context, true)).show();
        }
    }
}
