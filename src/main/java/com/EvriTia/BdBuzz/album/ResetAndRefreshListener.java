/*
 * On a yes, releases the price section's tasks and clears AppSettings.currentDownloadKey, so
 * DownloadHandler ignores any later completion. It then disables the buttons and goes back; a no
 * changes nothing.
 */
package com.EvriTia.BdBuzz.album;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

class ResetAndRefreshListener implements ConfirmCallback {
    final AlbumSheet owner;

    ResetAndRefreshListener(AlbumSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean res) {
        if (res) {
            owner.priceSection.releaseTasks();
            AppSettings.currentDownloadKey = null;
            owner.priceSection.setButtonsEnabled(false);
            owner.goBack();
        }
    }
}
