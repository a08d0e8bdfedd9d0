/*
 * Confirmation callback that opens the owner sheet's cart only when the user answers yes.
 */
package com.EvriTia.BdBuzz.album;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

class ConfirmUpdateListener implements ConfirmCallback {
    final AlbumSheet owner;

    ConfirmUpdateListener(AlbumSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean res) {
        if (res) {
            AlbumSheet.openCart(owner);
        }
    }
}
