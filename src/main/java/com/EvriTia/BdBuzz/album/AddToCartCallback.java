/*
 * Handles the server reply to an availability check made before adding an album to the cart. The
 * progress dialog is dismissed, the JSON reply is parsed, and owner.addToCart is called with the
 * stored id, key, price and label only when "response" equals 1. Otherwise the server message, if
 * it is not blank, is shown in an error dialog.
 */
package com.EvriTia.BdBuzz.album;

import android.widget.Toast;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.dialog.ErrorDialog;
import app.ui.dialog.ProgressDialog;

class AddToCartCallback implements ConnectionListener {
    final AlbumSheet owner;
    final Double price;
    final String label;
    final int albumId;
    final String albumKey;
    final ProgressDialog dialog;

    AddToCartCallback(AlbumSheet owner, ProgressDialog dialog, int albumId, String albumKey, Double price, String label) {
        this.owner = owner;
        this.dialog = dialog;
        this.albumId = albumId;
        this.albumKey = albumKey;
        this.price = price;
        this.label = label;
    }

    @Override
    public void onResponse(String response, int code) {
        // Dismissed before parsing, so the dialog closes whatever the reply holds.
        dialog.forceDismiss();
        // Set only inside the try, so a parse failure or a missing "response" key leaves it false
        // and nothing is added to the cart.
        boolean available = false;

        try {
            JSONObject json = new JSONObject(response);

            if (json.getInt("response") == 1) {
                MettanLogger.logError("Album est valable dans mon pays, gogo");

                available = true;
            } else {
                String msg = json.getString("msg");
                // A blank or empty message shows no dialog, so that failure stays silent.
                if(!AppUtils.isBlank(msg)) {
                    new ErrorDialog(owner.context, msg).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(available) {
            owner.addToCart(albumId, albumKey, price, label, "Achat");
        }
    }

    @Override
    public void onError(int errorCode) {
        // A network failure never reaches addToCart; it only closes the dialog and shows a short
        // toast.
        dialog.forceDismiss();

        Toast.makeText(owner.context, "Erreur réseau, impossible d'ajouter au panier", Toast.LENGTH_SHORT).show();
    }
}
