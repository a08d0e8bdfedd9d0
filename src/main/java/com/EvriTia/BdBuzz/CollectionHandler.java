/*
 * Main-thread handler for a collection load: it closes the progress dialog, then, when
 * SearchApi.checkErrors accepts the result list in msg.obj, shows the free-week dialog from the
 * list's first map with a CollectionMapListener bound to the owning Collection.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.ui.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

class CollectionHandler extends Handler {//Handleur pour la collection
	CollectionHandler(Collection collection,ProgressDialog progress,Context context) {
		owner=collection;
		this.progress=progress;
		this.context=context;
	}

	final Collection owner;
	final ProgressDialog progress;
	final Context context;

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		progress.forceDismiss();
		ArrayList retval=(ArrayList) msg.obj;
		if (SearchApi.checkErrors(retval,context)) {
			FreeWeekHelper.showFreeWeekDialog(
					(HashMap)retval.get(0),owner,
					new CollectionMapListener(owner)
					);
		}
	}
}
