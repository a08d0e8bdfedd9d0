/*
 * In doWork, reads the XML feed at the wishlist API's username action, collects its "string"
 * elements with an XmlItemParser and posts the list, which may be null, to the given Handler. The
 * dialog argument is not kept.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.XmlItemParser;
import com.EvriTia.BdBuzz.XmlFeedReader;
import com.EvriTia.BdBuzz.network.ApiUrls;

import java.util.ArrayList;

class FetchUsernamesTask extends LoadingThread {
    private Handler handler;

    public FetchUsernamesTask(WishListDialog dialog, Handler pHandler) {
        this.handler = pHandler;
    }

    protected void doWork() {
        MettanLogger.logWarningWithTag("wishtest", "Start run");
        XmlFeedReader feed = new XmlFeedReader(ApiUrls.getApiUrl("/synchro/wishlist.php?action=username"), 0);
        XmlItemParser parser = new XmlItemParser("string");
        feed.parseWith(parser);
        ArrayList items = parser.getItems();
        // The count is logged as 0 when the parser returns no list.
        MettanLogger.logErrorWithTag("wishtest", "Pseudo received, yen a " + (items != null ? items.size() : 0));
        Message msg = new Message();
        msg.obj = items;
        // Code 1 tells the handler this is the username list; FetchWishListTask uses 2 for its
        // wishlist result.
        msg.what = 1;
        this.handler.sendMessage(msg);
        MettanLogger.logWarningWithTag("wishtest", "Stop run");
    }
}
