package com.EvriTia.BdBuzz.album;

import androidx.viewpager.widget.i_2;

/**
 * ViewPager scroll listener.
 */
class PagerScrollListener implements i_2{
	final OtherAlbumView owner;
	
	PagerScrollListener(OtherAlbumView owner) {
		this.owner = owner;
	}
	
	/**
	 * Every call asks the pager's parent again not to intercept, so the parent cannot take over a
	 * swipe the pager is handling.
	 */
	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {
		// Disallow touch event from parent
		owner.pager.getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void b(int position) {
		// Rien
	}

	@Override
	public void c(int state) {
		// Rien
	}
}
