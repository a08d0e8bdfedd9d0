/*
 * Per-cell cache for SerieAdapter: the cover, both text views, and the row position its click
 * handler reads.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.widget.ImageView;
import android.widget.TextView;

public class SerieViewHolder {
    final SerieAdapter adapter;
    public ImageView cover;
    public TextView titleText;
    public TextView subtitleText;
    public int position;

    public SerieViewHolder(SerieAdapter adapter) {
        this.adapter = adapter;
    }
}
