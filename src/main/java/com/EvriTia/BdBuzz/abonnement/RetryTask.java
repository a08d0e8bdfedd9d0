/*
 * Delayed retry step: it sets the progress image to the attempts made, 6 minus tryCount, and then
 * starts another rights refresh.
 */
package com.EvriTia.BdBuzz.abonnement;

class RetryTask implements Runnable {
    final RefreshDialog refresher;

    RetryTask(RefreshDialog _refresher){
        refresher = _refresher;
    }

    @Override
    public void run() {

        refresher.showTryCount(6 - refresher.tryCount);

        AboManager.getInstance().refreshRight(refresher.context);
    }
}
