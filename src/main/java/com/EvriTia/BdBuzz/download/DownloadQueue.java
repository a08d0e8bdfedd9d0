/*
 * Keeps one shared download queue. enqueue resolves an album's download URL, marks the album in
 * the progress map and pushes it onto a DownloadTaskQueue, which runs the work and reports back.
 * Listeners are kept per album id and reached through the static notify helpers, which the handler
 * calls for progress and the task queue calls when an item ends. An album holds a progress entry
 * from enqueue until it ends or is cancelled, and that entry blocks a second enqueue of the same
 * album.
 */
package com.EvriTia.BdBuzz.download;

import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.SolvoLia.MettanLibrary.Utils.TaskQueue;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.model.ServerResponse;
import com.EvriTia.BdBuzz.network.ApiUrls;

import app.util.strings.StringHelper;

import java.util.ArrayList;

public class DownloadQueue {
	
	Handler handler;
	/**
	 * Maps an album id to an ArrayList of DownloadListener.
	 */
	private SparseArray listeners;
	private static DownloadQueue instance;
	private TaskQueue taskQueue;
	/**
	 * Maps an album id to a step count; getProgress reads a missing key as -1.
	 */
	SparseIntArray progress;
	/**
	 * Completed and failed results, kept until removeFinished or clearFinished.
	 */
	ArrayList finished;

	/**
	 * Each notify helper calls every listener registered for the key and returns how many were
	 * called, or 0 when there are none.
	 */
	static int notifyProgress(DownloadQueue thisq, int key, int progress) {
		int i = 0;
		ArrayList list = (ArrayList) thisq.listeners.get(key);
		if (list != null) {
			for (; i < list.size(); i++) {
				DownloadListener listener = (DownloadListener) list.get(i);
				listener.onProgress(key, progress);
			}
		}
		
		return i;
	}
	
	static int notifyDownloaded(DownloadQueue thisq, int key, int animation) {
		int i = 0;
		ArrayList list = (ArrayList) thisq.listeners.get(key);
		if (list != null) {
			for (; i < list.size(); i++) {
				DownloadListener listener = (DownloadListener) list.get(i);
				listener.onDownloaded(key, animation);
			}
		}
		
		return i;
	}
	
	static int notifyCancelled(DownloadQueue thisq, int key) {
		int i = 0;
		ArrayList list = (ArrayList) thisq.listeners.get(key);
		if (list != null) {
			for (; i < list.size(); i++) {
				DownloadListener listener = (DownloadListener) list.get(i);
				listener.onCancelled(key);
			}
		}
		
		return i;
	}
	
	static int notifyServerError(DownloadQueue thisq, int key, String message, int code, String complement) {
		int i = 0;
		ArrayList list = (ArrayList) thisq.listeners.get(key);
		if (list != null) {
			for (; i < list.size(); i++) {
				DownloadListener listener = (DownloadListener) list.get(i);
				listener.onServerError(key, message, code, complement);
			}
		}
		
		return i;
	}
	
	static int notifyFailed(DownloadQueue thisq, int key, String message) {
		int i = 0;
		ArrayList list = (ArrayList) thisq.listeners.get(key);
		if (list != null) {
			for (; i < list.size(); i++) {
				DownloadListener listener = (DownloadListener) list.get(i);
				listener.onFailed(key, message);
			}
		}
		
		return i;
	}
	
	public DownloadQueue() {
		this.handler = new DownloadHandler(this);
		this.listeners = new SparseArray();
		this.progress = new SparseIntArray();
		this.finished = new ArrayList();
		// TaskQueue receives 40 and 1 as its maxItem and maxThread arguments.
		this.taskQueue = new DownloadTaskQueue(this, 40, 1);
	}
	
	/**
	 * Created on the first call and shared by every later caller.
	 */
	public static DownloadQueue getInstance() {
		if (instance == null) {
			instance = new DownloadQueue();
		}
		return instance;
	}
	
	public void addListener(DownloadListener listener, int key) {
		ArrayList list = (ArrayList) this.listeners.get(key);
		// The same listener is never added twice under one key.
		if (list != null && !list.contains(listener)) {
			list.add(listener);
		}
		else if (list == null) {
			list = new ArrayList();
			list.add(listener);
			this.listeners.put(key, list);
		}
	}
	
	public boolean enqueue(Album album, int status, int retryCount, Serie listener) {
		
		boolean result = false;
		int key = album.getAlbumIdNumber();
		
		// Rejects negative ids and albums that already have a progress entry, meaning they are
		// queued or running.
		if (key > -1 && this.progress.get(key, -1) == -1) {
			
			ServerResponse item = new ServerResponse(album);
			item.status = status;
			if (item.album == null) item.detail = null;
			// URL
			else if (item.album.getIdKind() == 1) {
				
				if (status == 1) {
					item.detail = ApiUrls.getApiUrlBySecurity("/getAlbum3.php", true);
				}
				else if (status == 2) {
					item.detail = ApiUrls.getApiUrlBySecurity("/getPreviewAlbum2.php", true);
				}
				else if (status == 3) {
					item.detail = ApiUrls.getApiUrlBySecurity("/abo/getAlbum.php", true);
				}
			}
			else if (item.album.getIdKind() == 2) {
				
				if (status == 2) {
					item.detail = StringHelper.appendTwo(StringHelper.newBuilder(System.getProperty("bdbuzz.backend", "http://www.izneo.com") + "/ipadv2/"), item.album.izneoId, "/preview.bdtouch");
				}
				else {
					item.detail = ApiUrls.getApiUrlBySecurity("/getAlbumURL2.php", true);
				}
			}
			else {
				item.detail = null;
			}

			item.retryCount = retryCount;
			item.listener = listener;
			// Only items with a URL are queued; otherwise the method returns false and leaves no
			// progress entry.
			if (item.detail != null) {
				this.progress.put(key, 0);
				this.taskQueue.push(item);
				result = true;
			}
		}
		
		return result;
	}
	
	public void cancel(Album album) {
		ServerResponse item = new ServerResponse(album);
		this.taskQueue.remove(item);
		// Removing the progress entry lets the album be enqueued again.
		this.progress.delete(album.getAlbumIdNumber());
	}
	
	public void clear() {
		this.taskQueue.clear();
		this.progress.clear();
	}
	
	public void clearFinished() {
		this.finished.clear();
	}
	
	public final ArrayList getItems() {
		return this.taskQueue.getAllItems();
	}
	
	/**
	 * Returns the live list, so a caller that changes it changes the queue's record.
	 */
	public final ArrayList getFinished() {
		return this.finished;
	}
	
	public int getProgress(Album album) {
		return this.progress.get(album.getAlbumIdNumber(), -1);
	}
	
	public void removeFinished(ServerResponse removed) {
		this.finished.remove(removed);
	}
	
	public void removeListener(DownloadListener listener, int key) {
		ArrayList list = (ArrayList) this.listeners.get(key);
		if (list != null) {
			list.remove(listener);
		}
	}

}
