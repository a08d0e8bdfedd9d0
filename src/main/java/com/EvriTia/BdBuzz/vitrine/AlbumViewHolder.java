/*
 * Keeps the views of one album row so the adapter can fill them without finding them again. The
 * public fields are set by the code that builds the row, and the owning adapter is fixed at
 * creation.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlbumViewHolder {
    public ImageView cover;
    public ImageView coverBadge;
    public TextView titleText;
    public TextView authorText;
    public Button buyButton;
    public Button downloadButton;
    public Button addButton;
    public TextView priceText;
    public ImageView flagIcon;
    public ImageView formatIcon;
    public RelativeLayout rootLayout;
    public RelativeLayout bottomLayout;
    final VitrineAdapter adapter;

    public AlbumViewHolder(VitrineAdapter adapter) {
        this.adapter = adapter;
    }
}
