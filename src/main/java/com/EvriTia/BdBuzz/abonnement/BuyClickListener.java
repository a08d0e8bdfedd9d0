/*
 * Click listener that calls the activity's showHome with the activity itself on every click,
 * whatever view was clicked.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

class BuyClickListener implements View.OnClickListener {
    final AboActivity activity;

    BuyClickListener(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.showHome(activity);
    }
}
