/*
 * Acts on the answer to the download-added dialog: on yes, opens the download manager unless one
 * is already visible, with the one-argument constructor on extra-large screens and the flagged one
 * elsewhere.
 */
package com.EvriTia.BdBuzz.serieSheet;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.dialog.ConfirmCallback;
import com.EvriTia.BdBuzz.download.DownloadManagerDialog;

class DownloadDialogListener implements ConfirmCallback {
    final SerieSheet sheet;

    DownloadDialogListener(SerieSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onResult(boolean value) {
        if (value && !DownloadManagerDialog.visible) {
            if (Main.isXLargeScreen()) {
                new DownloadManagerDialog(this.sheet.context).show();
            } else {
                new DownloadManagerDialog(this.sheet.context, true).show();
            }
        }
    }
}
