/*
 * Holds the views of one row of five cells, each with a title, a cover, a tag image and a click
 * frame, together with the CollectionAdapter that built the row.
 */
package com.EvriTia.BdBuzz;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder d'une ligne de la grille (collection_list_cellule) : jusqu'a 5 cellules.
 */
class AlbumScreen {
	final CollectionAdapter owner;

	LinearLayout cellBackground;
	TextView title1, title2, title3, title4, title5;
	ImageView cover1, cover2, cover3, cover4, cover5;
	ImageView bdBuzzTag1, bdBuzzTag2, bdBuzzTag3, bdBuzzTag4, bdBuzzTag5;
	FrameLayout clicFrame1, clicFrame2, clicFrame3, clicFrame4, clicFrame5;

	AlbumScreen(CollectionAdapter owner) {
		this.owner = owner;
	}
}
