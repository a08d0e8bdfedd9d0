/*
 * Returns true from every onTouch call, consuming each touch on the view it is attached to.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockerSecond implements View.OnTouchListener
	{
		final CollectionAdapter adapter;
		TouchBlockerSecond(CollectionAdapter outerinstance)
		{
			this.adapter = outerinstance;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// block from below
			return true;
		}
		
	}
