/*
 * Answer to the cancel warning: yes ends rights polling through finishRetry, while no leaves
 * polling running and does nothing.
 */
package com.EvriTia.BdBuzz.abonnement;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

class StopRefreshListener implements ConfirmCallback {
    final RefreshDialog refresher;

    StopRefreshListener(RefreshDialog _refresher){
        refresher = _refresher;
    }

    @Override
    public void onResult(boolean isYes) {
        if(isYes)
            refresher.finishRetry();
    }
}
