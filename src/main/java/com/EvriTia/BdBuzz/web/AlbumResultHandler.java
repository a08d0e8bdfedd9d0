/*
 * Handles the reply to an album lookup by closing the waiting dialog, checking the response and
 * opening the first returned record as an album. Unlike the cart, buy and wishlist handlers, it
 * sets no pending scroll.
 */
package com.EvriTia.BdBuzz.web;

import android.os.Handler;
import android.os.Message;

import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.model.Album;

import java.util.ArrayList;
import java.util.HashMap;

class AlbumResultHandler extends Handler {

		final BdBuzzWebViewClient owner;
		final WaitingDialog progress;

		AlbumResultHandler(BdBuzzWebViewClient bdBuzzWebViewClient, WaitingDialog progress2) {
			owner = bdBuzzWebViewClient;
			progress = progress2;

		}

		@Override
		public void handleMessage(Message msg) {
			// Closed first so the dialog goes away on both the error and the success path.
			progress.close();

			ArrayList<HashMap<String, String>> response = (ArrayList<HashMap<String, String>>) msg.obj;

			if (SearchApi.checkErrors(response, owner.context)) {
				Album a = new Album(owner.context);
				// Only the first record is used, and any further entries are ignored.
				a.loadFromMap(response.get(0));

				owner.navigator.openAlbum(a, owner.backLabel);
			}
		}
	}
