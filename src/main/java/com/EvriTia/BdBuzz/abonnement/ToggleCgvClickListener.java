package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

/**
 * Shows the second panel of the subscription dialog when the terms box is checked,
 * the error text otherwise
 */
class ToggleCgvClickListener implements View.OnClickListener {
    final SubscribeDialog subscribeDialog;

    ToggleCgvClickListener(SubscribeDialog subscribeDialog) {
        this.subscribeDialog = subscribeDialog;
    }

    @Override
    public void onClick(View view) {
        if (subscribeDialog.termsCheck.isChecked()) {
            subscribeDialog.flipper.setInAnimation(d.a.a.b_2.i());
            subscribeDialog.flipper.setOutAnimation(d.a.a.b_2.m());
            subscribeDialog.flipper.setDisplayedChild(1);
        } else {
            subscribeDialog.errorText.setVisibility(View.VISIBLE);
        }
    }
}
