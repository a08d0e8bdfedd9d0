/*
 * Pages a list of Album objects into a ViewPager, six covers per page, and reuses page views that
 * the pager destroys. Each slot binds one album's cover and digital badge, hides itself past the
 * end of the list, and opens the album through Main.instance when tapped. Failed image loads go to
 * CoverImageLoader's fallback.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.util.CoverImageLoader;

import java.util.ArrayList;
import java.util.Stack;

public class CoverPagerAdapter extends PagerAdapter implements View.OnClickListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

	/**
	 * The item list is the one passed to the constructor, so the caller's list is emptied too.
	 */
	public void clear() {
		recycledViews.clear();
		items.clear();
	}
	
	private Context context;
	private ArrayList items;
	private int cellWidth, cellHeight;
	/**
	 * Holds pages removed by destroyItem; instantiateItem pops one of these before it inflates a
	 * new layout.
	 */
	private Stack recycledViews = new Stack();

	public CoverPagerAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;

		// Fits three columns across the shorter screen side after a 60 dp margin, with height 1.5
		// times width. If toPx(60) is 180 on a 1080-pixel side, each cell is 300 by 450.
		cellWidth = (ScreenInfo.shorterSide - ScreenInfo.toPx(60)) / 3;
		cellHeight = cellWidth * 3 /2; //TODO bon déjà il faut pas mettre en dur et ensuite plus exactement cette conversion est hasardeuse
		
	}
	
	// Six covers per page
	@Override
	public int getCount() {

		// Rounds up so a partial last page still counts: 13 albums give 3 pages, and 0 give 0.
		return (int) Math.ceil((items.size() + 0.0) / (double) 6);
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The kept view still carries its CoverHolder tag, so reuse needs no new view lookups.
		recycledViews.push(view);
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View currentView;
		CoverHolder holder;
		
		// A new page gets its twelve image views looked up once and stored in a CoverHolder tag;
		// recycled pages reuse that holder.
		if (recycledViews.isEmpty()) {
			holder = new CoverHolder();
			currentView = View.inflate(context, R.layout.aff_seriecouv_view, null);
			
			holder.cover1 = (ImageView) currentView.findViewById(R.id.ASC_view_couv1);
			holder.cover2 = (ImageView) currentView.findViewById(R.id.ASC_view_couv2);
			holder.cover3 = (ImageView) currentView.findViewById(R.id.ASC_view_couv3);
			holder.cover4 = (ImageView) currentView.findViewById(R.id.ASC_view_couv4);
			holder.cover5 = (ImageView) currentView.findViewById(R.id.ASC_view_couv5);
			holder.cover6 = (ImageView) currentView.findViewById(R.id.ASC_view_couv6);
			
			holder.tag1 = (ImageView) currentView.findViewById(R.id.ASC_view_tag1);
			holder.tag2 = (ImageView) currentView.findViewById(R.id.ASC_view_tag2);
			holder.tag3 = (ImageView) currentView.findViewById(R.id.ASC_view_tag3);
			holder.tag4 = (ImageView) currentView.findViewById(R.id.ASC_view_tag4);
			holder.tag5 = (ImageView) currentView.findViewById(R.id.ASC_view_tag5);
			holder.tag6 = (ImageView) currentView.findViewById(R.id.ASC_view_tag6);

			holder.cover1.setOnClickListener(this);
			holder.cover2.setOnClickListener(this);
			holder.cover3.setOnClickListener(this);
			holder.cover4.setOnClickListener(this);
			holder.cover5.setOnClickListener(this);
			holder.cover6.setOnClickListener(this);
			
			currentView.setTag(holder);
		} else {
			currentView = (View) recycledViews.pop();
			holder = (CoverHolder) currentView.getTag();
		}
		
		// Slot k of page p shows item p*6+k. Slots past the end of the list are hidden explicitly,
		// because a recycled page still shows its old albums.
		int currentPos = position * 6;
		if (currentPos < items.size()) {
			Album book = (Album) items.get(currentPos);
			bindCover(holder.cover1, holder.tag1, book);
		} else {
			holder.cover1.setVisibility(View.GONE);
			holder.tag1.setVisibility(View.GONE);
		}
		
		currentPos++;
		if (currentPos < items.size()) {
			Album book = (Album) items.get(currentPos);
			bindCover(holder.cover2, holder.tag2, book);
		} else {
			holder.cover2.setVisibility(View.GONE);
			holder.tag2.setVisibility(View.GONE);
		}
		
		currentPos++;
		if (currentPos < items.size()) {
			Album book = (Album) items.get(currentPos);
			bindCover(holder.cover3, holder.tag3, book);
		} else {
			holder.cover3.setVisibility(View.GONE);
			holder.tag3.setVisibility(View.GONE);
		}
		

		currentPos++;
		if (currentPos < items.size()) {
			Album book = (Album) items.get(currentPos);
			bindCover(holder.cover4, holder.tag4, book);
		} else {
			holder.cover4.setVisibility(View.GONE);
			holder.tag4.setVisibility(View.GONE);
		}
		
		currentPos++;
		if (currentPos < items.size()) {
			Album book = (Album) items.get(currentPos);
			bindCover(holder.cover5, holder.tag5, book);
		} else {
			holder.cover5.setVisibility(View.GONE);
			holder.tag5.setVisibility(View.GONE);
		}
		
		currentPos++;
		if (currentPos < items.size()) {
			Album book = (Album) items.get(currentPos);
			bindCover(holder.cover6, holder.tag6, book);
		} else {
			holder.cover6.setVisibility(View.GONE);
			holder.tag6.setVisibility(View.GONE);
		}
		
		container.addView(currentView);
		
		return currentView;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key and the view are the same
		// object.
		return view == ((View) object);
	}
	

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		// Retries the failed URL through the fallback on the same view.
		CoverImageLoader.loadCoverFallback(imageUri, view);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}	

	/**
	 * Loads the album from the database before reading its cover URL, id and digital flag. The
	 * album goes in the Tag1 slot for onClick, and the plain tag holds the id of the album shown.
	 */
	private void bindCover(ImageView coverV, ImageView tagV, Album book) {
		book.loadFromDb();
		
		coverV.setTag(R.string.Tag1, book);
		coverV.setVisibility(View.VISIBLE);
		
		String url = book.getCoverUrl(1);
		
		String id = book.albumId;
		
		// Only reload the image when the view shows another album
		if (coverV.getTag() == null || id.compareTo((String) coverV.getTag()) != 0) {
			MettanLogger.logWarningWithTag("MT02", "load img " + url);
			

			// The id is stored before the load starts, so binding the same album again while it
			// loads does not start a second load.
			coverV.setTag(id);
			CoverImageLoader.displayImageWithListener(url, context, coverV, new com.nostra13.universalimageloader.core.assist.ImageSize(ScreenInfo.toPx(cellWidth), ScreenInfo.toPx(cellHeight)), book.owned, 2, this);
		}
		
		if (book.isDigital) {
			tagV.setVisibility(View.VISIBLE);
		} else {
			tagV.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Tag1 is set by bindCover; a view never bound has no album and its tap is ignored.
		Album book = (Album) view.getTag(R.string.Tag1);
		
		if (book != null) {
			Main.instance.openAlbum(book, "Collection");
		}
	}


}
