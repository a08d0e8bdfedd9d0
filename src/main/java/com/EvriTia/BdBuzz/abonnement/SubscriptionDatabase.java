/*
 * Persists series and subscription data for the subscription feature in a local SQLite file.
 * Callers write series JSON into ms one at a time, replace the whole li table or the encrypted ar
 * table in bulk, and read any table back as parsed objects or raw key/value pairs. Every public
 * method is a synchronized instance method, so calls on one instance run one at a time and share a
 * single monitor that callers can also lock.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.KeyValue;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.model.Subscription;
import com.EvriTia.BdBuzz.util.AesCipher;

/**
 * Stores series and subscription data in SQLite. Table ms maps column i to series JSON in d, li
 * maps column a to series JSON in d, and ar holds encrypted subscription JSON in column i. Every
 * method opens and closes its own connection. The helper hands them all the same database, so the
 * methods take turns: one thread's close cannot cut off another thread's query.
 */
public class SubscriptionDatabase
{

    /**
     * Opens the database file named in the constructor, schema version 1, and supplies every
     * connection used below.
     */
    private AboDatabaseHelper dbHelper;

    public SubscriptionDatabase(Context context)
    {
        // The file name and version are fixed here, so every instance works on the same on-disk
        // database.
        this.dbHelper = new AboDatabaseHelper(context, "bdBuzz_DBAbo.db", null, 1);
    }

    /**
     * Inserts the series into ms only if no row has its id yet. Returns true when it inserted and
     * false when it was already present. The lookup and the insert use separate connections.
     */
    public synchronized boolean saveSerie(Serie serie)
    {
        String idSerie = serie.idSerie;
        String str = null;
        // Only the presence of a row matters here; the d column is fetched but never read.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT d FROM ms WHERE i=?", new String[]{idSerie});
        boolean exists = false;
        if(cursor.moveToFirst())
        {
            exists = true;
        }

        cursor.close();
        db.close();

        if(!exists)
        {
            // The id is captured separately because it becomes the i column, while the JSON copy
            // goes into d.
            String value = serie.idSerie;
            JSONObject json = new JSONObject();
            try
            {
                json.put("idserie", serie.idSerie);
                json.put("titre", serie.titre);
                json.put("nbAlbum", serie.nbAlbum);
                json.put("editeur", serie.editeur);
                json.put("couv", serie.couverture);
                json.put("styleserie", serie.styleSerie);
                json.put("resume", serie.resume);
                json.put("planche", serie.planche);
                json.put("origine", serie.origine);
                json.put("minIdAlbum", serie.minIdAlbum);
                json.put("aboState", serie.aboState);
                // Albums are nested as an array of each album's own JSON form, in list order, so
                // the stored row carries the whole series.
                JSONArray array = new JSONArray();
                for (int i = 0; i < serie.albums.size(); i++)
                    array.put(((Album) serie.albums.get(i)).toJson());
                json.put("albums", array);
                str = json.toString();

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Synchronization keeps another call on this instance from inserting the same id
            // between the lookup above and this insert.
            SQLiteDatabase writableDB = this.dbHelper.getWritableDatabase();
            String sql = "INSERT INTO ms (i, d) VALUES (?, ?)";
                SQLiteStatement stmt = writableDB.compileStatement("" + sql);
            stmt.bindString(1, value);
            stmt.bindString(2, str);
            stmt.executeInsert();
            writableDB.close();
            return true;
        }
        return false;
    }

    /**
     * Empties li, ar and ms in that order with a single writable connection; the tables themselves
     * remain, so later inserts still work.
     */
    public synchronized void clearAll()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM li");
        db.execSQL("DELETE FROM ar");
        db.execSQL("DELETE FROM ms");
        db.close();
    }

    /**
     * Reads every li row and builds key/value pairs in which the key comes from the JSON's idserie
     * field, not from column a, and the value is the JSON serialized again. A row whose d text
     * fails to parse, or lacks idserie, is logged and skipped, so the list can be shorter than the
     * table. An empty table yields an empty list.
     */
    public synchronized ArrayList<KeyValue> getSavedSerieRecords()
    {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList<KeyValue> results = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT a, d FROM li", null);
        if (cursor.moveToFirst())
        {
            do
            {
                String data = cursor.getString(cursor.getColumnIndex("d"));
                try
                {
                    KeyValue kv = new KeyValue();
                    JSONObject json = new JSONObject(data);
                    kv.key = json.getString("idserie");
                    kv.value = json.toString();
                    results.add(kv);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * Decrypts each ar row with the same cipher setup used by replaceAlbums and rebuilds a
     * Subscription from the JSON. A row that fails to decrypt or parse is logged and skipped
     * rather than aborting the whole read.
     */
    public synchronized ArrayList<Subscription> getSavedAlbumRecords()
    {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList<Subscription> results = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT i FROM ar", null);
        if (cursor.moveToFirst())
        {
            do
            {
                String rawData = cursor.getString(cursor.getColumnIndex("i"));
                try
                {
                    AesCipher cipher = new AesCipher("YOUR_AES_KEY_16B");
                    String data = cipher.decrypt(rawData);
                    Subscription subscription = new Subscription();
                    JSONObject json = new JSONObject(data);
                    subscription.fromJson(json);
                    results.add(subscription);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * Looks up li by column a and parses only the first matching row. It returns null when no row
     * matches, so callers must check the result before using it.
     */
    public synchronized Serie getSerieById(String idSerie, Context context)
    {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT d FROM li WHERE a=?", new String[]{idSerie});
        Serie serie = null;
        if (cursor.moveToFirst())
        {
            String data = cursor.getString(cursor.getColumnIndex("d"));
            serie = new Serie();
            serie.parseJson(data, context);
        }
        cursor.close();
        db.close();
        return serie;
    }

    /**
     * Parses every row of li, the table filled by replaceSeriesRecords. Rows are not caught
     * individually here, so any failure inside parseJson reaches the caller.
     */
    public synchronized ArrayList<Serie> getAllLiSeries(Context context)
    {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList<Serie> results = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT d FROM li", new String[0]);
        if (cursor.moveToFirst())
        {
            do
            {
                String data = cursor.getString(cursor.getColumnIndex("d"));
                Serie current = new Serie();
                current.parseJson(data, context);
                results.add(current);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * Same as getAllLiSeries, but reads ms, the table written one series at a time by saveSerie.
     */
    public synchronized ArrayList<Serie> getAllSeries(Context context)
    {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList<Serie> results = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT d FROM ms", new String[0]);
        if (cursor.moveToFirst())
        {
            do
            {
                String data = cursor.getString(cursor.getColumnIndex("d"));
                Serie current = new Serie();
                current.parseJson(data, context);
                results.add(current);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * Removes the series only from ms; li and ar are not touched. An id with no matching row
     * deletes nothing.
     */
    public synchronized void deleteSerie(String idSerie)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM ms WHERE i=?", new String[]{idSerie});
        db.close();
    }

    /**
     * Replaces the entire contents of li: every existing row is deleted, then one row is inserted
     * per record in list order. The key goes through String.valueOf, so it is stored as text
     * whatever its type. An empty list just leaves li empty.
     */
    public synchronized void replaceSeriesRecords(ArrayList<KeyValue> records)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM li");
        for (int i = 0; i < records.size(); i++)
        {
            KeyValue current = records.get(i);
            String sql = "INSERT INTO li (a, d) VALUES (?, ?)";
            SQLiteStatement stmt = db.compileStatement("" + sql);
            stmt.bindString(1, String.valueOf(current.key));
            stmt.bindString(2, current.value);
            stmt.executeInsert();
        }
        db.close();
    }

    /**
     * Replaces the entire contents of ar with one encrypted row per subscription. Each
     * subscription's JSON is encrypted with a fresh cipher object before it is inserted.
     */
    public synchronized void replaceAlbums(ArrayList<Subscription> subscriptions)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM ar");
        for (int i = 0; i < subscriptions.size(); i++)
        {
            Subscription subscription = subscriptions.get(i);
            String encryptedData = null;
            if (subscription != null)
            {
                // Album records are stored encrypted
                try
                {
                    AesCipher cipher = new AesCipher("YOUR_AES_KEY_16B");
                    encryptedData = cipher.encrypt(subscription.toJson());

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (encryptedData != null)
                {
                    db.execSQL("INSERT INTO ar (i) VALUES (?)", new Object[]{encryptedData});
                } else
                {
                    db.execSQL("");
                }
            } else
            {
                throw null;
            }
        }
        db.close();
    }

    /**
     * Tests for a row in li keyed by column a, the table replaced in bulk. It does not check ms,
     * where saveSerie writes.
     */
    public synchronized boolean isSerieSaved(String idSerie)
    {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT d FROM li WHERE a=?", new String[]{idSerie});
        boolean saved = false;
        if (cursor.moveToFirst())
        {
            saved = true;
        }
        cursor.close();
        db.close();
        return saved;
    }

}
