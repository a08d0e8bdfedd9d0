/*
 * Receives each request's result, either response text or a failure, tagged with its id.
 */
package com.SolvoLia.MettanLibrary.Utils;

public interface ConnectionListener {

	void onResponse(String response, int requestId);
	
	void onError(int requestId);
	
}
