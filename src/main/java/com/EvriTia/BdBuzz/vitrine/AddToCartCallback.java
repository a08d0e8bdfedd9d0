/*
 * Handles the server's reply to an add-to-cart check. It closes the progress dialog and parses the
 * reply as JSON. Only when the "response" field equals 1 does it pass the stored album details to
 * the adapter's addToCart, with the "Achat" label. Any other reply shows the server's "msg" text
 * in an error dialog, unless that text is blank. A network failure shows a short toast instead.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.widget.Toast;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.model.Album;

import app.ui.dialog.ErrorDialog;
import app.ui.dialog.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

class AddToCartCallback implements ConnectionListener {
    final VitrineAdapter vitrine;
    final ProgressDialog dialog;
    final int position;
    final String reference;
    final Double price;
    final String support;
    final Album album;

    AddToCartCallback(VitrineAdapter vitrine, ProgressDialog dialog, int position, String reference, Double price, String support, Album album) {
        this.vitrine = vitrine;
        this.dialog = dialog;
        this.position = position;
        this.reference = reference;
        this.price = price;
        this.support = support;
        this.album = album;
    }

    @Override
    public void onResponse(String response, int id) {
        this.dialog.forceDismiss();
        boolean ok = false;
        try {
            JSONObject replay = new JSONObject(response);
            String msg;
            // getInt throws JSONException when "response" is missing or not numeric, so control
            // reaches the catch with ok still false and nothing is added.
            if (replay.getInt("response") == 1) {
                MettanLogger.logError("Album est valable dans mon pays, gogo");
                ok = true;
            } else {
                msg = replay.getString("msg");
                if (!AppUtils.isBlank(msg)) {
                    new ErrorDialog(this.vitrine.context, msg).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the cart changes only when parsing fully succeeded and the
        // field was 1.
        if (ok) {
            this.vitrine.addToCart(this.position, this.reference, this.price, this.support, "Achat", this.album);
        }
    }

    @Override
    public void onError(int id) {
        this.dialog.forceDismiss();
        Toast.makeText(this.vitrine.context, "Erreur réseau, impossible d'ajouter au panier", Toast.LENGTH_SHORT).show();
    }
}
