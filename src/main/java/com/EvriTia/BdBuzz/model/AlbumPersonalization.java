/*
 * Holds one album's user edits (three strings, a flag and an image), loaded from the database for
 * an album id and written back by save. The setters change a field only when the value really
 * differs, and then set dirty. bitmapChanged and bitmapDeleted also record whether the stored
 * image must be replaced or cleared. The instance owns its Bitmap, and replacing, recycling or
 * clearing recycles it, so a Bitmap got from getBitmap must not be used after that.
 */
package com.EvriTia.BdBuzz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.BuzzDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlbumPersonalization
{
	private String perso1 = "";
	private String perso2 = "";
	private String perso3= "";
	private boolean perso4 = false;
	private Bitmap bitmap = null;

	private boolean dirty = false;
	private boolean bitmapChanged = false;
	private boolean bitmapDeleted = false;


	private int id;

	/**
	 * Does not touch the dirty flags, so a later save does not write these reset values by itself.
	 */
	public void clear()
	{
		perso1 = "";
		perso2 = "";
		perso3 = "";
		perso4 = false;
		if(bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	public void recycleBitmap()
	{
		if(bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
			dirty = true;
			bitmapChanged = true;
			bitmapDeleted = true;
		}
	}

	public String getPerso1() { return perso1; }
	public String getPerso2() { return perso2; }
	public String getPerso3() { return perso3; }
	public boolean isPerso4() { return perso4; }
	public Bitmap getBitmap() { return bitmap; }

	/**
	 * A null text column becomes "", perso4 is true only when the stored int is 1, and a non-null
	 * perso5 blob is decoded into the bitmap. The cursor is closed whether or not a row was found.
	 */
	public AlbumPersonalization(int id)
	{
		this.id = id;

		Cursor cur = BuzzDatabase.getAlbumPersos(id);

		if(cur != null)
		{
			if(cur.moveToFirst())
			{
				perso1 = cur.getString(cur.getColumnIndex("perso1"));
				if(perso1 == null)
					perso1 = "";

				perso2 = cur.getString(cur.getColumnIndex("perso2"));
				if(perso2 == null)
					perso2 = "";

				perso3 = cur.getString(cur.getColumnIndex("perso3"));
				if(perso3 == null)
					perso3 = "";

				if(cur.getInt(cur.getColumnIndex("perso4")) == 1)
					perso4 = true;

				if(cur.getBlob(cur.getColumnIndex("perso5")) != null)
					bitmap =  BitmapFactory.decodeStream(new ByteArrayInputStream(cur.getBlob(cur.getColumnIndex("perso5"))));
			}
		}
		if(cur != null)
			cur.close();
	}

	public void save()
	{
		// Writes nothing for a negative id or when no setter recorded a change.
		if(id > -1 && dirty == true)
		{
			int intPerso4 = 0;
			if(perso4 == true)
				intPerso4 = 1;

			byte[] imgByte = null;
			// The image is encoded as JPEG at quality 80 only when it changed, so an unchanged
			// image is not re-encoded.
			if(bitmap != null && bitmapChanged == true)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
	       		imgByte = baos.toByteArray();
			}


			Date date = new Date();
		    SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		    String dat = dateFormat.format(date);

			ContentValues values = new ContentValues();

			values.put("dateEdited", dat);
			values.put("perso1", perso1);
			values.put("perso2", perso2);
			values.put("perso3", perso3);
			values.put("perso4", intPerso4);
			// perso5 is written only for a new image or a deletion. For a deletion imgByte is
			// null, which clears the column; otherwise the stored image is left as it is.
			if( (imgByte != null && bitmapChanged == true) || bitmapDeleted == true)
			{
				values.put("perso5", imgByte);
				MettanLogger.logError("bitmap replaced");
			}

			BuzzDatabase.updateRows("Album", values, "id = " + id, null);
		}
	}

	public void setPerso1(String s)
	{
		// A null or equal value is ignored, so dirty is set only by a real change; setPerso2 and
		// setPerso3 follow the same rule.
		if(s != null && s.compareTo(perso1) != 0)
		{
			perso1 = s;
			dirty = true;
		}
	}

	public void setPerso2(String s)
	{
		if(s != null && s.compareTo(perso2) != 0)
		{
			perso2 = s;
			dirty = true;
		}
	}

	public void setPerso3(String s)
	{
		if(s != null && s.compareTo(perso3) != 0)
		{
			perso3 = s;
			dirty = true;
		}
	}

	public void setPerso4(boolean b)
	{
		if(perso4 != b)
		{
			perso4 = b;
			dirty = true;
		}
	}

	public void setBitmap(Bitmap b)
	{
		// Passing the current reference does nothing. Otherwise the old bitmap is recycled, and
		// passing null marks the image as deleted for the next save.
		if(b != bitmap)
		{
			if(bitmap != null)
				bitmap.recycle();

			bitmap = b;
			dirty = true;
			bitmapChanged = true;
			bitmapDeleted = (b == null);
		}
	}
}
