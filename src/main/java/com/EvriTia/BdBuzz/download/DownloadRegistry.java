/*
 * Keeps a process-wide list of DownloadRecord objects in SharedPreferences: an index under
 * MTFileListKey holds a JSON array of download keys, and each record stores its own data. The
 * lazily created singleton loads the index and every record once. Each change edits the records
 * through one Editor, rewrites the index with saveItems and commits, so the index and the records
 * are saved together. Removal goes through removeItems, which also saves subscription rights once
 * a series has no records left.
 */
package com.EvriTia.BdBuzz.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.model.DownloadRecord;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.util.AppContextHolder;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadRegistry
{


   private ArrayList items;
   private static DownloadRegistry instance;

   public DownloadRegistry()
   {
      Context context = AppContextHolder.getInstance().getContext();
      SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferenceFileManagerKey), Context.MODE_PRIVATE);
      String jsonArray = prefs.getString("MTFileListKey", "[]");
      items = new ArrayList<DownloadRecord>();
      // If the JSON fails to parse, the error is printed and the list keeps only the records
      // loaded before the failure, which is none when the array itself is malformed.
      try
      {
         JSONArray array = new JSONArray(jsonArray);
         for (int i = 0; i < array.length(); i++)
         {
            String key = array.getString(i);
            DownloadRecord dr = new DownloadRecord();
            dr.loadFromPreferences(key, prefs);
            items.add(dr);
         }

      }
      catch (JSONException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * For each record, deletes its preferences and drops it from the list. It then calls saveRights
    * when no record with the same serieId remains, so the check sees the deletions made so far.
    */
   private void removeItems(ArrayList items_to_remove)
   {
      Context context = AppContextHolder.getInstance().getContext();
      SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferenceFileManagerKey), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      for (int i = 0; i < items_to_remove.size(); i++)
      {
         DownloadRecord dr = (DownloadRecord) items_to_remove.get(i);
         dr.deleteDownload(editor);
         items.remove(dr);
         KeyMatchPredicate p = new KeyMatchPredicate(this, dr.serieId);
         ArrayList remaining = Lists.newArrayList(Iterables.filter(items, p));
         if (remaining.size() == 0)
            AboManager.getInstance().saveRights(dr.serieId);
      }
      saveItems(editor);
      editor.commit();
   }

   public static DownloadRegistry getInstance()
   {
      if (instance == null)
         instance = new DownloadRegistry();
      return instance;
   }

   /**
    * Writes the download keys as a quoted, comma-separated array; for example, keys a and b give
    * ["a","b"], and an empty list gives [].
    */
   private void saveItems(SharedPreferences.Editor editor)
   {
      StringBuilder sb = new StringBuilder("[");
      for (int i = 0; i < items.size(); i++)
      {
         DownloadRecord dr = (DownloadRecord) items.get(i);
         if (i > 0)
            sb.append(',');
         sb.append("\"");
         sb.append(dr.downloadKey);
         sb.append("\"");
      }
      sb.append(']');
      editor.putString("MTFileListKey", sb.toString());
   }

   /**
    * Saves the series first when one is given, then the record and the updated index, all in one
    * commit.
    */
   public void add(DownloadRecord record, Serie S)
   {
      Context context = AppContextHolder.getInstance().getContext();
      SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferenceFileManagerKey), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      if (S != null)
         AboManager.getInstance().saveSerie(S);
      record.saveToPreferences(editor);
      items.add(record);
      saveItems(editor);
      editor.commit();
   }

   /**
    * editor.clear() wipes the whole preference file, including every record, and then writes an
    * empty index.
    */
   public void clearAll()
   {
      items.clear();
      Context context = AppContextHolder.getInstance().getContext();
      SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferenceFileManagerKey), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.clear();
      saveItems(editor);
      editor.commit();
   }

   /**
    * Removes every record whose subscription ids include subId.
    */
   public void removeById(int subId)
   {
      IdMatchPredicate p = new IdMatchPredicate(this, subId);
      ArrayList records = Lists.newArrayList(Iterables.filter(items, p));

      if (records.size() > 0)
         removeItems(records);
   }

   public boolean removeByName(String name)
   {
      DownloadRecord record = findByName(name);
      if (record != null)
      {
         ArrayList records = new ArrayList();
         records.add(record);
         removeItems(records);
         return true;
      }
      return false;
   }

   /**
    * Removes records tied to none of the given subscriptions, except those whose key is still in
    * AlbumCollection, and returns how many were removed.
    */
   public int removeUnlisted(ArrayList subs)
   {
      UnlistedIdsPredicate p = new UnlistedIdsPredicate(this, subs);
      ArrayList records = Lists.newArrayList(Iterables.filter(items, p));

      ArrayList validRecords = new ArrayList();
      for (int i = 0; i < records.size(); i++)
      {
         DownloadRecord dr = (DownloadRecord) records.get(i);
         if (!AlbumCollection.isInCollection(dr.downloadKey))
            validRecords.add(dr);
      }
      if (validRecords.size() > 0)
      {
         removeItems(validRecords);
         return validRecords.size();
      }

      return 0;
   }

   /**
    * Matches on serieId, not downloadKey, and returns the number of records removed.
    */
   public int removeByKey(String key)
   {
      KeyMatchPredicate p = new KeyMatchPredicate(this, key);
      ArrayList records = Lists.newArrayList(Iterables.filter(items, p));

      if (records.size() > 0)
      {
         removeItems(records);
         return records.size();
      }

      return 0;
   }

   public boolean contains(String name)
   {
      return findByName(name) != null;

   }

   /**
    * Returns the first record whose downloadKey equals name, or null.
    */
   public DownloadRecord findByName(String name)
   {
      NameMatchPredicate p = new NameMatchPredicate(this, name);
      ArrayList records = Lists.newArrayList(Iterables.filter(items, p));

      if (records.size() > 0)
         return (DownloadRecord) records.get(0);
      return null;
   }

}
