/*
 * Click listener that calls the activity's submitSearch with the activity itself on every click,
 * whatever view was clicked.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final AboActivity activity;

    SearchClickListener(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitSearch(activity);
    }
}
