/*
 * A ScrollView for use inside a list. When a touch starts on it, it asks the nearest enclosing
 * ListView not to intercept the gesture, so the scroll view can scroll. It lifts that request when
 * the touch ends or is cancelled.
 */
package com.EvriTia.BdBuzz.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{
	private PointF touchStart;
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Asks the nearest enclosing ListView to stop or resume intercepting touch events.
	private void disallowListIntercept(View view, Boolean disallow){
		// Walks up the parents until it meets a ListView; if there is none, nothing is requested.
		while(view.getParent() != null && view.getParent() instanceof View){
			if(view.getParent() instanceof ListView){
				view.getParent().requestDisallowInterceptTouchEvent(disallow);
				return;
			}
			view = (View)view.getParent();
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            touchStart = new PointF(ev.getX(), ev.getY());
            disallowListIntercept(MyScrollView.this, true);
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            disallowListIntercept(MyScrollView.this, false);
            if (ev.getAction() == MotionEvent.ACTION_UP)
            {
                PointF pTemp = touchStart;
            }
        }

        // The parent call is always made, so normal scrolling still happens.
        return super.onTouchEvent(ev);
    }
}
