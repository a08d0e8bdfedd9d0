package com.EvriTia.BdBuzz.wishlist;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch so it does not reach the views underneath
class NoopTouchListener implements View.OnTouchListener {
    public boolean onTouch(View v, MotionEvent event) {

        return true;
    }

    NoopTouchListener(WishListDialog activity) {

    }
}
