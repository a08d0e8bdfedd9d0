/*
 * Ties an HTTP request to its AboManager: process passes the received text and request id to the
 * owner's parseVitrineResponse and returns whatever that method produces.
 */
package com.EvriTia.BdBuzz.abonnement;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;

class SubscriptionRequest extends HttpRequest
{
    final AboManager owner;

    SubscriptionRequest(AboManager caller, ConnectionListener listener, int requestId, String url, String params)
    {
        super(listener, requestId, url, params);
        this.owner = caller;
    }

    @Override
    protected String process(String data, int requestId)
    {
        return this.owner.parseVitrineResponse(data, requestId);
    }
}
