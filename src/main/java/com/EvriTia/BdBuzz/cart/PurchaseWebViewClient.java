package com.EvriTia.BdBuzz.cart;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.EvriTia.BdBuzz.network.ApiUrls;

/**
 * Client de la page de paiement du panier : voile de chargement pendant le chargement, page de
 * fin => attente des droits, page d'annulation => retour a la liste.
 */
class PurchaseWebViewClient extends WebViewClient {

    final CartDialog owner;

    PurchaseWebViewClient(CartDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        owner.loadingLayout.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.loadingLayout.setVisibility(View.GONE);

        if (url.startsWith(ApiUrls.getApiUrlBySecurity("/panier/paiementEnd.php", true))) {
            owner.showRefreshView();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(ApiUrls.getApiUrlBySecurity("/panier/paiementCancel.php", true))) {
            owner.showList();
            return true;
        }
        return false;
    }
}
