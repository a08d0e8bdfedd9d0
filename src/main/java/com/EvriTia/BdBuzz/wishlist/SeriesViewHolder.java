/*
 * Holds references to one series row's layouts, text views and image views, plus the
 * CollectionAdapter that created the holder.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SeriesViewHolder
	{
		RelativeLayout row;
		LinearLayout headLayout;
		
		TextView sectionName;
		TextView title; // titre
		TextView numberLabel;
		TextView title2;
		ImageView image;
		ImageView tag;
		ImageView follow;
		public SeriesViewHolder(CollectionAdapter adapter)
		{
			owner = adapter;
		}
		final CollectionAdapter owner;
	}
