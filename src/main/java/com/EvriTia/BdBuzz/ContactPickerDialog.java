/*
 * Fills a dialog's list with device contacts read through ContactsContract, sorted by display name
 * ignoring case. The constructor loads every contact. The Go button reloads the list, using the
 * search bar text as a substring filter, and replaces the adapter. Item actions from each adapter
 * go to the dialog object, which must also implement ViewActionListener or the cast throws a
 * ClassCastException.
 */
package com.EvriTia.BdBuzz;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactPickerDialog implements ViewActionListener, View.OnClickListener
{
	private Dialog dialog;
	private Context context;
	
	private ListView listView;
	private ArrayList contacts;
	private Button goButton;
	private TextView searchBar;
	
	private ContactListAdapter adapter;
	
	
	public ContactPickerDialog(Dialog arg0, Context arg1)
	{
		dialog = arg0;
		context = arg1;
		
		listView = (ListView)dialog.findViewById(R.id.contact_list);
		goButton = (Button)dialog.findViewById(R.id.ContactButGo);
		searchBar = (TextView)dialog.findViewById(R.id.ContactSearchBarr);
		
		goButton.setOnClickListener(this);
		
		loadContacts(null);
		
		adapter = new ContactListAdapter(dialog.getContext(), contacts);
		
		adapter.addListener((ViewActionListener)dialog);
		
		listView.setAdapter(adapter);
	}
	
	
	private void loadContacts(String filter)
	{
		// Each call starts a fresh list, so a filtered search replaces the earlier results instead
		// of adding to them.
		contacts = new ArrayList();
		
		ContentResolver cr = context.getContentResolver();
		Cursor cur;
		
		if (filter == null)
		{
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC ");
		}
		else
		{
			// The filter is bound as a LIKE argument wrapped in '%', so 'an' matches any name
			// containing 'an'. An empty filter matches every non-null name.
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[] { "%" + filter + "%" }, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC ");
		}
		
		if (cur.moveToFirst())
		{
			do
			{
	            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	            
	            // Leaves out names that start with a dot and contacts with no display name.
	            if (name != null && !name.startsWith("."))
	            {
	            	Uri numUri = Uri.parse("content://contacts/people/" + id);
	            	contacts.add(new TitledUri(name, numUri));
	            }
	        } while (cur.moveToNext());
	    }
		cur.close();
	}
	
	@Override
	public void onViewAction(TitledUri data, View view)
	{
		String id = data.title;
	}

	@Override
	public void onClick(View arg0)
	{
		if (arg0.getId() == R.id.ContactButGo)
		{
			loadContacts(searchBar.getText().toString());
			
			// Builds a new adapter around the new list rather than updating the old one.
			adapter = new ContactListAdapter(dialog.getContext(), contacts);
			
			adapter.addListener((ViewActionListener)dialog);
			
			listView.setAdapter(adapter);
		}
	}
}
