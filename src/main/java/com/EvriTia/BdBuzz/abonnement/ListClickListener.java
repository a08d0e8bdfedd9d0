/*
 * Click listener that calls the activity's loadAboPage on every click, whatever view was clicked.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

class ListClickListener implements View.OnClickListener {
    final AboActivity activity;

    ListClickListener(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadAboPage();
    }
}
