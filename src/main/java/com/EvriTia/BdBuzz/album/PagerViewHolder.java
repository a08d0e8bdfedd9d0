/*
 * Caches one pager page's cover image views, stored as the page view's tag; cover5 to cover7 may
 * be null.
 */
package com.EvriTia.BdBuzz.album;

import android.widget.ImageView;

public class PagerViewHolder {
    public ImageView cover1;
    public ImageView cover2;
    public ImageView cover3;
    public ImageView cover4;
    public ImageView cover5;
    public ImageView cover6;
    public ImageView cover7;
    final AlbumPagerAdapter adapter;

    public PagerViewHolder (AlbumPagerAdapter a) {
        adapter = a;
    }
}
