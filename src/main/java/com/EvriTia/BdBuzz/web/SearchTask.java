/*
 * Runs queued searches for SearchManager. processItem reads the params, search type and delegate
 * from the queued map, calls SearchApi.search and returns a map holding either "response" or
 * "error" plus the delegate. onItemDone expects that same map shape and calls the delegate's
 * onError when "error" is present, and onResponse otherwise.
 */
package com.EvriTia.BdBuzz.web;

import com.SolvoLia.MettanLibrary.Utils.TaskQueue;
import com.EvriTia.BdBuzz.SearchApi;

import java.util.ArrayList;
import java.util.HashMap;

class SearchTask extends TaskQueue {

		SearchTask(SearchManager searchManager, int initialThreads, int maxthreads) {
			super(initialThreads, maxthreads);
		}

		@Override
		protected void onItemDone(Object item) {
			HashMap<String, Object> map = (HashMap<String, Object>) item;
			SearchCallback delegate = (SearchCallback) map.get("delegate");

			// Error takes priority: a map containing "error" never reaches onResponse.
			if (map.containsKey("error"))
				delegate.onError((String) map.get("error"));
			else {

				delegate.onResponse(map.get("response"));
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object processItem(Object item) {
			HashMap<String, Object> map = (HashMap<String, Object>) item;

			HashMap<String, String> params = null;
			// A null or non-map "it" value leaves params null, which leads to the "Bad args" error
			// below.
			if (map.get("it") instanceof HashMap<?, ?>)
				params = (HashMap<String, String>) map.get("it");

			SearchCallback delegate = (SearchCallback) map.get("delegate");
			// The value is unboxed from the Integer that SearchManager.search stored.
			int searchType = (Integer) map.get("searchType");

			HashMap<String, Object> retMap = new HashMap<String, Object>();

			if (params != null) {
				ArrayList<HashMap<String, String>> response = new SearchApi().search(params,
						searchType);

				// Both a null and an empty list become "Pas de résultat", so onResponse only ever
				// receives a non-empty list.
				if (response != null && response.size() > 0)
					retMap.put("response", response);
				else
					retMap.put("error", "Pas de résultat");
			} else
				retMap.put("error", "Bad args");

			// The delegate is copied into the result so onItemDone can find it without the
			// original map.
			retMap.put("delegate", delegate);

			return retMap;
		}

	}
