/*
 * In doWork, fetches new albums through SearchApi.newAlbums; a null result becomes the empty
 * message -1, otherwise the list goes out as message 1, the two codes NewsHandler acts on.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.SearchApi;

import java.util.ArrayList;

class LoadNewsTask extends LoadingThread {
    final Handler handler;

    LoadNewsTask(NewsLoader owner, Handler handler) {
        this.handler = handler;
    }

    protected void doWork() {
        MettanLogger.logError("BDMENEWS : startLoading news");
        ArrayList news = new SearchApi().newAlbums();
        // Returning here keeps a null list from being sent as a successful message 1.
        if (news == null) {
            this.handler.sendEmptyMessage(-1);
            return;
        }
        Message msg = new Message();
        msg.obj = news;
        msg.what = 1;
        this.handler.sendMessage(msg);
    }
}
