package com.EvriTia.BdBuzz.album;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.EvriTia.BdBuzz.R;

/**
 * Ends the cart notification started by AlbumSheet.showCartNotification: the head bar gets its
 * own background back and the title, back label and arrows show again.
 */
class CartNotifHider implements Runnable {
    final AlbumSheet owner;
    final AnimationDrawable animation;

    CartNotifHider(AlbumSheet owner, AnimationDrawable animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public void run() {
        animation.stop();
        if (owner.openMode == 3) {
            owner.headBar.setBackgroundColor(ContextCompat.getColor(owner.context, R.color.aboColor));
        } else {
            owner.headBar.setBackgroundColor(ContextCompat.getColor(owner.context, R.color.sheetHeadBarColor));
        }
        owner.cartNotified = false;
        owner.backText.setVisibility(View.VISIBLE);
        owner.cartNotifLayout.setVisibility(View.GONE);
        if (owner.titleView != null) {
            owner.titleView.setVisibility(View.VISIBLE);
        }
        owner.updateNavButtons();
    }
}
