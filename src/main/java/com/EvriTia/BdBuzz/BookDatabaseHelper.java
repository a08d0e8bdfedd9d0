/*
 * Creates and upgrades the app's SQLite database. On first creation, onCreate runs one CREATE
 * TABLE per entry of the table array and stores the installed app's version code in shared
 * preferences named after the package, under DB_UPGRADE_VERSION. When an older database is opened,
 * onUpgrade hands off to upgradeSchema, which adds five perso columns to Album when perso1 is
 * absent and creates the Perso and SearchWishList tables if they are not there.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

public class BookDatabaseHelper extends SQLiteOpenHelper {
	Context mContext;
	/**
	 * Each row holds a table name at index 0 and the column definition text at index 1, which
	 * onCreate places inside the parentheses of the CREATE statement.
	 */
	String[][] tables;
	
	public BookDatabaseHelper(BuzzDatabase databaseAdapter, Context aContext, String[][]Tables,String aDatabase)
	{
		// Schema version 2: a database stored at a lower version is routed to onUpgrade when it is
		// opened.
		super(aContext,aDatabase,null,2);
		tables=Tables;
		mContext = aContext;
	}
	
	// Adds the perso columns when an existing Album row lacks them, then the newer tables
	public void upgradeSchema(SQLiteDatabase db)
	{
		String sql;
		Cursor c1;
		// Only the cursor's column set matters, so one row is enough. The column set is known
		// even when the Album table holds no rows.
		c1 = db.rawQuery("SELECT * FROM Album LIMIT 1", null);
		if (c1!=null)
		{
			try
			{
			// Throws when perso1 is missing. Only perso1 is probed, and its absence leads the
			// catch to add all five columns.
			c1.getColumnIndexOrThrow("perso1");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				sql="ALTER TABLE Album ADD COLUMN perso1 text";
				db.execSQL(sql);
				sql="ALTER TABLE Album ADD COLUMN perso2 text";
				db.execSQL(sql);
				sql="ALTER TABLE Album ADD COLUMN perso3 text";
				db.execSQL(sql);
				sql="ALTER TABLE Album ADD COLUMN perso4 integer";
				db.execSQL(sql);
				sql="ALTER TABLE Album ADD COLUMN perso5 blob";
				db.execSQL(sql);
			}
		}
        sql = "CREATE TABLE IF NOT EXISTS Perso (id INTEGER PRIMARY KEY, name text, value text);";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS SearchWishList (name text);";
        db.execSQL(sql);
		if (c1!=null)
		{
			c1.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		int nb=tables.length;
		for (int i=0;i!=nb;i++)
		{
			StringBuilder text = new StringBuilder();
            text.append("create table ").append(tables[i][0]).append(" (").append(tables[i][1]).append(");");
			db.execSQL(text.toString());
		}
        MettanLogger.logErrorWithTag("DB", "DB CREATE");
        SharedPreferences prefs=mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
        // Stays -42 if the package lookup fails, and that value is then stored.
        int current_version = -42;
		try {
			current_version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        prefs.edit().putInt("DB_UPGRADE_VERSION", current_version).commit();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version numbers are not used. Each step in upgradeSchema is guarded by the column
		// check or by IF NOT EXISTS, so it can run on any older database.
		upgradeSchema(db);
	}

}
