package com.EvriTia.BdBuzz.album;

import android.view.MotionEvent;
import android.view.View;

/**
* Disallow parent's touch interception while the view is touched
*
*/
class ParentTouchListener implements View.OnTouchListener{
	ParentTouchListener(OtherAlbumView owner){}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stops the parent from intercepting the rest of this gesture; returning false still lets
		// the view handle the touch.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}
}
