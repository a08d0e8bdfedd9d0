/*
 * Receives page HTML from JavaScript in the payment web view: HTML containing the paypalEnd API
 * URL marks the dialog for a refresh, and any other non-null HTML is logged as an error.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.webkit.JavascriptInterface;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.network.ApiUrls;

/**
 * Javascript bridge receiving the html of the payment page
 */
public class PaypalJsBridge {
    final SubscribeDialog subscribeDialog;

    public PaypalJsBridge(SubscribeDialog subscribeDialog) {
        this.subscribeDialog = subscribeDialog;
    }

    @JavascriptInterface
    public void processHTML(String html)
    {
        if(html != null && html.contains(ApiUrls.getApiUrl("/abonnement/paypalEnd.php"))){
            subscribeDialog.refreshPending = true;
        }
        else if(html != null){
            MettanLogger.logError(html);
        }
    }
}
