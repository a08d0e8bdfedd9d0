/*
 * Handles the album-wipe message: it removes each album map in msg.obj from the in-memory
 * collection, clears the downloaded state, then notifies listeners with code 1000.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;

import java.util.ArrayList;
import java.util.HashMap;

final class ResultHandler extends Handler
{
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg)
	{

		ArrayList deletedAlbums = (ArrayList) msg.obj;
		// A null list skips removal but still runs the clear and the notify.
		if (deletedAlbums != null)
		{
			for (int i = 0; i != deletedAlbums.size(); i++)
			{
				HashMap alb = (HashMap) deletedAlbums.get(i);
				AlbumCollection.deleteAlbum(alb);
			}
		}
		AlbumCollection.clearDownloaded();
		ListenerRegistry.getInstance().notify(1000);
	}
}
