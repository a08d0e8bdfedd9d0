/*
 * Fallback image loader for a CollectionAdapter: it reloads the given URL into the ImageView,
 * sized to the adapter's cover width and height, through the utility class of the same simple
 * name.
 */
package com.EvriTia.BdBuzz;

import android.widget.ImageView;

import com.EvriTia.BdBuzz.util.ImageFallbackListener;

class CoverImageLoader implements ImageFallbackListener {
	final CollectionAdapter			owner;

	CoverImageLoader(CollectionAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void loadFallback(String url, ImageView imageView) {
		com.EvriTia.BdBuzz.util.CoverImageLoader.displayImageWithOptions(url, this.owner.context, imageView, new com.nostra13.universalimageloader.core.assist.ImageSize(this.owner.coverWidth, this.owner.coverHeight), true, 2);
	}
}
