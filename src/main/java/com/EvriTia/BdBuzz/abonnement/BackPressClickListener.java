/*
 * Click listener forwarding any click to the given SubscribeDialog's onBackPressed, so a view acts
 * as its back button.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {
    final SubscribeDialog subscribeDialog;

    BackPressClickListener(SubscribeDialog subscribeDialog) {
        this.subscribeDialog = subscribeDialog;
    }

    @Override
    public void onClick(View view) {
        subscribeDialog.onBackPressed();
    }
}
