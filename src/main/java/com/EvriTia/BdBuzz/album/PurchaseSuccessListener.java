/*
 * Runs when a purchase returns album data. It builds an Album from the map, reloads it from the
 * database, replaces the sheet's album, closes the waiting dialog, refreshes the sections and
 * shows a long toast.
 */
package com.EvriTia.BdBuzz.album;

import android.widget.Toast;

import com.EvriTia.BdBuzz.MapCallback;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.model.Album;

import java.util.HashMap;

class PurchaseSuccessListener implements MapCallback {
    final WaitingDialog callback;
    final AlbumSheet owner;

    PurchaseSuccessListener(com.EvriTia.BdBuzz.album.AlbumSheet sheet, WaitingDialog dialog) {
        owner = sheet;
        callback = dialog;
    }

    @Override
    public void onResult(HashMap data) {

        Album newAlbum = new Album(owner.context);
        newAlbum.loadFromMap(data);
        newAlbum.loadFromDb();
        // The album is replaced before refreshSections so that the refresh reads the new one.
        owner.album = newAlbum;
        callback.close();
        owner.refreshSections();
        Toast.makeText(owner.context, "Vous pouvez maintenant télécharger et lire l'album pendant 10 jours, bonne lecture", Toast.LENGTH_LONG).show();

    }
}
