/*
 * Callback that receives a replacement image URI and the view to show it in.
 */
package com.EvriTia.BdBuzz.util;

import android.widget.ImageView;

public interface ImageFallbackListener {
    void loadFallback(String str, ImageView imageView);
}
