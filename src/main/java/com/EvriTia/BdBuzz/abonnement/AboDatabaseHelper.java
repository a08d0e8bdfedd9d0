/*
 * Opens or creates the named SQLite database and, on first creation, builds three tables: ar with
 * a single text column i and no key, and li and ms, each with a text primary key plus a text
 * column d.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AboDatabaseHelper extends SQLiteOpenHelper {

    public AboDatabaseHelper( Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, null, version);
    }

    @Override
    public void onCreate( SQLiteDatabase db) {
        //create tables
        db.execSQL("CREATE TABLE ar (i TEXT);");
        db.execSQL("CREATE TABLE li (a text not null primary key, d TEXT);");
        db.execSQL("CREATE TABLE ms (i text not null primary key, d TEXT);");
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
