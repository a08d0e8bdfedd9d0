package com.EvriTia.BdBuzz.wishlist;

/**
 * Wraps owner.startRefresh() so it can be posted to a Handler or another thread.
 */
class RefreshRunnable implements Runnable {
    final NewsLoader owner;

    RefreshRunnable(NewsLoader owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.startRefresh();
    }
}
