/*
 * Click listener that, on every click, runs the activity's performSerieAction with the activity
 * itself as the argument.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final AboActivity activity;

    ConfirmClickListener(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.performSerieAction(activity);
    }
}
