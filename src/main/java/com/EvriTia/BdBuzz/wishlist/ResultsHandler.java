/*
 * Shows a fetched wish list. On message code 2 with a non-null list, it swaps in a WishlistAdapter
 * and hides the loading layout.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

class ResultsHandler extends Handler {

    final ResultClickListener owner;

    ResultsHandler(ResultClickListener listener) {

        super();

        this.owner = listener;
    }

    @Override
    public void handleMessage(Message msg) {

        // Any other code, or a null obj, leaves the loading layout visible and the list unchanged.
        if(msg.what == 2) {

            Object jsonContent = msg.obj;

            if(jsonContent != null) {

                ArrayList items = (ArrayList) jsonContent;
                WishlistAdapter adapter = new WishlistAdapter(items, owner.activity.context);

                owner.activity.listView.setAdapter(adapter);

                owner.activity.loadingLayout.setVisibility(View.GONE);
                owner.activity.searchState = 2;
            }
        }
    }
}
