/*
 * Click listener that calls the activity's setMenuOpen with the activity itself and false on every
 * click.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

class ValidateClickListener implements View.OnClickListener {
    final AboActivity activity;

    ValidateClickListener(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.setMenuOpen(activity, false);
    }
}
