/*
 * Brings the local digital albums in line with the rights the search service returns, running on a
 * LoadingThread. doWork fetches the user's rights and sorts them against the local map of idAlbum
 * to id into albums to add, local albums to remove and id pairs to check. It then replaces
 * AppSettings.rights and posts the number of additions plus removals to owner.handler, or -1 when
 * the search reports errors. cancelWork writes whatever doWork collected into the database and
 * empties every map. doWork checks cancelled between steps and returns early, leaving the lists as
 * far as they were built.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AlbumStore;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.model.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class RightsRefreshTask extends LoadingThread
{
	final RightsRefresher owner;
	/**
	 * idAlbum to Album.id for the local digital albums, built by RightsRefresher.requestRefresh.
	 */
	private HashMap localAlbums;
	private ArrayList addedAlbums;
	/**
	 * Local idAlbum to Album.id for the albums to delete.
	 */
	private HashMap removedAlbums;
	/**
	 * Server albumId to server bdbuzz id, for albums present on both sides.
	 */
	private HashMap changedIds;
	
	public RightsRefreshTask(RightsRefresher owner, HashMap localAlbums)
	{
		this.owner = owner;
		this.localAlbums = localAlbums;
	}

	protected void cancelWork(boolean interrupt)
	{
		MettanLogger.logErrorWithTag("vitrineD",
			"stopThread start...");
		// Saves each album the server has and the local map lacks.
		if((this.addedAlbums != null) && (this.addedAlbums.size()>0))
		{
			AlbumStore asstandalone = new AlbumStore();
			for (int i = 0; i < this.addedAlbums.size(); i++)
			{
				asstandalone.saveAlbum(((Album)this.addedAlbums
						.get(i)).getSourceMap(), 4);
			}
			MettanLogger.logErrorWithTag("vitrineD",
				"album added");
			this.addedAlbums.clear();
			this.addedAlbums = null;
		}
		if((this.removedAlbums != null) && (this.removedAlbums.size()>0))
		{
			for (Iterator it = this.removedAlbums.keySet().iterator(); it
					.hasNext();)
			{
				String key = (String) it.next();
				Cursor c = BuzzDatabase
					.queryTableOrdered("Album",
						new String[][] { {
								"Album.id",
								"\""
									+ ((String)this.removedAlbums
											.get(key))
									+ "\"" } },
										null,
										new String[] {
											"idAlbum",
											"type",
											"extrait",
											"pretA",
											"souhaite",
											"possede" });
				HashMap hm = new HashMap();
				// Copies the row's ownership columns before the row is deleted, so
				// AlbumCollection.deleteAlbum receives them; when no row matches it gets an empty
				// map.
				if (c.moveToFirst())
				{
					hm.put("idalbum", c
						.getString(c
							.getColumnIndex("idAlbum")));
					hm.put("type", c.getString(c
						.getColumnIndex("type")));
					hm.put("extrait", c
						.getString(c
							.getColumnIndex("extrait")));
					hm.put("pretA", c
						.getString(c
							.getColumnIndex("pretA")));
					hm.put("souhaite", c
						.getString(c
							.getColumnIndex("souhaite")));
					hm.put("possede", c
						.getString(c
							.getColumnIndex("possede")));
				}
				c.close();
				BuzzDatabase.deleteRows("Album", new String[] {
					"id",
					(String)this.removedAlbums.get(key) });
				AlbumCollection.deleteAlbum(hm);
			}
			MettanLogger.logErrorWithTag("vitrineD",
				"album deleted");
			this.removedAlbums.clear();
			this.removedAlbums = null;
		}
		if((this.changedIds != null) && (this.changedIds.size()>0))
		{
			for (Iterator it = this.changedIds.keySet().iterator(); it.hasNext();)
			{
				String key = (String) it.next();
				String idbuzz = (String)this.changedIds.get(key);
				
				// Skips missing ids and ids starting with "i" in either case.
				if((idbuzz == null) || (idbuzz.trim().toLowerCase()
						.startsWith("i")))
					continue;
				Cursor c = BuzzDatabase
					.queryTableOrdered("Album",
						new String[][] { {
								"Album.idAlbum",
								"\"" + key + "\"" } }, null,
										new String[] {
											"idAlbum",
											"idBdbuzz" });
				if (c.moveToFirst())
				{
					String oldID = c
						.getString(c
							.getColumnIndex("idBdbuzz"));
					
					Log.w("tmp", "idbdbuzz chain : " + oldID);
					
					String base = "";
					if (!AppUtils.isBlank(oldID))
					{
						base = oldID;
						try
						{
							// Splits the stored id on dashes and keeps the first token, so
							// "123-fr-bd-x-y" gives base "123". An id starting with 'I' is
							// compared whole, and one with fewer than five tokens leaves base
							// empty.
							if ((oldID == null) || (oldID.charAt(0) != 'I'))
							{
								StringTokenizer st = new StringTokenizer(oldID,
									"-");
								
								base = st.nextToken();
								
								String lang = st.nextToken()
									.toLowerCase();
								
								String type = st
									.nextToken()
									.toLowerCase();
								
								if (type != null) {
									type.toLowerCase();
								}
								st.nextToken();
								st.nextToken();
							}
						}
						catch(NoSuchElementException e)
						{
							base = "";
						}
					}
					// Any mismatch, including an empty base, rewrites the stored id as the new id
					// plus a fixed suffix: base "123" against new id "124" stores
					// "124-0-A10-bd-64".
					if(base.compareToIgnoreCase(idbuzz) != 0)
					{
						Log.e("tmp", "id different, base : '" + base
							+ "', new : '" + idbuzz + "'");
						
						oldID = idbuzz.trim() + "-0-A10-bd-64";
						ContentValues cv = new ContentValues();
						cv.put("idBdbuzz", oldID);
						BuzzDatabase.updateRows("Album", cv,
							"idAlbum = ?", new String[] { key });
					}
				}
				c.close();
			}
			this.changedIds.clear();
			this.changedIds = null;
		}
		
		// Empties the local map once all three change sets have been applied.
		this.localAlbums.clear();
		this.localAlbums = null;
		super.cancelWork(interrupt);
	}
	
	protected void doWork()
	{
		MettanLogger.logErrorWithTag("vitrineD",
			"start refresh...");
		SearchApi se = new SearchApi();
		HashMap filtres = new HashMap();
		
		filtres.put("Username", AppSettings
				.getEncodedLogin());
		
		// Asks for the rights of the encoded login; checkErrors decides between the result path
		// and the error message.
		ArrayList res = se.numericSearch(filtres);
		
		if(SearchApi.checkErrors(res, null))
		{
			MettanLogger.logErrorWithTag(
				"vitrineD",
				new StringBuilder("online right count : ")
				.append(res.size())
				.toString());
			if (this.cancelled)
			{
				return;
			}
			
			this.addedAlbums = new ArrayList();
			this.removedAlbums = new HashMap();
			this.changedIds = new HashMap();
			
			// Maps each server bdbuzz id to its albumId, and becomes AppSettings.rights once the
			// scan finishes.
			HashMap inServerBdbuzzIds = new HashMap();
			
			for (int i = 0; i < res.size(); i++)
			{
				if (this.cancelled)
				{
					return;
				}
				Album a = new Album(this.owner.context);
				a.loadFromMap(((HashMap)res.get(i)));
				a.getBdbuzzId();
				
				inServerBdbuzzIds.put(a.getBdbuzzId(),
					a.albumId);
				// A server album whose albumId is not a local idAlbum key is new; otherwise its id
				// pair goes to changedIds for checking.
				if(!this.localAlbums.containsKey(a.albumId))
					this.addedAlbums.add(a);
				else
				{
					this.changedIds.put(a.albumId,
							a.getBdbuzzId());
				}
			}
			
			MettanLogger.logErrorWithTag(
				"vitrineD",
				this.addedAlbums.size() + " album(s) for add");
			
			for (int i = 0; i < this.addedAlbums.size(); i++)
			{
				MettanLogger.logWarningWithTag(
					"vitrineD",
					new StringBuilder(
						"new right idalbum : ")
						.append(((Album) this.addedAlbums.get(i))
								.albumId)
							.append(" / ")
							.append(((Album) this.addedAlbums.get(i))
									.title)
							.toString());
			}
			
			
			// A local album is queued for removal when its idAlbum equals none of the server
			// albumIds collected above; the nested scan costs local count times server count.
			for (Iterator it = this.localAlbums.keySet().iterator(); it.hasNext();) /*for album in local*/
			{
				boolean isInOnline = true;
				
				String localAlID = (String) it.next();
				
				if (this.cancelled)
				{
					return;
				}
				
				/*is local album is not in server*/
				Iterator keysIt = inServerBdbuzzIds.keySet().iterator();
				
				while(keysIt.hasNext())
				{
					String serverAlId = (String) keysIt.next();
					if(localAlID.compareTo((String)inServerBdbuzzIds.get(serverAlId)) == 0)
					{
						isInOnline = false;
						break;
					}
				}
				
				if(isInOnline)
					this.removedAlbums.put(localAlID,
							this.localAlbums.get(localAlID));
			}
			
			MettanLogger.logErrorWithTag(
				"vitrineD",
				this.removedAlbums.size()
					+ " album(s) for delete");
			if (this.cancelled)
			{
				return;
			}
			// Publishes the new server map to other readers of AppSettings.rights.
			synchronized(AppSettings.rights)
			{
				AppSettings.rights = inServerBdbuzzIds;
			}
			MettanLogger.logErrorWithTag("vitrineD",
				"bdbuzz right updated");
			if (this.cancelled)
			{
				return;
			}
			
			Message m = new Message();
			m.what = 1;
			// Changed ids are not counted: 2 removals and 3 additions post 5.
			m.obj = this.removedAlbums.size() + this.addedAlbums.size();
			this.owner.handler.sendMessage(m);
		}
		else
		{
			// A what of -1 makes the handler call dispatchError.
			this.owner.handler.sendEmptyMessage(-1);
		}
	}
}
