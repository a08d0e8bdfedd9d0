/*
 * Chooses display settings for cover images and passes each request to the shared image loader. An
 * imageType of 0, 2 or 3 selects the small, medium or large option set. Each set has a wide and a
 * normal variant, built once on first use and then reused. Any other type leaves the options null,
 * and nothing is displayed. The public display methods all funnel into the private
 * displayImageFull, and loadCoverWithFallback derives a replacement cover address for an
 * ImageFallbackListener.
 */
package com.EvriTia.BdBuzz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.EvriTia.BdBuzz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class CoverImageLoader {
    private static CoverImageLoader instance;
    /**
     * Each options field starts null and is filled once by displayImageFull or getMediumOptions.
     * The wide variants cache on disk; the normal ones do not.
     */
    private DisplayImageOptions largeOptions;
    private DisplayImageOptions largeWideOptions;
    private DisplayImageOptions mediumOptions;
    private DisplayImageOptions mediumWideOptions;
    private DisplayImageOptions smallOptions;
    private DisplayImageOptions smallWideOptions;

    public static void preloadImage(String imageUri) {
        // Fetches into the caches with no target view and a listener that ignores every callback.
        // It uses the medium wide options, so the result is also cached on disk.
        ImageLoader.getInstance().loadImage(imageUri, getInstance().getMediumOptions(true), new EmptyImageLoadingListener());
    }

    /**
     * Looks in the cache directory for a file named by the decimal hashCode of the URI, which may
     * start with a minus sign. Returns true only if that file existed and was deleted; a null URI
     * throws.
     */
    public static boolean deleteCachedImage(Context context, String imageUri) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        String key = String.valueOf(imageUri.hashCode());
        File file = new File(cacheDir, key);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static void releaseImage(String imageUri) {
        // Drops the URI's bitmaps from the memory cache only; any file on disk is left in place.
        MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
    }

    public static void displayImageSized(String imageUri, Context context, ImageView imageView, int height, int width, boolean isWide, int imageType) {
        // The caller passes height before width, while ImageSize takes width first.
        displayImageWithOptions(imageUri, context, imageView, new ImageSize(width, height), isWide, imageType);
    }

    public static void displayImageWithOptions(String imageUri, Context context, ImageView imageView, ImageSize options, boolean isWide, int imageType) {
        displayImageWithListener(imageUri, context, imageView, options, isWide, imageType, null);
    }

    public static void displayImageWithListener(String imageUri, Context context, ImageView imageView, ImageSize options, boolean isWide, int imageType, ImageLoadingListener listener) {
        // This path never applies the timeout configuration.
        displayImageFull(imageUri, context, imageView, isWide, imageType, listener, false, options);
    }

    public static void displayImageFull(String imageUri, Context context, ImageView imageView, boolean isWide, int imageType, ImageLoadingListener listener, boolean withTimeout) {
        // Same as the private overload, but with no target size passed.
        displayImageFull(imageUri, context, imageView, isWide, imageType, listener, withTimeout, null);
    }

    private static void displayImageFull(String imageUri, Context context, ImageView imageView, boolean isWide, int imageType, ImageLoadingListener listener, boolean withTimeout, ImageSize targetSize) {
        DisplayImageOptions options = null;
        // Mapping: 0 gives small, 2 gives medium and 3 gives large; any other value leaves options
        // null.
        if (imageType != 0) {
            if (imageType != 2) {
                if (imageType == 3) {
                    CoverImageLoader loader = getInstance();
                    if (isWide) {
                        if (loader.largeWideOptions == null) {
                            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                            // The large sets show the large default cover while loading, for an
                            // empty URI and on failure; the small sets further down set no
                            // placeholders.
                            builder.showImageOnLoading(R.drawable.defaultcover_large);
                            builder.showImageForEmptyUri(R.drawable.defaultcover_large);
                            builder.showImageOnFail(R.drawable.defaultcover_large);
                            builder.cacheInMemory(true);
                            // isWide is true in this branch, so the wide large set caches on disk.
                            builder.cacheOnDisk(isWide);
                            builder.considerExifParams(true);
                            builder.bitmapConfig(Bitmap.Config.RGB_565);
                            loader.largeWideOptions = builder.build();
                        }
                        options = loader.largeWideOptions;
                    } else {
                        if (loader.largeOptions == null) {
                            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                            builder.showImageOnLoading(R.drawable.defaultcover_large);
                            builder.showImageForEmptyUri(R.drawable.defaultcover_large);
                            builder.showImageOnFail(R.drawable.defaultcover_large);
                            builder.cacheInMemory(true);
                            // isWide is false in this branch, so disk caching is off.
                            builder.cacheOnDisk(isWide);
                            builder.considerExifParams(true);
                            builder.bitmapConfig(Bitmap.Config.RGB_565);
                            loader.largeOptions = builder.build();
                        }
                        options = loader.largeOptions;
                    }
                }
            } else {
                options = getInstance().getMediumOptions(isWide);
            }
        } else {
            CoverImageLoader loader = getInstance();
            if (isWide) {
                if (loader.smallWideOptions == null) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    builder.cacheInMemory(true);
                    builder.cacheOnDisk(isWide);
                    builder.considerExifParams(true);
                    builder.bitmapConfig(Bitmap.Config.RGB_565);
                    loader.smallWideOptions = builder.build();
                }
                options = loader.smallWideOptions;
            } else {
                if (loader.smallOptions == null) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    builder.cacheInMemory(true);
                    builder.cacheOnDisk(isWide);
                    builder.considerExifParams(true);
                    builder.bitmapConfig(Bitmap.Config.RGB_565);
                    loader.smallOptions = builder.build();
                }
                options = loader.smallOptions;
            }
        }
        if (options != null) {
            ImageLoader imageLoader;
            // Only this branch reads context, so a null context is accepted when withTimeout is
            // false, which DefaultCoverLoader relies on. The downloader gets a 2500 ms connect
            // timeout and a 20000 ms read timeout, and the new configuration is passed to the
            // shared loader's init.
            if (withTimeout) {
                ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
                configBuilder.imageDownloader(new BaseImageDownloader(context, 2500, 20000));
                ImageLoaderConfiguration config = configBuilder.build();
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
            } else {
                imageLoader = ImageLoader.getInstance();
            }
            if (listener == null) {
                imageLoader.displayImage(imageUri, new ImageViewAware(imageView), options, targetSize, null, null);
            } else {
                imageLoader.displayImage(imageUri, new ImageViewAware(imageView), options, targetSize, listener, null);
            }
        }
    }

    public static void loadCoverFallback(String coverUri, View imageView) {
        loadCoverWithFallback(coverUri, imageView, new DefaultCoverLoader());
    }

    public static void loadCoverWithFallback(String coverUri, View imageView, ImageFallbackListener fallbackLoader) {
        // Needs a URI, a view and a String tag on that view; a tag of any other type fails the
        // cast below.
        if (coverUri != null && imageView != null && imageView.getTag() != null) {
            try {
                // Only covers on one particular host are rewritten; other hosts get no fallback.
                if (new URL(coverUri).getHost().contains("bedetheque.com")) {
                    // 47 is the char code of '/', so baseUrl keeps everything up to and including
                    // the last slash. For …/covers/x.jpg with tag "123", the new address is
                    // …/covers/Couv_123.jpg. A tag "aut_77" gives …/covers/Photo_77.jpg.
                    String baseUrl = coverUri.substring(0, coverUri.lastIndexOf(47) + 1);
                    String idTag = (String) imageView.getTag();
                    String prefix = "Couv_";
                    if (idTag.startsWith("aut_")) {
                        prefix = "Photo_";
                        idTag = idTag.replace("aut_", "");
                    }
                    String newCoverUri = baseUrl + prefix + idTag + ".jpg";
                    // When the current URI already contains the derived address, the fallback is
                    // not requested again.
                    if (!coverUri.contains(newCoverUri)) {
                        fallbackLoader.loadFallback(newCoverUri, (ImageView) imageView);
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed URI is logged and no fallback is tried.
                e.printStackTrace();
            }
        }
    }

    public static CoverImageLoader getInstance() {
        if (instance == null) {
            instance = new CoverImageLoader();
        }
        return instance;
    }

    /**
     * Each variant is built once per instance. The wide variant is the one preloadImage and
     * DefaultCoverLoader end up using.
     */
    public DisplayImageOptions getMediumOptions(boolean isWide) {
        if (isWide) {
            if (this.mediumWideOptions == null) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.showImageOnLoading(R.drawable.defaultcover_medium);
                builder.showImageForEmptyUri(R.drawable.defaultcover_medium);
                builder.showImageOnFail(R.drawable.defaultcover_medium);
                builder.cacheInMemory(true);
                builder.cacheOnDisk(isWide);
                builder.considerExifParams(true);
                builder.bitmapConfig(Bitmap.Config.RGB_565);
                this.mediumWideOptions = builder.build();
            }
            return this.mediumWideOptions;
        }
        if (this.mediumOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.defaultcover_medium);
            builder.showImageForEmptyUri(R.drawable.defaultcover_medium);
            builder.showImageOnFail(R.drawable.defaultcover_medium);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(isWide);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            this.mediumOptions = builder.build();
        }
        return this.mediumOptions;
    }
}
