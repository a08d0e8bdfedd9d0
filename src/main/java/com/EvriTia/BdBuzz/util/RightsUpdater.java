package com.EvriTia.BdBuzz.util;

import android.database.Cursor;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AlbumStore;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.cart.CartItem;
import com.EvriTia.BdBuzz.cart.RefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class RightsUpdater {
    RefreshView callback;
    RightsPoller poller;


    /*
     * Construit un nouveau poller de droits avec son handler et le lance
     */
    public RightsUpdater(RefreshView view, int tryCount) {
        callback = view;
        // On defini un nouveau handler et donc un nouveau poller et on
        // l'execute
        if (poller != null) {
            poller.abort();
        }

        poller = new RightsPoller(this, new UpdateHandler(this), tryCount);
        poller.showAndStart();
    }

    /*
     * Indique si au moins un album correspond aux droits, si tous les droits
     * sont faux alors cela retourne false
     */
    static boolean hasAnyRight(RightsUpdater updater, ArrayList<Integer> source, ArrayList<CartItem> items) {
        boolean ok = false;
        for (int i = 0; i < items.size(); i++) {
            // Si on trouve un droit identique a l'album alors on dit ok
            if (source.contains(items.get(i).albumId)) {
                ok = true;
                break;
            } else {
                MettanLogger.logWarningWithTag("ss", "source ne contient pas : " + items.get(i).albumId);
            }
        }

        return ok;
    }

    static ArrayList buildAlbumUpdates(RightsUpdater updater, ArrayList<Integer> newRights) {
        String[][] albumLocator = new String[][] {
                { "Album.type", "\"bdbuzz\" or Album.type = \"izneobybdBuzz\"" } };

        // Un droit absent de la base est ajoute, un album de la base absent
        // des droits est supprime
        String[] returnKeys = { "idAlbum", "id" };
        ArrayList<HashMap<String, Object>> addStack = new ArrayList<HashMap<String, Object>>();

        // Albums bdbuzz de la collection
        Cursor albums = BuzzDatabase.queryTableOrdered("Album", albumLocator,
                null, returnKeys);
        try {

        for (int i = 0; i < newRights.size(); ++i) {
            boolean found = false;
            if (albums.moveToFirst()) {
                do {
                    // On balaye tout les albums de la collect bdbuzz si on trouve
                    // celui la c'est bon
                    int idAlbum = albums.getInt(albums
                            .getColumnIndex(returnKeys[0]));
                    if (newRights.get(i) == idAlbum) {
                        found = true;
                    }
                } while (albums.moveToNext() && !found);
            }

            if (!found) {
                // Dans le cas ou on a pas trouve un album dans la collec bd
                // buzz
                // Alors il faut le rajouter, dans le handler
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("idalbum", "" + newRights.get(i));
                args.put("sourceTarget", "bdBuzz");

                ArrayList<HashMap<String, Object>> result = new SearchApi()
                        .search(args, 1);
                SearchApi.checkErrors(result, null);
                AlbumStore aStore = new AlbumStore();
                aStore.storeAlbum(result.get(0), 4);
                addStack.add(result.get(0));
            }
        }

        // Partie Delete
        // On balaye les album d'abord et si on trouve pas l'id dans les
        // droits il faut le supprimer
        if (albums.moveToFirst()) {
            do {
                int idAlbumMettan = albums.getInt(albums
                        .getColumnIndex(returnKeys[0]));
                // Si on n'a pas ce droit on doit le supprimer de la base
                if (!newRights.contains(idAlbumMettan)) {
                    String[][] idLocator = new String[][] { {
                            "Album." + returnKeys[1],
                            "\"" + albums.getString(albums
                            .getColumnIndex(returnKeys[1]))
                            + "\"" } };

                    String idReturnKeys[] = { "idAlbum", "type", "extrait",
                            "pretA", "souhaite", "possede" };

                    Cursor deleteData = BuzzDatabase.queryTableOrdered(
                            "Album", idLocator, null, idReturnKeys);

                    HashMap<String, Object> starAlbum = new HashMap<String, Object>();
                    if (deleteData.moveToFirst()) {
                        starAlbum.put("idalbum", deleteData.getString(deleteData.getColumnIndex("idAlbum")));
                        starAlbum.put("type", deleteData.getString(deleteData.getColumnIndex("type")));
                        starAlbum.put("extrait", deleteData.getString(deleteData.getColumnIndex("extrait")));
                        starAlbum.put("pretA", deleteData.getString(deleteData.getColumnIndex("pretA")));
                        starAlbum.put("souhaite", deleteData.getString(deleteData.getColumnIndex("souhaite")));
                        starAlbum.put("possede", deleteData.getString(deleteData.getColumnIndex("possede")));
                    }
                    deleteData.close();

                    // Ici on supprime les lignes possedant cet id
                    BuzzDatabase.deleteRows("Album", new String[] { "id",
                            albums.getString(albums
                                    .getColumnIndex(returnKeys[1])) });
                    HashMap<String, Object> albumDelete = new HashMap<String, Object>();
                    albumDelete.put("MettanDelete", true);
                    albumDelete.put("data", starAlbum);
                    addStack.add(albumDelete);
                }
            } while (albums.moveToNext());
        }
        } finally {
            albums.close();
        }

        MettanLogger.logError("Maj collec finish, size de addStack : " + addStack.size());
        return addStack;
    }

    /*
     * Interrompt le poller et retire le callback
     */
    public void stop() {
        poller.abort();
        callback = null;
    }

    /*
     * Relance un nouveau poller de droits
     */
    public void restart(int tryCount) {
        if (poller != null) {
            poller.abort();
        }

        poller = new RightsPoller(this, new UpdateHandler(this), tryCount);
        poller.showAndStart();
    }
}
