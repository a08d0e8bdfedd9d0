/*
 * Serves display fields from a list of HashMap items by position: titles, thumbnail cover URLs and
 * tome labels. It also reports whether an item's album id is present in the book table reached
 * through BuzzDatabase.queryIzneo.
 */
package com.EvriTia.BdBuzz;

import android.database.Cursor;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumList {
    ArrayList items;
    
    public AlbumList(ArrayList items) {
        this.items = items;
    }

    /**
     * Gives null for positions outside the list, for null items and for missing keys. Values must
     * be Strings because of the cast.
     */
    private String getField(int pos, String key) {
        if (pos < items.size() && pos > -1) {
            HashMap item = (HashMap) items.get(pos); 
            
            if (item != null && item.containsKey(key)) {
                return (String) item.get(key);
            }
        }
        
        return null;
    }
    
    /**
     * Queries only once AppSettings.dbLoading is true. Before that, it starts loading the database
     * and reports false, so a later call can answer differently. The id is wrapped in double
     * quotes as the query value.
     */
    public boolean isInCollection(int pos) {
        String id = getField(pos, "idalbum");
        
        MettanLogger.logWarning("idbgest : " + id);
        
        boolean isInDb = false;
        
        if (id != null) {
            
            if (AppSettings.dbLoading) {
                MettanLogger.logWarning("can access");

                Cursor cursor = BuzzDatabase.queryIzneo("book", new String[][] {{"id", "\"" + id + "\""}}, null, new String[] {"id"});
                
                isInDb = (cursor != null && cursor.moveToFirst());
                if (cursor != null) {
                    cursor.close();
                }
                
            } else {
                AppSettings.loadIzneoDb();
                MettanLogger.logError("cant access : " + AppSettings.dbLoading);
            }
            
        }
        
        return isInDb;
    }
    
    /**
     * Writes an "lpos" entry into the stored map itself, so every holder of the list sees it. With
     * sizeFlag 3 the entry is half the position (position 5 gives 2); otherwise it is the
     * position.
     */
    public HashMap getItem(int position) {
        if (items == null || position >= items.size() || items.get(position) == null) {
            return null;
        } else {
            int newpos = position;
            if (MettanTabActivity.sizeFlag == 3) {
                newpos = position / 2;
            }
            ((HashMap) items.get(position)).put("lpos", newpos);
            return (HashMap) items.get(position);
        }
    }
    /**
     * Turns a stored cover URL into its thumbnail form: "Couvertures" becomes "thb_couv" and the
     * upper-case extension becomes lower case.
     */
    public String getCoverUrl(int position) {
        String cover = getField(position, "couverture");
        if (cover != null) {
            cover = cover.replaceAll("Couvertures", "thb_couv");
            cover = cover.replaceAll(".JPG", ".jpg");
        }
        
        return cover;
    }
    public String getTitle(int position) {
        return getField(position, "titre");
    }
    public String getSerieTitle(int position) {
        return getField(position, "titreserie");
    }
    /**
     * Null becomes "" and "" stays "". A value such as "3" becomes "t.3", or "Tome 3" when
     * sizeFlag is 3.
     */
    public String getTomeLabel(int position) {
        String tome = getField(position, "num");
        
        if (tome == null) {
            tome = "";
        } else if (!(tome.equals(""))) {
            String s = "t.";
            if (MettanTabActivity.sizeFlag == 3) {
                s = "Tome " + tome;
            } else {
                s = s + tome;
            }
            tome = s;
        }
        return tome;
    }
    
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }
}
