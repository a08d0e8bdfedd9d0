/*
 * Applies news-loading results to its NewsLoader. Code -1 calls onLoadError and, only when a web
 * view exists, also shows a network error dialog. Code 1 stamps the load time, swaps the stored
 * list under the owner's lock, rebuilds the web view if present and notifies listeners. Any other
 * code is ignored.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;

import java.util.ArrayList;
import java.util.Date;

class NewsHandler extends Handler {
    final NewsLoader owner;

    NewsHandler(NewsLoader pOwner) {
        this.owner = pOwner;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                this.owner.onLoadError();
                if (this.owner.webView != null) {
                    new ErrorDialog(this.owner.context, "Erreur réseau").show();
                    return;
                }
                return;
            case 1:
                // latestDateBeenLoaded is stamped before the list is stored. Callbacks are notified only after
                // the web view, if any, has been redrawn.
                this.owner.latestDateBeenLoaded = new Date();
                // The new list replaces rows while owner.lock is held, so any code holding the
                // same lock never sees a half-done swap.
                synchronized (this.owner.lock) {
                    ArrayList news = (ArrayList) msg.obj;
                    this.owner.rows = news;
                }
                MettanLogger.logError("BDMENEWS : news loaded");
                if (this.owner.webView != null) {
                    NewsLoader.triggerBuild(this.owner);
                }
                this.owner.notifyListeners();
                return;
            default:
                return;
        }
    }
}
