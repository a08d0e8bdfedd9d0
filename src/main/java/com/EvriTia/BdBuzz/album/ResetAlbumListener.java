package com.EvriTia.BdBuzz.album;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

/**
 * Runs after the reset confirmation. A negative answer leaves tasks and currentDownloadKey untouched.
 */
class ResetAlbumListener implements ConfirmCallback {
    final AlbumSheet owner;

    ResetAlbumListener(AlbumSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean res) {
        if (res) {
            owner.priceSection.releaseTasks();
            AppSettings.currentDownloadKey = null;
            owner.priceSection.setButtonsEnabled(false);
            owner.resetAlbum();
        }
    }
}
