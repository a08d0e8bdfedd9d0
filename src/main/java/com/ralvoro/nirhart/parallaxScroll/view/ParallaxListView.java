/*
 * ListView whose scroll events always pass first through its own ParallaxScrollListener;
 * setParallaxView hands that listener a target view.
 */
package com.ralvoro.nirhart.parallaxScroll.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxListView extends ListView 
{
	private ParallaxScrollListener scrollListener;
	
	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollListener = new ParallaxScrollListener(context, attrs, this);
		// Calls super because the override below only stores the caller's listener, which the
		// parallax listener then forwards to.
		super.setOnScrollListener(scrollListener);
	}
	
	public void setParallaxView(View v)
	{
		scrollListener.attachView(v);
	}
	
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l)
	{
		scrollListener.setExternalScrollListener(l);
	}
	
 
}
