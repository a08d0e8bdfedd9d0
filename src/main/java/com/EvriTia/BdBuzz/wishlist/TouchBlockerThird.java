/*
 * Consumes every touch event on its view by always returning true from onTouch.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockerThird implements View.OnTouchListener
	{
		final CollectionAdapter adapter;
		TouchBlockerThird(CollectionAdapter outterinstance)
		{
			this.adapter = outterinstance;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// block from below
			return true;
		}
		
	}
