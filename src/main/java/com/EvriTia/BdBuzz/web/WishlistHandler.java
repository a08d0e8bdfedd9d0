/*
 * Handles a wishlist reply by dismissing the progress dialog and, when the response passes
 * checkErrors, opening the first returned album. It then queues scroll value 0 on the page current
 * after opening.
 */
package com.EvriTia.BdBuzz.web;

import android.os.Handler;
import android.os.Message;

import app.ui.dialog.ProgressDialog;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.model.Album;

import java.util.ArrayList;
import java.util.HashMap;

class WishlistHandler extends Handler {

		final BdBuzzWebViewClient owner;
		final ProgressDialog progress;

		WishlistHandler(BdBuzzWebViewClient bdBuzzWebViewClient, ProgressDialog dialog) {
			owner = bdBuzzWebViewClient;
			progress = dialog;

		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed up front so both the failure and success paths close it.
			progress.forceDismiss();

			ArrayList<HashMap<String, String>> response = (ArrayList<HashMap<String, String>>) msg.obj;

			if (SearchApi.checkErrors(response, owner.context)) {
				Album a = new Album(owner.context);
				a.loadFromMap(response.get(0));

				owner.navigator.openAlbum(a, owner.backLabel);

				// This must follow openAlbum, since getCurrentPage is read afterwards. The value 0
				// is the only difference from the add-to-cart and buy handlers.
				owner.navigator.getCurrentPage().setPendingScroll(0);
			}
		}
	}
