/*
 * Lists the contents of one directory for a file browser: visible subfolders plus files whose
 * names end in '.DBbdBuzz'; other entries are dropped. Matching files come first in ascending
 * order, then the folders in ascending order. When the directory is missing, the list shows one
 * row with a 'does not exist' message. Tapping a row passes its File to the listener's selectFile.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileBrowserAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * False when the path is missing or is not a directory; getCount and getView then show only
	 * the message row.
	 */
	private boolean dirExists = false;
	/**
	 * Stays null when the directory is missing, and is empty when listFiles returns null.
	 */
	private ArrayList entries = null;
	private MarkerInterface2 listener;
	private Context context;

	public FileBrowserAdapter(Context c, File parent, MarkerInterface2 activ)
	{
		context = c;
		
		if (parent.exists() && parent.isDirectory())
		{
			dirExists = true;
			
			MettanLogger.logError("MFBAdapter : exist = true");
			
			File[] dirs = parent.listFiles();
			
			entries = new ArrayList();
			
			if (dirs != null)
			{
				ArrayList sortedFiles = new ArrayList();
				
				for (File f : dirs)
				{
					if (f.exists() && f.isDirectory() && !f.getName().startsWith("."))
					{
						entries.add(f);
					}
					else if (f.exists() && f.getName().endsWith(".DBbdBuzz"))
					{
						sortedFiles.add(f);
					}
				}
				
				// Both lists are sorted with File.compareTo, which compares pathnames.
				Collections.sort(entries);
				// Files are sorted in descending order and each is then inserted at the front,
				// which puts them back in ascending order ahead of the folders. Example: a, b, c
				// sort to c, b, a; inserting c, then b, then a at index 0 gives a, b, c followed
				// by the folders.
				Collections.sort(sortedFiles, Collections.reverseOrder());
				
				for (int i = 0; i < sortedFiles.size(); i++)
				{
					entries.add(0, (File)sortedFiles.get(i));
				}
			}
		}
		
		listener = activ;
	}

	@Override
	public int getCount()
	{
		// A missing directory still reports one row, the message row.
		if (dirExists)
			return entries.size();
		else
			return 1;
	}

	@Override
	public Object getItem(int arg0)
	{
		// No item objects or ids are exposed; onClick finds entries by the position stored in the
		// holder.
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View cell, ViewGroup parent)
	{
		View convertView = cell;
		
		if (dirExists)
		{
			MettanLogger.logError("getview");
			
			ItemViewHolder holder;
			
			if (cell == null)
			{
				holder = new ItemViewHolder();
				
				convertView = View.inflate(context, R.layout.mettan_file_browser_cell, null);
				
				holder.image = (ImageView)convertView.findViewById(R.id.MettanFileBrowserCellIV);
				holder.label = (TextView)convertView.findViewById(R.id.MettanFileBrowserCellName);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.MettanFileBrowserCell);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemViewHolder)convertView.getTag();
			}
			
			// Set on every bind so a recycled row points to its current position.
			holder.position = position;
			
			if (!dirExists)
			{
				holder.image.setImageBitmap(null);
				holder.label.setText("Le repertoire n'existe pas");
			}
			else if (entries != null && position < entries.size())
			{
				File file = (File)entries.get(position);
				
				// An entry deleted since the listing shows as a blank row, and no click listener
				// is set here.
				if (file == null || !file.exists())
				{
					holder.image.setImageBitmap(null);
					holder.label.setText("");
				}
				else
				{
					// Folders get a transparent background and files a yellow one.
					if (file.isDirectory())
					{
						holder.image.setImageResource(R.drawable.folder);
						
						holder.layout.setBackgroundResource(R.drawable.but_transparent);
					}
					else
					{
						holder.image.setImageResource(R.drawable.file_default);
						
						holder.layout.setBackgroundResource(R.drawable.but_yellow);
					}
					
					holder.label.setText(file.getName());
					
					holder.layout.setOnClickListener(this);
				}
			}
		}
		else
		{
			// The message row is inflated fresh every time, without a ViewHolder.
			convertView = View.inflate(context, R.layout.mettan_file_browser_cell, null);
			((ImageView)convertView.findViewById(R.id.MettanFileBrowserCellIV)).setImageBitmap(null);
			((TextView)convertView.findViewById(R.id.MettanFileBrowserCellName)).setText("Le repertoire n'existe pas");
		}
		
		return convertView;
	}
	
	/**
	 * The listener must be a FileBrowserDialog, since it is cast before selectFile.
	 */
	@Override
	public void onClick(View button)
	{
		final ItemViewHolder holder = (ItemViewHolder)button.getTag();
		
		// Checks the stored position against the list size before looking up the entry.
		if (dirExists && entries != null && holder.position < entries.size())
		{
			((FileBrowserDialog)listener).selectFile((File)entries.get(holder.position));
		}
	}

	/**
	 * Caches a row's views in the row's tag, along with the position last bound to it.
	 */
	class ItemViewHolder
	{
		ImageView image;
		TextView label;
		RelativeLayout layout;
		
		int position;
	}
}
