/*
 * Handles a vitrine lookup by closing the waiting dialog and, when checkErrors succeeds, filling a
 * Serie from the first result and passing it to the vitrine callback supplied at construction.
 */
package com.EvriTia.BdBuzz.web;

import android.os.Handler;
import android.os.Message;

import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.vitrine.VitrineCallback;

import java.util.ArrayList;
import java.util.HashMap;

class VitrineResultHandler extends Handler {

		final BdBuzzWebViewClient owner;
		final WaitingDialog progress;
		/**
		 * The callback that receives the selected series and is fixed for the life of this
		 * handler.
		 */
		final VitrineCallback vitrine;

		VitrineResultHandler(BdBuzzWebViewClient bdBuzzWebViewClient, WaitingDialog progress2,
				VitrineCallback vitrine2) {
			owner = bdBuzzWebViewClient;
			progress = progress2;
			vitrine = vitrine2;

		}

		@Override
		public void handleMessage(Message msg) {
			// Closed before the error check so it also disappears on failure.
			progress.close();

			ArrayList<HashMap<String, String>> response = (ArrayList<HashMap<String, String>>) msg.obj;

			if (SearchApi.checkErrors(response, owner.context)) {

				Serie s = new Serie();
				// Only the first record is used to build the series.
				s.fillFromMap(response.get(0));

				vitrine.onSelect(s);
			}

		}
	}
