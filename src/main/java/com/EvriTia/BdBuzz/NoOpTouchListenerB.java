/*
 * A touch listener that returns true for every event, so touches on its view are consumed there;
 * it holds the given adapter.
 */
package com.EvriTia.BdBuzz;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch event
class NoOpTouchListenerB implements View.OnTouchListener{
	final CollectionAdapter2 adapter;
	
	NoOpTouchListenerB(CollectionAdapter2 adapter){
		this.adapter = adapter;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event){
		return true;
	}
}
