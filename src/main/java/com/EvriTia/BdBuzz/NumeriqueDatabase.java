/*
 * Opens or creates the SQLite file of one digital album under the app storage path and runs
 * equality-filtered queries on it. A static helper checks whether a book id exists in the Izneo
 * data.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.io.File;

public class NumeriqueDatabase 
{
	public SQLiteDatabase database = null;
	
	public NumeriqueDatabase(String idAlbum, Context ctx)
	{
		// The database file is named data inside numerique/idAlbum; SQLite does not create missing
		// parent folders, so those must already exist.
		String externalDir = StorageUtils.getStoragePath("/BdBuzz/numerique/"+idAlbum+"/data",ctx);
		File albumDbFile = new File(externalDir); 
		database = SQLiteDatabase.openOrCreateDatabase(albumDbFile, null);
	}
	
	/**
	 * Builds the where clause the same way as DatabaseSchema.queryTable, joining {column, value}
	 * pairs with and and inserting values verbatim, but never sorts the rows.
	 */
	public Cursor query(String table, String[][] where, String orderBy, String[] what)
	{
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(table);
		
		Cursor result = null;
		
		if (where == null)
		{
			result = queryBuilder.query(database, what, null, null, null, null, null);
		}
		else 
		{
			String fullWhere = "";
			
			fullWhere = new StringBuilder(fullWhere).append(where[0][0])
				         .append("=")
				         .append(where[0][1])
				         .toString();
			
			for (int i=1; i!=where.length; i++)
			{	
				fullWhere = new StringBuilder(fullWhere).append(" and ")
				                .append(where[i][0])
				                .append("=")
				                .append(where[i][1])
				                .toString();
			}
			result = queryBuilder.query(database, what, fullWhere, null, null, null, null);
		}
		
		return result;
	}
	
	/**
	 * Returns false when AppSettings.dbLoading is off, when the id is null, or when no cursor or
	 * no row comes back. The id is escaped as an SQL string literal, so 42 is matched as '42'. The
	 * cursor is closed on both outcomes.
	 */
	public static boolean hasBook(String idIzneo)
	{
		if(!AppSettings.dbLoading)
		{
			return false;
		}
		else
		{
			if(idIzneo == null )
			{
				return false;
			}
			else 
			{
				Cursor check = BuzzDatabase.queryIzneo("book",
													   new String[][]{{"id", DatabaseUtils.sqlEscapeString(idIzneo)}},
													   null,					 											   
													   new String[]{"id"});
				if(check != null && check.moveToFirst())
				{
					check.close();
					return true;
				}
				else
				{
					if(check != null)
					{
						check.close();
					}
					return false;
				}
			}	
		}
	}
}
