/*
 * Confirm callback for the "already in cart" dialog in Album.addToCart; it ignores the album and
 * refreshes the main screen through Main.instance when the result is true.
 */
package com.EvriTia.BdBuzz.model;

import com.EvriTia.BdBuzz.Main;

import app.ui.dialog.ConfirmListener;

class CartDialogListener implements ConfirmListener {
    CartDialogListener(Album album) {
    }

    @Override
    public void onResult(boolean infoWasClicked) {
        if (infoWasClicked) {
            Main.instance.refresh();
        }
    }
}
