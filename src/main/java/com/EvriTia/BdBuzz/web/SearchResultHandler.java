/*
 * Handles a search reply by dismissing the progress dialog and, when checkErrors accepts the
 * response, passing the first result map to BdBuzzWebViewClient.submitParams together with the
 * owning client.
 */
package com.EvriTia.BdBuzz.web;

import android.os.Handler;
import android.os.Message;

import app.ui.dialog.ProgressDialog;
import com.EvriTia.BdBuzz.SearchApi;

import java.util.ArrayList;
import java.util.HashMap;

class SearchResultHandler extends Handler {

		final BdBuzzWebViewClient owner;
		final ProgressDialog progress;

		SearchResultHandler(BdBuzzWebViewClient bdBuzzWebViewClient, ProgressDialog dialog) {
			owner = bdBuzzWebViewClient;
			progress = dialog;

		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed before checking so the dialog also closes on errors.
			progress.forceDismiss();

			ArrayList<HashMap<String, String>> response = (ArrayList<HashMap<String, String>>) msg.obj;

			if (SearchApi.checkErrors(response, owner.context))
				BdBuzzWebViewClient.submitParams(owner, response.get(0));
		}
	}
