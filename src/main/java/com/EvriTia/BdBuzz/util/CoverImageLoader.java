package com.EvriTia.BdBuzz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.EvriTia.BdBuzz.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class CoverImageLoader {
    private static CoverImageLoader instance;
    private d.e.a.b.f_2 largeOptions;
    private d.e.a.b.f_2 largeWideOptions;
    private d.e.a.b.f_2 mediumOptions;
    private d.e.a.b.f_2 mediumWideOptions;
    private d.e.a.b.f_2 smallOptions;
    private d.e.a.b.f_2 smallWideOptions;

    public static void preloadImage(String imageUri) {
        d.e.a.b.g_2.e().g(imageUri, getInstance().getMediumOptions(true), new EmptyImageLoadingListener());
    }

    public static boolean deleteCachedImage(Context context, String imageUri) {
        File cacheDir = d.e.a.c.c_2.c(context);
        String key = String.valueOf(imageUri.hashCode());
        File file = new File(cacheDir, key);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static void displayImageSized(String imageUri, Context context, ImageView imageView, int height, int width, boolean isWide, int imageType) {
        displayImageWithOptions(imageUri, context, imageView, new d.e.a.b.v.f_2(width, height), isWide, imageType);
    }

    public static void displayImageWithOptions(String imageUri, Context context, ImageView imageView, d.e.a.b.v.f_2 options, boolean isWide, int imageType) {
        displayImageWithListener(imageUri, context, imageView, options, isWide, imageType, null);
    }

    public static void displayImageWithListener(String imageUri, Context context, ImageView imageView, d.e.a.b.v.f_2 options, boolean isWide, int imageType, d.e.a.b.a0.a_2 listener) {
        displayImageFull(imageUri, context, imageView, isWide, imageType, listener, false);
    }

    public static void displayImageFull(String imageUri, Context context, ImageView imageView, boolean isWide, int imageType, d.e.a.b.a0.a_2 listener, boolean withTimeout) {
        d.e.a.b.f_2 options = null;
        if (imageType != 0) {
            if (imageType != 2) {
                if (imageType == 3) {
                    CoverImageLoader loader = getInstance();
                    if (isWide) {
                        if (loader.largeWideOptions == null) {
                            d.e.a.b.e_2 builder = new d.e.a.b.e_2();
                            builder.C(R.drawable.defaultcover_large);
                            builder.A(R.drawable.defaultcover_large);
                            builder.B(R.drawable.defaultcover_large);
                            builder.v(true);
                            builder.w(isWide);
                            builder.y(true);
                            builder.t(Bitmap.Config.RGB_565);
                            loader.largeWideOptions = builder.u();
                        }
                        options = loader.largeWideOptions;
                    } else {
                        if (loader.largeOptions == null) {
                            d.e.a.b.e_2 builder = new d.e.a.b.e_2();
                            builder.C(R.drawable.defaultcover_large);
                            builder.A(R.drawable.defaultcover_large);
                            builder.B(R.drawable.defaultcover_large);
                            builder.v(true);
                            builder.w(isWide);
                            builder.y(true);
                            builder.t(Bitmap.Config.RGB_565);
                            loader.largeOptions = builder.u();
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
                    d.e.a.b.e_2 builder = new d.e.a.b.e_2();
                    builder.v(true);
                    builder.w(isWide);
                    builder.y(true);
                    builder.t(Bitmap.Config.RGB_565);
                    loader.smallWideOptions = builder.u();
                }
                options = loader.smallWideOptions;
            } else {
                if (loader.smallOptions == null) {
                    d.e.a.b.e_2 builder = new d.e.a.b.e_2();
                    builder.v(true);
                    builder.w(isWide);
                    builder.y(true);
                    builder.t(Bitmap.Config.RGB_565);
                    loader.smallOptions = builder.u();
                }
                options = loader.smallOptions;
            }
        }
        if (options != null) {
            d.e.a.b.g_2 imageLoader;
            if (withTimeout) {
                d.e.a.b.i_2 configBuilder = new d.e.a.b.i_2(context);
                configBuilder.u(new d.e.a.b.y.a_2(context, 2500, 20000));
                d.e.a.b.l config = configBuilder.t();
                imageLoader = d.e.a.b.g_2.e();
                imageLoader.f(config);
            } else {
                imageLoader = d.e.a.b.g_2.e();
            }
            if (listener == null) {
                imageLoader.d(imageUri, new d.e.a.b.z.b_2(imageView), options, null, null);
            } else {
                imageLoader.d(imageUri, new d.e.a.b.z.b_2(imageView), options, listener, null);
            }
        }
    }

    public static void loadCoverFallback(String coverUri, View imageView) {
        loadCoverWithFallback(coverUri, imageView, new DefaultCoverLoader());
    }

    public static void loadCoverWithFallback(String coverUri, View imageView, ImageFallbackListener fallbackLoader) {
        if (coverUri != null && imageView != null && imageView.getTag() != null) {
            try {
                if (new URL(coverUri).getHost().contains("bedetheque.com")) {
                    String baseUrl = coverUri.substring(0, coverUri.lastIndexOf(47) + 1);
                    String idTag = (String) imageView.getTag();
                    String prefix = "Couv_";
                    if (idTag.startsWith("aut_")) {
                        prefix = "Photo_";
                        idTag = idTag.replace("aut_", "");
                    }
                    String newCoverUri = baseUrl + prefix + idTag + ".jpg";
                    if (!coverUri.contains(newCoverUri)) {
                        fallbackLoader.loadFallback(newCoverUri, (ImageView) imageView);
                    }
                }
            } catch (MalformedURLException e) {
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

    public d.e.a.b.f_2 getMediumOptions(boolean isWide) {
        if (isWide) {
            if (this.mediumWideOptions == null) {
                d.e.a.b.e_2 builder = new d.e.a.b.e_2();
                builder.C(R.drawable.defaultcover_medium);
                builder.A(R.drawable.defaultcover_medium);
                builder.B(R.drawable.defaultcover_medium);
                builder.v(true);
                builder.w(isWide);
                builder.y(true);
                builder.t(Bitmap.Config.RGB_565);
                this.mediumWideOptions = builder.u();
            }
            return this.mediumWideOptions;
        }
        if (this.mediumOptions == null) {
            d.e.a.b.e_2 builder = new d.e.a.b.e_2();
            builder.C(R.drawable.defaultcover_medium);
            builder.A(R.drawable.defaultcover_medium);
            builder.B(R.drawable.defaultcover_medium);
            builder.v(true);
            builder.w(isWide);
            builder.y(true);
            builder.t(Bitmap.Config.RGB_565);
            this.mediumOptions = builder.u();
        }
        return this.mediumOptions;
    }
}
