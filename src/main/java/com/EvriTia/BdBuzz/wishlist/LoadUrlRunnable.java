/*
 * Runnable that, when run, makes the owning NewsLoader's webView load the URL stored at
 * construction.
 */
package com.EvriTia.BdBuzz.wishlist;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

class LoadUrlRunnable implements Runnable {
    final String url;
    final NewsLoader owner;

    LoadUrlRunnable(NewsLoader owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public void run() {
        MettanLogger.logError("JS loaded");
        this.owner.webView.loadUrl(this.url);
    }
}
