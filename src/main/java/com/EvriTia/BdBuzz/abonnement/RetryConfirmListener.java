/*
 * Answer to the retry question asked after all attempts fail: yes restarts six attempts through
 * resetTries, and no ends polling through finishRetry.
 */
package com.EvriTia.BdBuzz.abonnement;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

class RetryConfirmListener implements ConfirmCallback {
    final RefreshDialog refresher;

    RetryConfirmListener(RefreshDialog _refresher){
        refresher = _refresher;
    }

    @Override
    public void onResult(boolean isYes) {
        if(isYes)
            refresher.resetTries(refresher);
        else
            refresher.finishRetry();
    }
}
