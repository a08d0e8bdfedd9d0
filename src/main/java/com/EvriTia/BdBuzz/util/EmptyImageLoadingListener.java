/*
 * Listener whose callbacks all do nothing. CoverImageLoader.preloadImage passes it so an image can
 * be fetched into the caches without any view or result handling.
 */
package com.EvriTia.BdBuzz.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class EmptyImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingComplete(String str, View view, Bitmap bitmap) {
    }

    @Override
    public void onLoadingFailed(String str, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String str, View view) {
    }

    @Override
    public void onLoadingCancelled(String str, View view) {
    }

    EmptyImageLoadingListener() {
    }
}
