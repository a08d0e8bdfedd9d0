/*
 * Closes the waiting dialog when an album request ends and shows the outcome. onResult shows the
 * given text as an error with a connection hint. onDismiss shows a success message saying the
 * album joined the collection.
 */
package com.EvriTia.BdBuzz.vitrine;

import app.ui.dialog.ErrorDialog;

import com.EvriTia.BdBuzz.ResultCallback;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;

class AlbumDownloadCallback implements ResultCallback {
    final VitrineAdapter vitrine;
    final WaitingDialog loader;

    AlbumDownloadCallback(VitrineAdapter vitrine, WaitingDialog loader) {
        this.vitrine = vitrine;
        this.loader = loader;
    }

    @Override
    public void onResult(String result) {
        this.loader.close();
        new ErrorDialog(this.vitrine.context, result, "Vérifiez votre connection internet").show();
    }

    @Override
    public void onDismiss() {
        this.loader.close();
        new ErrorDialog(this.vitrine.context, "Voila ! L'album a été ajouté à votre collection, vous pouvez dès à présent le télécharger").show();
    }
}
