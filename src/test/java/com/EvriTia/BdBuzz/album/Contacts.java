package com.EvriTia.BdBuzz.album;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's contacts provider, with two people: what the contacts app would hold. */
public class Contacts extends ContentProvider {

	private static final Object[][] PEOPLE = {{1L, "Alice Martin", "alice@example.com"}, {2L, "Bruno Petit", "bruno@example.com"}};

	static void install() {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		boolean emails = uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString());
		MatrixCursor cursor = emails
				? new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA})
				: new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
		for (Object[] person : PEOPLE) {
			if (emails && (selection == null || selection.replace(" ", "").equals("contact_id=" + person[0]))) {
				cursor.addRow(new Object[] {person[0], person[2]});
			} else if (!emails && (args == null || args[0].equals(person[1]) || (args[0].startsWith("%")
					&& ((String) person[1]).toLowerCase().contains(args[0].replace("%", "").toLowerCase())))) {
				cursor.addRow(new Object[] {person[0], person[1]});
			}
		}
		return cursor;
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
