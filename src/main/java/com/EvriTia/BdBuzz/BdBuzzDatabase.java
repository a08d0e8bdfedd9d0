/*
 * Keeps a small local SQLite store of followed album ids and a single activation key, behind
 * static methods that share one database handle. The constructor must run first: it records the
 * activity and builds the helper that openDatabase uses to obtain the handle. Each public method
 * opens the handle, does its reads or writes and closes it again. The key is a hex HMAC-SHA1 of a
 * token from buildToken, keyed by a string derived from the install id; subscribe stores it, and
 * isValidated reads it back and has validateKey recompute and compare it.
 */
package com.EvriTia.BdBuzz;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.strings.StringHelper;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BdBuzzDatabase
{

    /**
     * Shared by every static method; openDatabase reopens it on demand and it is closed again
     * after each operation.
     */
    private static SQLiteDatabase   base;
    private static Activity         main_Activity;
    private static DatabaseHelper   baseHelper;


    /**
     * Table names with their column definitions, passed to the helper; the info layout here
     * matches the one subscribe recreates.
     */
    private String[][] tables = {
            { "info", "id INTEGER not null primary key, key text, void1 text, void2 text, void3 text, void4 text, void5 text" },
            { "suivre", "id INTEGER not null primary key, idAlbum text, void1 text, void2 text, void3 text, void4 text, void5 text, void6 text, void7 text" },
    };

    /**
     * Overwrites the static activity and helper, so the most recently constructed instance decides
     * which database and activity all static methods use.
     */
    public BdBuzzDatabase(Activity a)
    {
        main_Activity = a;
        baseHelper = new DatabaseHelper(this, main_Activity, tables, "BdMeDB");
    }

    /**
     * Returns the open state after closing, so false means the handle is now closed or was never
     * open.
     */
    private static boolean closeDatabase()
    {
        if(base != null && base.isOpen()) {
            base.close();
            return base.isOpen();
        }
        return false;
    }

    private static String toHex(byte[] bytes)
    {
        String res = "";
        for(int i = 0; i < bytes.length; i++)
        {
            // Adding 0x100 makes every byte print as three hex digits and substring(1) drops the
            // leading 1, giving a zero-padded pair: 0x0a gives 266, "10a", then "0a"; -1 gives
            // 511, "1ff", then "ff".
            res = StringHelper.newBuilder(res).append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1)).toString();
        }
        return res;
    }

    // Builds the HMAC message by walking a fixed chain of states from the given start state.
    private static String buildToken(int type)
    {
        String res = "";
        int state = type;
        while(true)
        {
            // Most states append a fragment and name the next state; states 6 and 7 leave the
            // switch so the line after it sets state 5, and state 4 appends its fragment and
            // returns, ending the walk.
            switch(state)
            {
                case 0:
                    res = StringHelper.concat2(res, "a");     state = 2;
                    continue;
                case 1:
                    res = StringHelper.concat2(res, "t");     state = 3;
                    continue;
                case 2:
                    res = StringHelper.concat2(res, "n4");    state = 10;
                    continue;
                case 3:
                    res = StringHelper.concat2(res, "T");     state = 0;
                    continue;
                case 4:
                    return StringHelper.concat2(res, "4");
                case 5:
                    res = StringHelper.concat2(res, "M");     state = 9;
                    continue;
                case 6:
                    res = StringHelper.concat2(res, "l");
                    break;
                case 7:
                    res = StringHelper.concat2(res, "R");
                    break;
                case 8:
                    res = StringHelper.concat2(res, "n");     state = 8;
                    continue;
                case 9:
                    res = StringHelper.concat2(res, "E");     state = 1;
                    continue;
                case 10:
                    res = StringHelper.concat2(res, "2");     state = 4;
                    continue;
                default:
                    continue;
            }
            state = 5;
        }
    }

    public static synchronized boolean isValidated()
    {
        // True only when the first row of info holds a key that validateKey accepts; false when
        // the database cannot be opened or the table has no rows.
        MettanLogger.logError("getKey");
        boolean res = false;
        if(openDatabase())
        {
            MettanLogger.logError("isopen");
            Cursor c = base.rawQuery("SELECT key FROM info", null);
            if(c != null)
            {
                if(c.moveToFirst())
                {
                    MettanLogger.logError("c.movetofirst");
                    if(validateKey(c.getString(0)))
                    {
                        MettanLogger.logError("validated");
                        res = true;
                    }
                }
            }
            c.close();
            closeDatabase();
        }
        return res;
    }

    public static synchronized HashMap getFollowedAlbums()
    {
        // Result maps each followed album id to 1, which supports membership tests; it stays null
        // when the database cannot be opened and is empty when nothing is followed.
        HashMap res = null;

        if(openDatabase())
        {
            Cursor c = base.rawQuery("SELECT idAlbum FROM suivre", null);
            res = new HashMap();

            if (c.moveToFirst()) {
                do {
                    // Duplicate ids collapse into a single key.
                    res.put(c.getString(0), 1);
                } while(c.moveToNext());
            }

            c.close();
            closeDatabase();
        }
        return res;
    }

    public static boolean isFollowed(String id)
    {
        // True when at least one row of suivre has this idAlbum; id is bound as a query argument,
        // and a null id is matched as the text "null".
        MettanLogger.logError("is suivi");
        boolean res = false;
        if(openDatabase())
        {
            MettanLogger.logError("open");
            String req = "SELECT idAlbum FROM suivre WHERE idAlbum=?";
            MettanLogger.logError("request : " + req);
            Cursor c = base.rawQuery(req, new String[] { String.valueOf(id) });

            if(c.getCount() > 0)
            {
                c.close();
                MettanLogger.logError("true");
                res = true;
            }
            c.close();
            closeDatabase();
        }

        return res;
    }

    public static synchronized int replaceFollowedAlbums(ArrayList albums)
    {
        // Replaces the whole list: rows are deleted first, then one row per element is inserted,
        // so an empty list clears the table while a null list leaves it untouched and returns 0.
        // Each element must be a String. The count is the number of elements processed, not
        // checked against insert results.
        int res = 0;
        if(albums != null && openDatabase())
        {
            MettanLogger.logError("majData");
            base.execSQL("DELETE FROM suivre");
            for(int i = 0; i < albums.size(); i++)
            {
                String idAlbum = (String) albums.get(i);
                ContentValues values = new ContentValues();
                values.put("idAlbum", idAlbum);

                base.insert("suivre", null, values);
                res++;
            }
            closeDatabase();
            synchronized (BdBuzzDatabase.class)
            {
                // After closing, the database is opened once more, a query over suivre is run and
                // closed, and the handle is closed again.
                if(openDatabase())
                {
                    base.rawQuery("SELECT idAlbum FROM suivre", null).close();
                    closeDatabase();
                }
            }
        }

        else
        {
            MettanLogger.logError("non majData");
        }

        return res;
    }

    private static boolean openDatabase()
    {
        if(base == null || !base.isOpen()) {
            base = baseHelper.getWritableDatabase();
        }
        return base.isOpen();
    }

    public static synchronized boolean subscribe()
    {

        // Derives the key for this install and stores it as the only row of a freshly recreated
        // info table; true only when the insert returns a row id. Nothing is written when the
        // install id is null or empty or the HMAC cannot be computed.
        MettanLogger.logError("Surscribe");
        boolean res = false;
        if(openDatabase())
        {
            String id = AppUtils.getInstallId(main_Activity);
            if(id != null && id.compareTo("") != 0) {
                // Example: an install id "ab" has hashCode 97*31+98 = 3105 and length minus one 1,
                // giving the key string "jk310514".
                String k = "jk" + (id.hashCode()) + (id.length() - 1) + "4";
                String tok = buildToken(5);
                String xk = null;
                try {
                    SecretKeySpec signingKey = new SecretKeySpec(k.getBytes("UTF-8"), "HmacSHA1");

                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(signingKey);
                    xk = toHex(mac.doFinal(tok.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
                // The computed value must match validateKey's own computation before the old table
                // is dropped.
                if(xk != null && validateKey(xk)) {
                    // Dropping and recreating info discards any earlier key, so only one row
                    // exists after the insert.
                    base.execSQL("DROP TABLE info");
                    base.execSQL("CREATE  TABLE info (id INTEGER not null primary key, key text, void1 text, void2 text, void3 text, void4 text, void5 text)");
                    ContentValues values = new ContentValues();
                    values.put("key", xk);
                    long id_tmp = base.insert("info", null, values);
                    if (id_tmp != -1) {
                        res = true;
                    }
                }
            }

            closeDatabase();
        }

        return res;
    }

    private static boolean validateKey(String k)
    {
        // Recomputes the expected key exactly as subscribe does and compares it with k by string
        // equality; false for a null or empty install id, a null k, or when the HMAC step throws.
        MettanLogger.logError("validateK");
        String xk = null;
        String id = AppUtils.getInstallId(main_Activity);
        boolean res = false;

        if(id != null && id.compareTo("") != 0)
        {
            id = StringHelper.newBuilder("jk").append(id.hashCode()).append(id.length() - 1).append("4").toString();
            String tok = buildToken(5);
            try {
                SecretKeySpec signingKey = new SecretKeySpec(id.getBytes("UTF-8"), "HmacSHA1");

                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(signingKey);
                xk = toHex(mac.doFinal(tok.getBytes("UTF-8")));
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            catch (InvalidKeyException e){
                e.printStackTrace();
            }
            if(xk != null && k != null && xk.compareTo(k) == 0)
            {
                res = true;
            }
        }

        return res;
    }
}
