/*
 * Confirmation callback that schedules a refresh of the owner sheet only when the user answers
 * yes.
 */
package com.EvriTia.BdBuzz.album;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

class RefreshAlbumListener implements ConfirmCallback {
    final AlbumSheet owner;

    RefreshAlbumListener(AlbumSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean res) {
        if (res) {
            AlbumSheet.scheduleRefresh(owner);
        }
    }
}
