package com.EvriTia.BdBuzz.util;

import android.graphics.Bitmap;
import android.view.View;

final class EmptyImageLoadingListener implements d.e.a.b.a0.a_2 {
    @Override
    public void a(String str, View view, Bitmap bitmap) {
    }

    @Override
    public void f(String str, View view, d.e.a.b.v.c_2 failReason) {
    }

    @Override
    public void d(String str, View view) {
    }

    @Override
    public void k(String str, View view) {
    }

    EmptyImageLoadingListener() {
    }
}
