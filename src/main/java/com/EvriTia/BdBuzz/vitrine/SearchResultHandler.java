/*
 * Receives the result of one search and hands it to the owning ShowcaseView, as a grid in mode 6
 * or as a list otherwise, or passes an error on. A response is dropped once the owner's requestId
 * has moved on. When query holds an ISBN and SearchApi.checkErrors returns false for the response,
 * the search is retried once with the ISBN in its other length.
 */
package com.EvriTia.BdBuzz.vitrine;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.web.SearchCallback;
import com.EvriTia.BdBuzz.web.SearchManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultHandler implements SearchCallback {
	
	final ShowcaseView owner;

	private int requestId, mode;
	String query;
	
	public SearchResultHandler(ShowcaseView showcaseView, int requestId, int mode) {
		
		owner = showcaseView;
		query = null;
		this.requestId = requestId;
		this.mode = mode;
	}
	
	@Override
	public void onResponse(Object response) {
		
		// A newer request on the owner makes this handler stale, so its result is ignored.
		if (requestId != owner.requestId) {
			return;
		}
		MettanLogger.logError("recherche terminee");
		if (query != null && !SearchApi.checkErrors((ArrayList)response, null)) {
			
			// no result: retry with the ISBN converted to the other format
			MettanLogger.logError("pas de resultat, changement du mode isbn");
			// A 10-character query is retried as ISBN-13 and a 13-character one as ISBN-10; any
			// other length shows the response as a list as it is, even in mode 6.
			if (query.length() == 10) {
				query = AppUtils.toIsbn13(query);
			}
			else if (query.length() == 13) {
				query = AppUtils.toIsbn10(query);
			}
			else {
				ShowcaseView.onListLoaded(owner, response);
				return;
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ISBN", query);
			MettanLogger.logError("nouvelle recherche pour isbn : "+query);
			// Clearing query before searching again lets the retry's response through normally, so
			// there is at most one retry.
			query = null;
			SearchManager.getInstance().search(params, 1, this);
			return;
		}
		
		if (mode == 6) {
			ShowcaseView.onGridLoaded(owner, response);
		}
		else {
			ShowcaseView.onListLoaded(owner, response);
		}
	}

	@Override
	public void onError(String error) {
		
		if (requestId != owner.requestId) {
			return;
		}
		ShowcaseView.showError(owner, error);
	}
}
