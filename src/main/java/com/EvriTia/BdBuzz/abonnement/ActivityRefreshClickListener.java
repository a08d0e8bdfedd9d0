package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

/**
 * listener setting the activity's menu state to true
 */
class ActivityRefreshClickListener implements View.OnClickListener {
    final AboActivity activity;

    ActivityRefreshClickListener(AboActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AboActivity.setMenuOpen(activity, true);
    }
}
