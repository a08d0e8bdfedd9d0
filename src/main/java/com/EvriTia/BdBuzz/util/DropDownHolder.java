/*
 * Holds one drop-down row's TextView, stored as that row's tag for reuse.
 */
package com.EvriTia.BdBuzz.util;

import android.widget.TextView;

public class DropDownHolder {
    final ColoredSpinnerAdapter adapter;
	public TextView textView;

    public DropDownHolder(ColoredSpinnerAdapter coloredSpinnerAdapter) {
        this.adapter = coloredSpinnerAdapter;
    }
}
