/*
 * Keeps a swipe inside the owner's pager: every scroll callback asks the pager's parent not to
 * intercept touch events, while selection and state changes are ignored.
 */
package com.EvriTia.BdBuzz.album;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager scroll listener.
 */
class PagerScrollListener implements ViewPager.OnPageChangeListener{
	final OtherAlbumView owner;
	
	PagerScrollListener(OtherAlbumView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Disallow touch event from parent
		owner.pager.getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onPageSelected(int position) {
		// Rien
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Rien
	}
}
