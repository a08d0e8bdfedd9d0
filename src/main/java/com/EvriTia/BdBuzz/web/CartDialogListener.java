/*
 * Reacts to the cart confirmation dialog by refreshing the navigator when the user confirms.
 */
package com.EvriTia.BdBuzz.web;

import app.ui.dialog.ConfirmListener;

class CartDialogListener implements ConfirmListener {

		final CartAddHandler owner;

		CartDialogListener(CartAddHandler cartAddHandler) {
			owner = cartAddHandler;
		}

		@Override
		public void onResult(boolean confirm) {
			// owner.owner reaches the web view client through the handler that created this
			// listener.
			if (confirm)
				owner.owner.navigator.refresh();
		}

	}
