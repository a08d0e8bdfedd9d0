/*
 * Receives a search result object, or an error message, from SearchTask once a search completes.
 */
package com.EvriTia.BdBuzz.web;

public interface SearchCallback {

	public void onResponse(Object response);

	public void onError(String error);

}
