package com.EvriTia.BdBuzz.wishlist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SeriesViewHolder
	{
		RelativeLayout container;
		LinearLayout row;
		
		TextView seriesName; // titre
		TextView title;
		TextView volume;
		TextView availability;
		ImageView cover;
		ImageView badge;
		ImageView icon;
		public SeriesViewHolder(CollectionAdapter adapter)
		{
			owner = adapter;
		}
		final CollectionAdapter owner;
	}
