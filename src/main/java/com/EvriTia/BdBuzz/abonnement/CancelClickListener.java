/*
 * Click listener that calls the activity's goBack with the activity itself whenever its view is
 * clicked.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final AboActivity activity;

    CancelClickListener(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack(activity);
    }
}
