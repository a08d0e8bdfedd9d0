/*
 * Serves fixed rows from a content provider registered under the contacts or media store
 * authority, so app code reading those sees known data. With columns given, every query returns
 * only the first row under those columns, which is how the gallery hands back its one picture
 * path. Without columns, the rows are {id, name, e-mail}, and the query answers either the e-mail
 * table or the people table from them.
 */
package com.EvriTia.BdBuzz.album;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

/** A provider of the device (the contacts app, the media store) with fixed rows: {key, value}. */
public class DeviceProvider extends ContentProvider {

	private final String[] columns;
	private final Object[][] rows;

	/**
	 * The platform builds providers through a public no-argument constructor.
	 */
	public DeviceProvider() {
		this(null, null);
	}

	DeviceProvider(String[] columns, Object[][] rows) {
		this.columns = columns;
		this.rows = rows;
	}

	/** Two people; e-mail rows are found by contact id, people by exact name when one is asked. */
	static void contacts() {
		// No columns, so queries on this provider take the contacts branch; each row is {contact
		// id, display name, e-mail}.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new DeviceProvider(null,
				new Object[][] {{1L, "Alice Martin", "alice@example.com"}, {2L, "Bruno Petit", "bruno@example.com"}}));
	}

	/** The media store, with the one picture at path. */
	static void gallery(String path) {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
				new DeviceProvider(new String[] {MediaStore.Images.Media.DATA}, new Object[][] {{path}}));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The uri, selection and args are ignored here: only rows[0] is returned.
		if (columns != null) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(rows[0]);
			return cursor;
		}
		// A uri under the e-mail content URI gets (contact_id, data1) columns; any other uri is
		// answered as the people table with (_id, display_name).
		boolean emails = uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString());
		MatrixCursor cursor = new MatrixCursor(emails ? new String[] {"contact_id", "data1"} : new String[] {"_id", "display_name"});
		for (Object[] person : rows) {
			// An e-mail row matches when the selection ends with a space and its id, e.g.
			// "contact_id = 2" gives {2, second e-mail}. A person matches when there are no args,
			// which returns every person, or when args[0] equals the name exactly.
			if (emails ? selection.trim().endsWith(" " + person[0]) : args == null || args[0].equals(person[1])) {
				cursor.addRow(new Object[] {person[0], person[emails ? 2 : 1]});
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports the provider ready to take queries.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
