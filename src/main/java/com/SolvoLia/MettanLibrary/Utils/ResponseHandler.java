/*
 * Relays connection results to the owning HttpRequest's listener on the handler's thread. A what
 * of 1 carries the response string in obj and becomes onResponse, and a what of 0 becomes onError.
 * Any other code only reaches the base Handler, and a null listener drops the result.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.os.Handler;
import android.os.Message;

class ResponseHandler extends Handler {

    final HttpRequest connection;

    ResponseHandler(HttpRequest parent, PlatformHostnameVerifier base64) {
        connection = parent;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)  {
            final String response = (String) msg.obj;
            if (connection.listener != null)
                connection.listener.onResponse(response, connection.requestId);
        }
        else if (msg.what == 0) {
            if (connection.listener != null)
                connection.listener.onError(connection.requestId);
        }
        super.handleMessage(msg);
    }
}
