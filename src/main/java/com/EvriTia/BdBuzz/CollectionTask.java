/*
 * Background task that runs Collection.runPagedQuery for one collection from fromAlbum, with 1000
 * as its third argument, then signals its handler.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;

// on cree un nouveau Thread
class CollectionTask extends LoadingThread {
	CollectionTask(Collection collection, int fromAlbum, int albumCount, Handler handler) {
		super();
		this.handler =handler;
		this.collection=collection;
		this.albumCount=albumCount;
		this.fromAlbum=fromAlbum;
	}

	final Collection collection;
	final int fromAlbum;
	final int albumCount;
	final Handler handler;

	@Override
	protected void doWork() {
		Collection.runPagedQuery(collection, fromAlbum,1000, albumCount);
		// Sent only after the query returns; the message carries no object, just albumCount as its
		// what code.
		handler.sendEmptyMessage(albumCount);
	}
}
