/*
 * Handles the reply to a cart-add request by loading the first returned album and calling its
 * addToCart. Only when that returns true does it show a dialog offering "Panier" or "Fermer", and
 * confirming it triggers a refresh through CartDialogListener.
 */
package com.EvriTia.BdBuzz.web;

import android.os.Handler;
import android.os.Message;

import app.ui.dialog.ErrorDialog;
import app.ui.dialog.ProgressDialog;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.model.Album;

import java.util.ArrayList;
import java.util.HashMap;

class CartAddHandler extends Handler {

		final BdBuzzWebViewClient owner;
		final ProgressDialog progress;

		CartAddHandler(BdBuzzWebViewClient bdBuzzWebViewClient, ProgressDialog dialog) {
			owner = bdBuzzWebViewClient;
			progress = dialog;

		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog never outlives the request, whether it succeeded or
			// not.
			progress.forceDismiss();

			ArrayList<HashMap<String, String>> response = (ArrayList<HashMap<String, String>>) msg.obj;

			if (SearchApi.checkErrors(response, owner.context)) {
				Album a = new Album(owner.context);
				a.loadFromMap(response.get(0));

				// A false result from addToCart ends the handler silently, with no dialog.
				if (a.addToCart()) {
					new ErrorDialog(owner.context, "L'album à été ajouté à votre panier", "",
							"Panier", "Fermer", new CartDialogListener(this)).show();
				}
			}
		}
	}
