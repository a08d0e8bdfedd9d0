/*
 * Holds the layout, image and label views of one row together with its position and the adapter
 * that owns it.
 */
package com.EvriTia.BdBuzz;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Item view wrapper.
 */
class ItemViewHolder {
    public RelativeLayout layout;
    public ImageView image;
    public TextView label;
    public int position;
    final FileBrowserAdapter parent;
    ItemViewHolder(FileBrowserAdapter parent)
    {
        this.parent = parent;
    }
}
