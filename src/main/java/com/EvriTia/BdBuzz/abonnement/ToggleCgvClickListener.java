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
            subscribeDialog.flipper.setInAnimation(app.archive.AnimationUtils.slideInRight());
            subscribeDialog.flipper.setOutAnimation(app.archive.AnimationUtils.slideOutLeft());
            subscribeDialog.flipper.setDisplayedChild(1);
        } else {
            subscribeDialog.errorText.setVisibility(View.VISIBLE);
        }
    }
}
