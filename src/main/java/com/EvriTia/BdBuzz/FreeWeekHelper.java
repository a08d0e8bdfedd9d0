/*
 * Shows the weekly free album dialog for one album map: it picks an identifier, requires stored
 * login credentials, then checks the local Album table and shows either a confirmation to add the
 * album or a notice that it is already owned. On confirmation, PostConfirmListener receives the
 * identifier, album id, context, map and callback.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.database.Cursor;

import app.ui.dialog.ErrorDialog;
import app.util.strings.StringHelper;

import java.util.HashMap;

public class FreeWeekHelper
{
    public static void showFreeWeekDialog(HashMap map, Context context, MapCallback mapcallback)
    {
        String idAlbum = (String) StorageUtils.getMapValue(map,"idalbum");
        String idizneo = (String) StorageUtils.getMapValue(map,"idizneo");
        String idtmp = (String) StorageUtils.getMapValue(map,"idbdbuzz");

        if(idtmp == null || idtmp.length() <= 0)
        {
            if(idizneo != null && idizneo.compareTo("") != 0) {
                idtmp = StringHelper.concat2("I", idizneo);
            }
            else
            {
                idtmp = null;
            }
        }

        if(idtmp == null)
            return;

        else if(AppSettings.getEncodedLogin().equals("") || AppSettings.getEncodedPassword().equals(""))
        {
            ErrorDialog dialog = new ErrorDialog(context, "Vous ne vous etes pas identifie !", "Connectez vous a votre compte Vignetto dans l'onglet infos");
            dialog.setTitle("Gratuit de la semaine");
            dialog.show();
        }

        else
        {
            Cursor c;
            boolean visible = true;
            // Single quotes are doubled so the id stays inside the SQL literal; a null idAlbum
            // becomes the text "null".
            c = BuzzDatabase.rawQuery(null, "SELECT idAlbum FROM Album WHERE idAlbum='" + String.valueOf(idAlbum).replace("'", "''") + "' AND (type='izneobybdBuzz' OR type='bdbuzz')");

            // A matching row of either type means the album is already owned.
            if(c.moveToFirst() && c.getCount() > 0) {
                visible = false;
            }
            c.close();

            if(visible)
            {
                ErrorDialog dialog = new ErrorDialog(context,
                        "Le gratuit de la semaine est disponible \u00e0 la lecture pendant 10 jours.\n\n" +
                        "Voulez vous ajouter cet album \u00e0 votre collection?", "", new PostConfirmListener(idtmp, idAlbum, context, map, mapcallback));
                dialog.setTitle("Gratuit de la semaine");
                dialog.show();
            }

            else
            {
                ErrorDialog dialog = new ErrorDialog(context,
                        "Vous poss\u00e9dez d\u00e9j\u00e0 cet album, rendez-vous dans l'onglet collection pour le consulter");
                dialog.setTitle("Gratuit de la semaine");
                dialog.show();
            }
        }
    }
}
