/*
 * Routes a click to the wish list dialog's onBackPressed, so the view acts like the Back key.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    BackClickListener(WishListDialog activity) {

        this.activity = activity;
    }

    public void onClick(View v) {

        activity.onBackPressed();
    }

    final WishListDialog activity;
}
