/*
 * Reads a column from a Cursor or a key from a map and turns a missing column or key into a
 * default instead of an error. Album's loaders use these so partial queries and partial server
 * maps still load.
 */
package com.EvriTia.BdBuzz.model;

import android.database.Cursor;

import java.util.HashMap;

public class AlbumDataReader
{
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, which gives
	 * false; only a stored 1 is true, so 2 is false too.
	 */
	protected boolean getBoolean(Cursor cursor, String columnName)
	{
		try
		{
			int value = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
			return (value == 1);
		} catch (IllegalArgumentException e)
		{
		}
		return false;
	}

	/**
	 * An unknown column gives -1, which cannot be told apart from a stored -1.
	 */
	protected int getInt(Cursor cursor, String columnName)
	{
		int iResult;
		try
		{
			iResult = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
		} catch (IllegalArgumentException e)
		{
			iResult = -1;
		}
		return iResult;
	}

	protected String getString(Cursor cursor, String columnName)
	{
		String sResult;
		try
		{
			sResult = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		} catch (IllegalArgumentException e)
		{
			sResult = null;
		}
		return sResult;
	}

	/**
	 * Only text parsing to 1 is true; "0", "true", a missing key or a null value give false, since
	 * parseInt rejects null with NumberFormatException.
	 */
	protected boolean getBooleanFromMap(HashMap map, String columnName)
	{
		String value = getStringFromMap(map, columnName);
		int iValue = -1;
		try
		{
			iValue = Integer.parseInt(value);
		} catch (NumberFormatException e)
		{
		}
		return iValue == 1;
	}

	/**
	 * A null map, an absent key or a key mapped to null all give null.
	 */
	protected String getStringFromMap(HashMap map, String columnName)
	{
		String sResult;
		if (map == null || !map.containsKey(columnName))
			sResult = null;
		else
			sResult = (String) map.get(columnName);
		return sResult;
	}
}
