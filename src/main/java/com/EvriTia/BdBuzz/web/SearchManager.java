/*
 * Queues searches on a shared task pool and reports results through SearchCallback. getInstance
 * lazily creates the single shared manager, backed by a SearchTask built with 2 initial and 2
 * maximum threads.
 */
package com.EvriTia.BdBuzz.web;

import com.SolvoLia.MettanLibrary.Utils.TaskQueue;

import java.util.HashMap;

public class SearchManager {

	private static SearchManager instance;

	private TaskQueue searchTask;

	public SearchManager() {
		searchTask = new SearchTask(this, 2, 2);
	}

	public static SearchManager getInstance() {

		if (instance == null)
			instance = new SearchManager();

		return instance;
	}

	public void search(HashMap<String, String> params, int searchType, SearchCallback delegate) {

		// With null params nothing is queued, so the delegate is never called.
		if (params != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The keys "it", "delegate" and "searchType" must match those SearchTask.processItem
			// reads.
			map.put("it", params);
			map.put("delegate", delegate);
			map.put("searchType", searchType);
			searchTask.push(map);

		}

	}
}
