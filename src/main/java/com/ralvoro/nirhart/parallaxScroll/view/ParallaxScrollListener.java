/*
 * Shifts a target view down by the scrolled distance divided by parallaxRatio on each scroll, and
 * can fade it. The target is the first visible row when parallax is on, or a view given through
 * attachView, held weakly in an AnimationQueue. Every scroll event then goes on to the external
 * listener.
 */
package com.ralvoro.nirhart.parallaxScroll.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.EvriTia.BdBuzz.StyleableIds;

import java.lang.ref.WeakReference;

public class ParallaxScrollListener implements AbsListView.OnScrollListener 
{
	private ListView listView;
	private float parallaxRatio = 1.9f;
	private float alphaFactor = -1;
	private AnimationQueue queue;
	private AbsListView.OnScrollListener externalListener = null;
	private boolean parallaxEnabled;

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		if (externalListener != null) {
			externalListener.onScrollStateChanged(arg0, arg1);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if(parallaxEnabled){
			if (listView.getChildCount() > 0) {
				// top is how far the first row has scrolled above the list's top edge: a getTop()
				// of -120 gives 120.
				int top = -listView.getChildAt(0).getTop();
				if (top >= 0) {
					// the first visible child changed: reset the old view and follow the new one
					if (queue == null || !isSameViewInQueue(listView.getChildAt(0))){						
						// Resetting translation and alpha first keeps a row that scrolls out, and
						// may be reused by the list, from keeping its offset or fade.
						if (queue != null) {
							View v = (View)queue.viewRef.get();
							if (v != null) v.setTranslationY(0);
							if (alphaFactor != -1) {
								v = (View)queue.viewRef.get();
								if (v!= null)
									v.setAlpha(1);
							}
							queue.applyAnimations();					
							queue.viewRef = new WeakReference(listView.getChildAt(0));
						} else 
							queue = new AnimationQueue(this, listView.getChildAt(0));
					}
					applyScroll(top);
				}
			}
		} else {
			// With parallax off, only a view given through attachView moves, since nothing else
			// creates the queue.
			if (queue != null) {
				if (listView.getChildCount() > 0) {
					int top = -listView.getChildAt(0).getTop();
					if (top >= 0) {
						applyScroll(top);
					}
				}
			}
		}
		
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	private boolean isSameViewInQueue(View newView) {
		if (queue != null) {
			View oldView = listView.getChildAt(0);
			if (oldView != null && queue.viewRef != null && queue.viewRef.get() != null && ((View)queue.viewRef.get()).equals(oldView))
				return true;
		}
		return false;
	}
	
	protected ParallaxScrollListener(Context context,AttributeSet attrs,ListView listView) 
	{
		this.listView = listView;
		//get the parallax ratio and set it for parallax list view.
		TypedArray a = context.obtainStyledAttributes(attrs,StyleableIds.ParallaxListView);
		// Attribute indices: 3 is the ratio (default 1.9), 0 the alpha factor (default -1), 1
		// enables row tracking (default off).
		parallaxRatio = a.getFloat(3,
				1.9f);
		alphaFactor = a.getFloat(0, -1);
		parallaxEnabled = a.getBoolean(1,false);
		a.recycle();
	}
	
	/*
	 * calculating the parallax effect of the top view( which set by setParallaxView method)
	 * Apply the appropriate translation to the parallax view
	 */
	private void applyScroll(int top) { 		
			
				// With ratio 1.9, top 190 gives a 100 px shift down, so the view rises only 90 px
				// while the list scrolls 190.
				float transY = ((float)(top)) / parallaxRatio;

				View v = (View)queue.viewRef.get();
				if  (v!= null)
				{
					v.setTranslationY(transY);
				}
				// A factor of -1 skips fading; otherwise alpha falls as top grows: factor 2 and
				// top 100 give 100 / 200 = 0.5.
				if (alphaFactor != -1)
				{
					float alpha;
					if (top <= 0) 
						alpha = 1;
					else
						alpha = 100 / (alphaFactor*top);
					
					v = (View)queue.viewRef.get();
					if (v!= null)
					{
						v.setAlpha(alpha);
					}
				}
				queue.applyAnimations();
			
	}

	
	protected void attachView(View h) {
		queue = new AnimationQueue(this, h);
	}
	
	protected void setExternalScrollListener(AbsListView.OnScrollListener l) {
		externalListener = l;
	}
	
}
