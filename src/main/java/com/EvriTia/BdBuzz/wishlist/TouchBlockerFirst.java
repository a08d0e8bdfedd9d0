/*
 * Touch listener that returns true for every event, so the view it is set on consumes all touches.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockerFirst implements View.OnTouchListener
	{
		final CollectionAdapter adapter;
		TouchBlockerFirst(CollectionAdapter outerinstance)
		{
			this.adapter = outerinstance;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// block from below
			
			return true;
		}
		
	}
