/*
 * Creates a SQLite database at version 1 whose tables come from tableDefs. In onCreate each row
 * gives a table name and its column definitions, which become one create table statement. An
 * upgrade only shows a toast with the old and new versions.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import app.util.strings.StringHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	Context context;
	String tableDefs[][];

	public DatabaseHelper(BdBuzzDatabase bdBuzzDatabase, Context context,
			String[][] tableDef, String databaseName) {
		super(context, databaseName, null, 1);
		this.context = context;
		this.tableDefs = tableDef;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Example: the row {albums, _id integer primary key} runs create table albums (_id integer
		// primary key);.
		for (int i = 0; i != tableDefs.length; i++) {
			db.execSQL(StringHelper.newBuilder("create table ").append(tableDefs[i][0]).append(" (").append(tableDefs[i][1]).append(");").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Toast toast = Toast
				.makeText(
						context,
						"Not implentend yet : Mise a jour de la Base de donnees version "
								+ oldVersion + " vers " + newVersion, Toast.LENGTH_SHORT);
		toast.show();
	}
}
