package com.EvriTia.BdBuzz.abonnement;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.EvriTia.BdBuzz.network.ApiUrls;

/**
 * Listener setup to the cgv link of the subscription dialog. Opens the cgv page of the site
 */
class CgvLinkClickListener implements View.OnClickListener {
    final SubscribeDialog subscribeDialog;

    CgvLinkClickListener(SubscribeDialog subscribeDialog) {
        this.subscribeDialog = subscribeDialog;
    }

    @Override
    public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.getSiteUrl("/site/cgv")));
        subscribeDialog.context.startActivity(browserIntent);
    }
}
