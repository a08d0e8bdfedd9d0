/*
 * Holds the views of one album cell and the item index it shows (-1 when empty); SerieAdapter
 * stores it as the cell view's tag.
 */
package com.EvriTia.BdBuzz.serieSheet;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AlbumCellHolder {
    final SerieAdapter adapter;
    int position;
    RelativeLayout infoBand;
    ImageView downloadedIcon;
    TextView readStatus;
    TextView title;
    TextView subtitle;
    ImageView cover;

    AlbumCellHolder(SerieAdapter adapter, RetryClickListener dummy) {
        this.adapter = adapter;
    }
}
