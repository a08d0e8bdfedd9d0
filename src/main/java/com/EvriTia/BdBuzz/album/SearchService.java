/*
 * Lazily created singleton that tracks one pending HTTP request and the album overview callback.
 * It reports paper price results or errors back to that callback.
 */
package com.EvriTia.BdBuzz.album;

import android.util.Xml;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.EvriTia.BdBuzz.AppUtils;

import org.xml.sax.SAXException;

public class SearchService implements ConnectionListener {

	private static SearchService instance;

	public static SearchService getInstance() {
		if (instance == null) {
			instance = new SearchService();
		}
		return instance;
	}

	private HttpRequest pendingRequest;
	private AlbumOverviewView cb;

	/**
	 * Cancels any earlier request, stores the callback and strips hyphens and spaces, e.g. "12-3
	 * 4" becomes "1234". It then reports "desabled" to the callback on every call.
	 */
	public void searchIsbn(String isbn, AlbumOverviewView callback) {

		// Remove previous pending
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}

		pendingRequest = null;

		this.cb = callback;

		// --------------------------------------------------------------------------
		// PAPER
		// --------------------------------------------------------------------------

		// sanitize isbn
		String sanitizedIsbn = isbn.replaceAll("-", "").replaceAll(" ", "");

		// Only 13-digit values are converted
		if (sanitizedIsbn.length() == 13) {
			AppUtils.toIsbn10(sanitizedIsbn);
		}

		callback.logPaperApiError("desabled");
	}

	@Override
	public void onResponse(String result, int requestId) {
		// Only request id 0, the paper request, is handled; a null price and a SAX failure are
		// both reported as "Parse error".
		if (requestId == 0) { // paper

			PriceParser priceHandler = new PriceParser(this);

			try {
				Xml.parse(result, priceHandler);
				if (priceHandler.getPrice() != null) {
					cb.showPaperPrice(priceHandler.getPrice());
				} else {
					cb.logPaperApiError("Parse error");
				}
			} catch (SAXException e) {
				cb.logPaperApiError("Parse error");
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onError(int requestId) {
		// Network failures are reported only for request id 0.
		if (requestId == 0) {
			cb.logPaperApiError("networkError");
		}

	}

}
