/*
 * Opens an album built from a single result map, without running the error check the Handler-based
 * classes perform.
 */
package com.EvriTia.BdBuzz.web;

import com.EvriTia.BdBuzz.MapCallback;
import com.EvriTia.BdBuzz.model.Album;

import java.util.HashMap;

class ItemResultListener implements MapCallback {

		final BdBuzzWebViewClient owner;

		ItemResultListener(BdBuzzWebViewClient bdBuzzWebViewClient) {
			owner = bdBuzzWebViewClient;
		}

		@Override
		public void onResult(HashMap response) {
			Album a = new Album(owner.context);
			// The raw HashMap is passed straight to loadFromMap, so its keys must match what Album
			// expects.
			a.loadFromMap(response);

			owner.navigator.openAlbum(a, owner.backLabel);
		}

	}
