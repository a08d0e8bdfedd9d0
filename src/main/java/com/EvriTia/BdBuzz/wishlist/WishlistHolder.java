/*
 * Caches one wish list row's image and text views so that WishlistAdapter.getView can fill a
 * recycled row without looking them up again.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.widget.ImageView;
import android.widget.TextView;

public class WishlistHolder {

    public ImageView cover;
    public TextView title;
    public TextView series;
    public TextView volume;
    public TextView availability;

    final WishlistAdapter adapter;

    public WishlistHolder(WishlistAdapter adapter) {
        this.adapter = adapter;
    }
}
