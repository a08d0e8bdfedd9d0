/*
 * Keeps album state in static fields shared across the process: the album ids in the collection,
 * the ids whose folders exist in download storage, and a map of counts by category name such as
 * 'papier', 'numerique', 'pret', 'wish', 'displayed' and 'dl'. The constructor must run first,
 * because it creates the map and id list that loadCounts fills from the Album table. Add and
 * remove calls keep the counts in step through applyAlbumCounts or applyAlbumMapCounts. They then
 * tell each registered StatusListener through notifyObservers: additions pass 1 and removals pass
 * 2.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.database.Cursor;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.model.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumCollection 
{	
	/**
	 * Holds boxed Integer counts by category name. The apply methods unbox seven keys, so each key
	 * must already be set or unboxing throws a NullPointerException.
	 */
	private static HashMap albumCounts;
	
	/**
	 * loadCounts fills this with every idAlbum in the Album table, with no filter. The add methods
	 * append without checking for duplicates.
	 */
	public static ArrayList ownedAlbumIds;
	/**
	 * Only loadDownloadedAlbums creates this list. addDownloadedAlbum, clearDownloaded and
	 * removeDownloaded use it without a null check, so that call must have run first.
	 */
	public static ArrayList downloadedAlbumIds;
	
	/**
	 * Listeners stay registered for the life of the process, since nothing removes them.
	 * notifyObservers calls them newest first.
	 */
	private static ArrayList listeners = new ArrayList();
	
	/**
	 * Each construction replaces the shared map and owned-id list and then reloads the counts, so
	 * earlier ids and counts are dropped. downloadedAlbumIds is left as it is.
	 */
	public AlbumCollection()
	{
		albumCounts = new HashMap();
		ownedAlbumIds = new ArrayList();
		
		this.loadCounts();
	}
	
	/**
	 * Code 42 appends the id and notifies without touching the counts. Any other code goes through
	 * applyAlbumCounts as an addition, and code 1 also lowers the wish count when the album is not
	 * wishlisted.
	 */
	public static void addAlbum(Album album, int sourceCode)
	{
		if (sourceCode != 42)
		{
			applyAlbumCounts(album, sourceCode);
		}
		
		ownedAlbumIds.add(album.albumId);
		
		notifyObservers(1, null);
	}
	
	/**
	 * Follows the same flow as addAlbum, but for a raw row map. The 'idalbum' entry must be
	 * present, because toString is called on it directly.
	 */
	public static void addAlbumFromMap(HashMap data, int sourceCode)
	{
		if (sourceCode != 42)
		{
			applyAlbumMapCounts(data, sourceCode);
		}
		
		ownedAlbumIds.add(data.get("idalbum").toString());
		
		notifyObservers(1, null);
	}
	
	/**
	 * Rebuilds the downloaded list from folder names in the storage directory. It keeps only names
	 * that are collection ids, skips 'EX', and ignores plain files. Example: folders 12, 34 and EX
	 * with collection ids [12] give the list [12] and 'dl' 1. A missing directory gives an empty
	 * list and 'dl' 0. No notification is sent.
	 */
	public static void loadDownloadedAlbums(Context context)
	{
		downloadedAlbumIds = new ArrayList();
		
		
		File dir = StorageUtils.getStorageDir(context, "BdBuzz/numerique/");
		if (dir != null && dir.exists())
		{
			File[] files = dir.listFiles();
			if (files != null)
			{
				for (File f : files)
				{
					//if directory, but not EX
					if (f.isDirectory() && f.getName().compareTo("EX") != 0)
					{
						//add to downloaded list if the name is an owned album id
						if (ownedAlbumIds != null && ownedAlbumIds.contains(f.getName()))
						{
							downloadedAlbumIds.add(f.getName());
						}
					}
				}
			}
		}
		
		MettanLogger.logError("nb : " + downloadedAlbumIds.size());
		
		albumCounts.put("dl", downloadedAlbumIds.size());
	}
	
	/**
	 * Appends without a duplicate check, so adding the same id twice counts it twice in 'dl'.
	 */
	public static synchronized void addDownloadedAlbum(String albumId)
	{
		downloadedAlbumIds.add(albumId);
		
		albumCounts.put("dl", downloadedAlbumIds.size());
		
		notifyObservers(1, null);
	}
	
	public static void addListener(StatusListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Counts are lowered before the null check. An album with no id therefore still changes the
	 * counts, but leaves the id list alone and sends no notification. Only the first matching id
	 * is removed.
	 */
	public static void removeAlbum(Album album)
	{
		applyAlbumCounts(album, 3);
		
		if (album.albumId == null)
		{
			return;
		}
		
		for (int i = 0; i < ownedAlbumIds.size(); i++)
		{
			if (((String)ownedAlbumIds.get(i)).compareTo(album.albumId) == 0)
			{
				ownedAlbumIds.remove(i);
				break;
			}
		}
		
		notifyObservers(2, null);
	}
	
	/**
	 * Works like removeAlbum for a row map, in the same order: counts first, then the id is read
	 * with StorageUtils.getMapValue and its first occurrence is removed.
	 */
	@SuppressWarnings("rawtypes")
	public static void deleteAlbum(HashMap data)
	{
		MettanLogger.logError("delete");
		
		applyAlbumMapCounts(data, 3);
		
		String id = (String)StorageUtils.getMapValue(data, "idalbum");
		
		if (id == null)
		{
			return;
		}
		
		for (int i = 0; i < ownedAlbumIds.size(); i++)
		{
			if (((String)ownedAlbumIds.get(i)).compareTo(id) == 0)
			{
				ownedAlbumIds.remove(i);
				break;
			}
		}
		
		notifyObservers(2, null);
	}
	
	/**
	 * Returns the live shared map, not a copy. Callers see later updates, and any change they make
	 * alters the counts used here.
	 */
	public static HashMap getAlbumCounts()
	{
		return albumCounts;
	}
	
	/**
	 * Each query counts Album rows that match one field/value pair. The result is stored only if a
	 * row comes back; otherwise the earlier value stays.
	 */
	public static void loadCounts()
	{
		Cursor cursor;
		String[] countColumns = { "COUNT(id)" };

		String[][] field = new String[1][2];
		
		field[0][0] = "possede";
		field[0][1] = "1";
		
		cursor = BuzzDatabase.queryTableOrdered("Album", field, null, countColumns);
		
		if(cursor.moveToFirst())
			albumCounts.put("displayed",cursor.getInt(0));
		
		MettanLogger.logErrorWithTag("a", "displayed : " + cursor.getInt(0));
		
		cursor.close();
		
		field[0][0] = "type";
		field[0][1] = "\"papier\"";
		
		cursor = BuzzDatabase.queryTableOrdered("Album", field, null, countColumns);
		
		if(cursor.moveToFirst())
		{
			albumCounts.put("papier",cursor.getInt(0));
		}
		
		cursor.close();
		
		// The column cell chains several type tests with OR and leaves the last test for the value
		// cell, so this count covers five digital type names.
		field[0][0] = "type = \"numerique\" OR type = \"izneo\" OR type = \"avecomics\" OR type = \"bdbuzz\" OR type";
		field[0][1] = "\"izneobybdBuzz\"";
		
		cursor = BuzzDatabase.queryTableOrdered("Album", field, null, countColumns);
		
		if(cursor.moveToFirst())
		{
			albumCounts.put("numerique",cursor.getInt(0));
		}
		
		cursor.close();
		
		field[0][0] = "extrait";
		field[0][1] = "\"true\"";
		
		cursor = BuzzDatabase.queryTableOrdered("Album", field, null, countColumns);
		
		if(cursor.moveToFirst())
		{
			albumCounts.put("extrait",cursor.getInt(0));
		}
		
		cursor.close();
		
		field[0][0] = "pretA!";
		field[0][1] = "\"\"";
		
		cursor = BuzzDatabase.queryTableOrdered("Album", field, null, countColumns);
		
		if(cursor.moveToFirst())
		{
			albumCounts.put("pret",cursor.getInt(0));
		}
		
		cursor.close();
		
		field[0][0] = "souhaite !";
		field[0][1] = "0";
		
		cursor = BuzzDatabase.queryTableOrdered("Album", field, null, countColumns);
		
		if(cursor.moveToFirst())
		{
			albumCounts.put("wish",cursor.getInt(0));
		}
		
		cursor.close();
		
		
		// Reads ids in pages of 1000 until a page comes back short. With 2500 rows the pages hold
		// 1000, 1000 and 500, and the third page ends the loop. With exactly 2000 rows a third,
		// empty query is needed to stop.
		boolean loadComplete = false;
		int offset = 0;
		
		while (!loadComplete)
		{
			String query = "SELECT idAlbum FROM Album LIMIT " + offset + ", 1000";
			
			cursor = BuzzDatabase.rawQuery(null, query);
			
			if (cursor.moveToFirst())
			{
				do
				{
					AlbumCollection.ownedAlbumIds.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			
			offset += 1000;
			
			if (cursor.getCount() < 1000)
			{
				loadComplete = true;
			}
			
			cursor.close();
		}
		
		// 'dl' starts at 0 here. Only loadDownloadedAlbums, addDownloadedAlbum and
		// removeDownloaded set it from the downloaded list.
		albumCounts.put("dl", 0);
	}
	
	/**
	 * Does a linear scan with string comparison. Returns false for a null id or before
	 * loadDownloadedAlbums has run.
	 */
	public static boolean isDownloaded(String id)
	{
		if (downloadedAlbumIds == null || id == null)
		{
			return false;
		}
		
		for (int i = 0; i < downloadedAlbumIds.size(); i++)
		{
			if (id.compareTo((String)downloadedAlbumIds.get(i)) == 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Does a linear scan using equals and logs the index of the match.
	 */
	public static boolean isInCollection(String id)
	{
		if (id == null)
		{
			return false;
		}
		
		for(int i = 0; i != ownedAlbumIds.size(); i++)
		{
			if (((String)ownedAlbumIds.get(i)).equals(id))
			{
				MettanLogger.logError("IsinCollec i : " + i + " idalbum : " + id);
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Moves the loan count by one in either direction, with no lower bound, and notifies with code
	 * 1. 'pret' must already be set.
	 */
	public static void updateLoanCount(boolean isLentTo)
	{
		Integer value = (Integer)albumCounts.get("pret");
		
		if (isLentTo)
			value = value + 1;
		else
			value = value - 1;
		
		albumCounts.put("pret", value);
		
		notifyObservers(1, null);
	}
	
	// type 3 removes the album from the counts, any other value adds it
	private static void applyAlbumCounts(Album a, int type)
	{
		// Reads all seven counts, changes local copies, then writes all of them back. 'extrait' is
		// read and written back unchanged.
		int numPapier = (Integer)albumCounts.get("papier");
		int numNum = (Integer)albumCounts.get("numerique");
		int numExtrait = (Integer)albumCounts.get("extrait");
		int numPret = (Integer)albumCounts.get("pret");
		int numSouhaite = (Integer)albumCounts.get("wish");
		int numDisp = (Integer)albumCounts.get("displayed");
		int numDL = (Integer)albumCounts.get("dl");
		
		
		String algoKey = a.type;
		
		// Type names are matched ignoring case. Only 'izneobybdbuzz' and 'bdbuzz' count as digital
		// here, while applyAlbumMapCounts accepts five names.
		if (algoKey != null && algoKey.compareToIgnoreCase("papier") == 0)
		{
			if (type == 3)
			{
				numPapier--;
			}
			else
			{
				numPapier++;
			}
		}
		else if (algoKey != null && (algoKey.compareToIgnoreCase("izneobybdbuzz") == 0 || a.type.compareToIgnoreCase("bdbuzz") == 0))
		{
			if (type == 3)
			{
				numNum--;
			}
			else
			{
				numNum++;
			}
		}
		
		if (a.lentTo != null && a.lentTo.length() > 0)
		{
			if (type == 3)
			{
				numPret--;
			}
			else
			{
				numPret++;
			}
		}
			
		// With code 1, an album that is not wishlisted lowers the wish count, so an addition can
		// move 'wish' down. Example: wish 5, code 1, wishlisted false gives 4; with wishlisted
		// true it gives 6.
		if (type == 1 && a.wishlisted == false)
		{
			numSouhaite--;
		}
		if (a.wishlisted == true)
		{
			if (type == 3)
			{
				numSouhaite--;
			}
			else
			{
				numSouhaite++;
			}
		}
			
		if (a.owned == true)
		{
			if (type == 3)
			{
				numDisp--;
			}
			else
			{
				numDisp++;
			}
		}
		
		// 'dl' only goes down, only on removal, and only if the id is in the downloaded list.
		// Additions never raise it here.
		if (type == 3 && isDownloaded(a.albumId))
		{
			numDL--;
		}
		
		albumCounts.put("displayed", numDisp);
		albumCounts.put("papier", numPapier);
		albumCounts.put("numerique", numNum);
		albumCounts.put("extrait", numExtrait);
		albumCounts.put("pret", numPret);
		albumCounts.put("wish", numSouhaite);
		
		albumCounts.put("dl", numDL);
	}
	
	// type 3 removes the album from the counts, any other value adds it
	private static void applyAlbumMapCounts(HashMap data, int type)
	{
		// Adjusts the same seven counts as applyAlbumCounts, but decides from string entries
		// compared exactly with StorageUtils.safeEquals.
		int numPapier = (Integer)albumCounts.get("papier");
		int numNum = (Integer)albumCounts.get("numerique");
		int numExtrait = (Integer)albumCounts.get("extrait");
		int numPret = (Integer)albumCounts.get("pret");
		int numSouhaite = (Integer)albumCounts.get("wish");
		int numDisp = (Integer)albumCounts.get("displayed");
		int numDL = (Integer)albumCounts.get("dl");
		
		
		if (StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "type"), "papier"))
		{
			MettanLogger.logError("++Papier");
			
			if (type == 3)
			{
				numPapier--;
			}
			else
			{
				numPapier++;
			}
		}
		else
		{
			MettanLogger.logError("No match papier, type contient : " + StorageUtils.getMapValue(data, "type"));
		}
			
		// Five digital type names count here, and each must match its case exactly.
		if (StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "type"), "numerique") ||StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "type"), "izneo")
				|| StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "type"), "bdbuzz")
				|| StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "type"), "avecomics") || StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "type"), "izneobybdBuzz"))
		{
			if (type == 3)
			{
				numNum--;
			}
			else
			{
				numNum++;
			}
		}
		
		MettanLogger.logError("X : " + StorageUtils.getMapValue(data, "type"));
		
		if (StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "extrait"), "true"))
		{
			if (type == 3)
			{
				numExtrait--;
			}
			else
			{
				numExtrait++;
			}
		}
		
		// 'pretA' counts only when the key exists and its value is not the empty string.
		if (data.containsKey("pretA") && !StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "pretA"), ""))
		{
			if (type == 3)
			{
				numPret--;
			}
			else
			{
				numPret++;
			}
		}
		
		if (type == 1 && StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "souhaite"), "0"))
		{
			numSouhaite--;
		}
		if (StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "souhaite"), "1"))
		{
			if (type == 3)
			{
				numSouhaite--;
				MettanLogger.logError(": "+StorageUtils.getMapValue(data, "souhaite"));
			}
			else
			{
				numSouhaite++;
			}
			
		}
			
		// 'possede' and 'possede_H' each move 'displayed', so a row with both set to '1' changes
		// it by two.
		if (StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "possede"), "1"))
		{
			if (type == 3)
			{
				numDisp--;
			}
			else
			{
				numDisp++;
			}
		}
		
		if (StorageUtils.safeEquals((String)StorageUtils.getMapValue(data, "possede_H"), "1"))
		{
			if (type == 3)
			{
				numDisp--;
			}
			else
			{
				numDisp++;
			}
		}
		
		if (type == 3 && isDownloaded((String)StorageUtils.getMapValue(data, "idalbum")))
		{
			numDL--;
		}
		
		albumCounts.put("displayed", numDisp);
		albumCounts.put("papier", numPapier);
		albumCounts.put("numerique", numNum);
		albumCounts.put("extrait", numExtrait);
		albumCounts.put("pret", numPret);
		albumCounts.put("wish", numSouhaite);
		
		albumCounts.put("dl", numDL);
	}

	/**
	 * Empties the list but leaves the 'dl' count unchanged and sends no notification.
	 */
	public static synchronized void clearDownloaded() 
	{
		downloadedAlbumIds.clear();
	}
	
	/**
	 * Removes the first match only, refreshes 'dl' from the list size, and notifies with code 2
	 * only when something was removed.
	 */
	public static synchronized void removeDownloaded(String idalbum)
	{
		boolean done = false;
		
		for (int i = 0; i != downloadedAlbumIds.size() && !done; i++)
		{
			if (((String)downloadedAlbumIds.get(i)).compareTo(idalbum) == 0)
			{
				downloadedAlbumIds.remove(i);
				
				albumCounts.put("dl", downloadedAlbumIds.size());
				
				done = true;
			}
		}
		
		if (done)
		{
			notifyObservers(2, null);	
		}
	}
	
	/**
	 * Lowers 'wish' by one but never below zero, so 0 stays 0. Unlike updateLoanCount, it sends no
	 * notification.
	 */
	public static void decrementWish(Album album)
	{
		int wishCount = (Integer)albumCounts.get("wish");
						
		wishCount = wishCount - 1;
		
		if (wishCount < 0)
		{
			wishCount = 0;
		}
		
		albumCounts.put("wish", wishCount);
	}
	
	/**
	 * Sends the text to each listener's onStatusMessage, using code -1.
	 */
	public static void notifyMessage(String message)
	{
		notifyObservers(-1, message);
	}
	
	// -1 sends a status message, 1 and 2 signal a count change
	private static void notifyObservers(int type, String message)
	{
		// Calls listeners from the last added to the first. Codes 1 and 2 both reach
		// onCountChanged with that code; any other code does nothing.
		if (type == -1)
		{
			for (int i = listeners.size()-1; i >= 0; i--)
			{
				((StatusListener)listeners.get(i)).onStatusMessage(message);
			}
		}
		else if (type == 1)
		{
			for (int i = listeners.size()-1; i >= 0; i--)
			{
				((StatusListener)listeners.get(i)).onCountChanged(type);
			}
		}
		else if (type == 2)
		{
			for (int i = listeners.size()-1; i >= 0; i--)
			{
				((StatusListener)listeners.get(i)).onCountChanged(2);
			}
		}
	}
}
