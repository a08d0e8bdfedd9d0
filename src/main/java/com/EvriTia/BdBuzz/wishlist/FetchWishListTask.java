/*
 * In doWork, fetches the wishlist for the login given at construction through
 * SearchApi.getWishlist and posts the result, possibly null, to the Handler as message 2.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.EvriTia.BdBuzz.SearchApi;

import java.util.ArrayList;

class FetchWishListTask extends LoadingThread {
    private Handler handler;
    private String username;

    public FetchWishListTask(WishListDialog dialog, Handler pHandler, String pLogin) {
        this.handler = pHandler;
        this.username = pLogin;
    }

    protected void doWork() {
        ArrayList items = new SearchApi().getWishlist(this.username);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = items;
        this.handler.sendMessage(msg);
    }
}
