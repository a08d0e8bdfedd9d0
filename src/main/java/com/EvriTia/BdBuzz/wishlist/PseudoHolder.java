/*
 * Caches a name cell's TextView so that recycled rows skip findViewById.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.widget.TextView;

public class PseudoHolder {

    public TextView name;
    final PseudoAdapter adapter;

    public PseudoHolder(PseudoAdapter adapter) {
        this.adapter = adapter;
    }
}
