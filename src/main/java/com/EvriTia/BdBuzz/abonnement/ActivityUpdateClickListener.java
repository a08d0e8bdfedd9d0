/*
 * Click listener that calls AboActivity's static showDownloaded with the activity given at
 * construction, whichever view was clicked.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

/**
 * Listener showing the activity's downloaded list
 */
class ActivityUpdateClickListener implements View.OnClickListener {
    final AboActivity activity;

    ActivityUpdateClickListener(AboActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AboActivity.showDownloaded(activity);
    }
}
