/*
 * Forwards cover requests to CoverImageLoader.displayImageSized, turning the integer orientation
 * into a flag that is true only for the value 1.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.widget.ImageView;

import com.EvriTia.BdBuzz.util.CoverImageLoader;

/**
 * Wrapper around the image loading functions.
 */
public class CoverLoader {
    public void loadCover(String album, Context context, ImageView parent, int type, int size, int orientation) {
        CoverImageLoader.displayImageSized(album, context, parent, type, size, orientation == 1, 2);
    }

    /* Load an album cover and display the corresponding image*/
    public void loadCoverWithUrl(String album, Context context, ImageView parent, int type, int size, int orientation, CoverUrlBuilder coverUrlBuilder) {
        CoverImageLoader.displayImageSized(album, context, parent, type, size, orientation == 1, 2);
    }

    /**
     * loadCoverForSerie and loadCoverForTag both route through loadCoverWithUrl with a null
     * builder. Every public method therefore ends in the same displayImageSized call with the
     * album, type and size it was given.
     */
    public void loadCoverForSerie(final String album, Context context, final ImageView parent, final int type, final int size, final String label, int orientation, int tome) {
        this.loadCoverWithUrl(album, context, parent, type, size, orientation, null);
    }

    public void loadCoverForTag(final String album, Context context, final ImageView parent, final int type, final int size, final String label, int orientation, int tome, int serie) {
        this.loadCoverWithUrl(album, context, parent, type, size, orientation, null);
    }
}
