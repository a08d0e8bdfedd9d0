/*
 * Click listener that asks the AboActivity given at construction to reload, whichever view was
 * clicked.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

/**
 * listener reloading the activity
 */
class ActivityActionClickListener implements View.OnClickListener {

    final AboActivity activity;

    ActivityActionClickListener(AboActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.reload();
    }
}
