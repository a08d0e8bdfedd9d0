package com.EvriTia.BdBuzz.album;

import app.ui.dialog.ErrorDialog;

import com.EvriTia.BdBuzz.ResultCallback;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;

/**
 * Ends the free-album request of AlbumSheet.addFreeAlbum. On success the album has just been
 * saved (origin 4), so it is reloaded from the database and the sections are rebuilt.
 */
class FreeAddCallback implements ResultCallback {
    final AlbumSheet owner;
    final WaitingDialog loader;

    FreeAddCallback(AlbumSheet owner, WaitingDialog loader) {
        this.owner = owner;
        this.loader = loader;
    }

    @Override
    public void onResult(String result) {
        loader.close();
        new ErrorDialog(owner.context, result, "Vérifiez votre connection internet").show();
    }

    @Override
    public void onDismiss() {
        loader.close();
        owner.album.loadFromDb();
        owner.refreshSections();
    }
}
