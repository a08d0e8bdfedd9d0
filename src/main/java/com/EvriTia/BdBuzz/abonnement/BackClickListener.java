/*
 * Click listener that forwards every click to the activity's onBackPressed, so the button acts
 * like the system back key.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final AboActivity activity;

    BackClickListener(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
