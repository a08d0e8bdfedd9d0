/*
 * Calls Papier.registerForNews for its screen when run, so it can be posted.
 */
package com.EvriTia.BdBuzz.vitrine;

class PapierRefreshRunnable implements Runnable {
    final Papier papier;

    PapierRefreshRunnable(Papier papier) {
        this.papier = papier;
    }

    @Override
    public void run() {
        Papier.registerForNews(this.papier);
    }
}
