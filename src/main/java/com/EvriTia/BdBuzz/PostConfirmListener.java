/*
 * On a positive answer, builds a CollectionItem from the title, the text and the URL-encoded
 * credentials with fixed a0 and 1 values, shows a thank-you toast, and starts a
 * ReceiptRequestThread whose AlbumSyncHandler carries the extras and the MapCallback. A negative
 * answer does nothing.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.widget.Toast;

import app.ui.dialog.ConfirmListener;

import java.util.HashMap;

final class PostConfirmListener implements ConfirmListener {
	final String articleTitle;
	final String articleText;
	final Context context;
	final HashMap extras;
	final MapCallback listener;

	PostConfirmListener(String articleTitle, String articleText,
			Context context, HashMap extras,
			MapCallback listener) {
		this.articleTitle = articleTitle;
		this.articleText = articleText;
		this.context = context;
		this.extras = extras;
		this.listener    = listener ;
	}

	@Override
	public void onResult(boolean response) {
		if (response) {
			// User clicked OK button
			CollectionItem collectionItem = new CollectionItem(
					articleTitle,
					articleText,
					null,
					AppSettings
							.getEncodedLogin(),
					AppSettings
							.getEncodedPassword(),
					"a0", "1");
			// The toast appears before the request starts, so it is shown whatever the request's
			// outcome.
			Toast toast = Toast
					.makeText(
							context,
							"Merci, votre article va apparaitre",
							Toast.LENGTH_LONG);
			toast.show();
			ReceiptRequestThread receiptRequestThread = new ReceiptRequestThread(
					collectionItem,
					new AlbumSyncHandler(
							collectionItem,extras, listener),
							-1);
			receiptRequestThread.start();
		}
	}
}
