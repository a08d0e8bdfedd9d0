/*
 * Builds one Album per cursor row and shows them in a pager with a circle indicator, both views
 * found by id in the given activity; release() detaches and clears the adapter.
 */
package com.EvriTia.BdBuzz;

import android.app.Activity;
import android.database.Cursor;

import androidx.viewpager.widget.ViewPager;

import com.EvriTia.BdBuzz.model.Album;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class CoverPagerController{
	private Activity activity;
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private CoverPagerAdapter pagerAdapter;

	public CoverPagerController(Activity act){
		activity = act;
		// The activity's layout must already hold both ids, or these fields are null and later
		// calls on them throw.
		viewPager = (ViewPager)activity.findViewById(R.id.ASC_viewPager);
		pageIndicator = (CirclePageIndicator)activity.findViewById(R.id.ASC_pagerIndicator);
	}

	public void loadFromCursor(Cursor albumCursor){
		// A null or empty cursor leaves the pager as it was; this method never closes the cursor.
		if(albumCursor != null && albumCursor.moveToFirst()){
			ArrayList albumList = new ArrayList();
			do{
				Album alb = new Album(activity);
				alb.loadFromCursor(albumCursor);
				albumList.add(alb);
			}while(albumCursor.moveToNext());
			
			if(albumList.size() > 0){
				pagerAdapter = new CoverPagerAdapter(activity, albumList);
				viewPager.setAdapter(pagerAdapter);
				pageIndicator.setViewPager(viewPager);
			}
		}
	}
	
	public void release(){
		// The pager is detached first, then the adapter is cleared and dropped, so a later
		// loadFromCursor builds a fresh one.
		viewPager.setAdapter(null);
		if(pagerAdapter != null){
			pagerAdapter.clear();
			pagerAdapter = null;
		}
	}
}
