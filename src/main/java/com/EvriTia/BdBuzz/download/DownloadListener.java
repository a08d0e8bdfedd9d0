/*
 * Callbacks that a download's observers receive, each carrying the album id the listener
 * registered under.
 */
package com.EvriTia.BdBuzz.download;

public interface DownloadListener {
	
	public void onDownloaded(int id, int animation);
	
	public void onCancelled(int id);
	
	public void onServerError(int id, String message, int code, String complement);
	
	public void onFailed(int id, String message);
	
	public void onProgress(int id, int progress);
	
}
