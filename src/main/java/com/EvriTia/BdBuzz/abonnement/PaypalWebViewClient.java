package com.EvriTia.BdBuzz.abonnement;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.EvriTia.BdBuzz.network.ApiUrls;

/**
 * Web view client of the payment page: shows the loading wheel while a page loads,
 * passes the page html to the JS bridge and handles the end and cancel pages
 */
public class PaypalWebViewClient extends WebViewClient {
    final SubscribeDialog subscribeDialog;

    public PaypalWebViewClient(SubscribeDialog subscribeDialog) {
        super();
        this.subscribeDialog = subscribeDialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        super.onPageFinished(view, url);

        subscribeDialog.loadingWheel.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        subscribeDialog.loadingWheel.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(subscribeDialog.refreshPending){
            subscribeDialog.showRefreshView();
        }
        else if(url.equals(ApiUrls.getApiUrl("/abonnement/paypalCancel.php"))){
            subscribeDialog.onBackPressed();
        }
        else{
            view.loadUrl(url);
        }
        return true;
    }
}
