/*
 * Runs on a loading thread to wipe every album of the two store types. It collects their key
 * fields, lowers or removes each album's series count, deletes the album rows and empty series,
 * resets the saved rights, deletes the digital storage folder, and clears the download registry
 * and subscription cache. The collected albums are then sent to the handler, so the UI side can
 * drop them.
 */
package com.EvriTia.BdBuzz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.download.DownloadRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

final class DeleteAlbumsTask extends LoadingThread
{
	final Handler	handler;
	final Context	context;

	DeleteAlbumsTask(Context c, Handler msgHandler)
	{
		context = c;
		handler = msgHandler;
	}

	@Override
	protected void doWork()
	{
		ArrayList deletedAlbums = new ArrayList();

		Cursor cursor;
		// The value holds the first quoted type followed by a raw "or" condition on the second
		// type, so both types are meant to match.
		final String[][] extraWhereB = {{"type", "\"bdbuzz\" or type=\"izneobybdBuzz\""}};
		cursor = BuzzDatabase.queryTableOrdered("Album", extraWhereB, null,
						new String[] {"idAlbum", "type", "extrait", "pretA",
										"souhaite", "possede", "idSerie"});

		if (cursor.moveToFirst())
		{

			do
			{
				HashMap alb = new HashMap();
				alb.put("idalbum", cursor.getString(cursor.getColumnIndex("idAlbum")));
				alb.put("type", cursor.getString(cursor.getColumnIndex("type")));
				alb.put("extrait", cursor.getString(cursor.getColumnIndex("extrait")));
				alb.put("pretA", cursor.getString(cursor.getColumnIndex("pretA")));
				alb.put("souhaite", cursor.getString(cursor.getColumnIndex("souhaite")));
				alb.put("possede", cursor.getString(cursor.getColumnIndex("possede")));

				deletedAlbums.add(alb);

				// On met à jour le nombre d'albums de la série correspondante
				String idSerie = cursor.getString(6);
				Cursor serieCursor = BuzzDatabase.rawQuery(null,
								"SELECT nbAlbum FROM Serie WHERE idSerie='" + idSerie + "'");
				if (serieCursor.moveToFirst())
				{
					int nbAlb = serieCursor.getInt(0);
					// Each album lowers its series count by one, and a series already at 0 is
					// removed. Example: nbAlbum 2 with two albums is written as 1, then 0.
					if (nbAlb > 0)
					{
						nbAlb--;
						ContentValues serieCV = new ContentValues();
						serieCV.put("nbAlbum", nbAlb);
						BuzzDatabase.updateRows("Serie", serieCV, "idSerie='" + idSerie + "'", null);
					}
					else BuzzDatabase.deleteRows("Serie", new String[] {"idSerie", idSerie});
				}
				serieCursor.close();
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Album rows are deleted only after the loop, because the loop reads them through the
		// cursor.
		BuzzDatabase.deleteRows("Album", new String[] {"type", "bdbuzz"});
		BuzzDatabase.deleteRows("Album", new String[] {"type", "izneobybdBuzz"});

		// remove series without albums
		BuzzDatabase.deleteRows("Serie", new String[] {"nbAlbum", "0"});
		AppSettings.rights = new HashMap();
		AppSettings.saveSettings("deco");

		StorageUtils.deleteRecursively(new File(StorageUtils
						.getStoragePath("/BdBuzz/numerique/", context)));

		DownloadRegistry.getInstance().clearAll();

		AboManager.getInstance().clearCache();

		// The list is sent even when it is empty, so the handler still runs its cleanup.
		Message msg = new Message();
		msg.obj = deletedAlbums;

		handler.sendMessage(msg);
	}
}
