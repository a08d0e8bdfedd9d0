/*
 * Turns worker messages into UI work for the queue: what 1 adds one to an album's stored progress,
 * starting from 0, and notifies its listeners; what 2 shows the message string in an error dialog.
 */
package com.EvriTia.BdBuzz.download;

import android.os.Handler;
import android.os.Message;

import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.util.AppContextHolder;

class DownloadHandler extends Handler{

	final DownloadQueue queue;

	DownloadHandler(DownloadQueue queue) {
		super();
		this.queue = queue;
	}

	@Override
	public void handleMessage(Message msg) {
		
		if (msg.what == 1) {
			Integer albumId = (Integer) msg.obj;
			Integer prog = queue.progress.get(albumId, 0) + 1;
			queue.progress.put(albumId, prog);
			DownloadQueue.notifyProgress(queue, albumId, prog);
		}
		else if (msg.what == 2) {
			ErrorDialog dialog = new ErrorDialog(AppContextHolder.getInstance().getContext(), (String) msg.obj);
			dialog.show();
		}
	}
}
