package com.EvriTia.BdBuzz;

import android.widget.TextView;

/** This class is used to contain the views of a spinner drop-down entry */
public class SpinnerViewHolder {
	/**
	 * Kept as the drop-down view's tag so that reuse skips findViewById.
	 */
	public TextView textView;
}
