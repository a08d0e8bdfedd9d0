/*
 * Default fallback that shows the derived cover with the medium wide settings; the null context is
 * accepted because no timeout is requested.
 */
package com.EvriTia.BdBuzz.util;

import android.widget.ImageView;

final class DefaultCoverLoader implements ImageFallbackListener {
    @Override
    public void loadFallback(String imageUri, ImageView imageView) {
        CoverImageLoader.displayImageWithOptions(imageUri, null, imageView, null, true, 2);
    }

    DefaultCoverLoader() {
    }
}
