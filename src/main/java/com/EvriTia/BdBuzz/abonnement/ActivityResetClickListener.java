package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

/**
 * Listener toggling the activity's panel off and going back in its flipper
 */
class ActivityResetClickListener implements View.OnClickListener {

    final AboActivity activity;

    ActivityResetClickListener(AboActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.togglePanel(false, true);
        AboActivity.showHome(activity);
    }
}
