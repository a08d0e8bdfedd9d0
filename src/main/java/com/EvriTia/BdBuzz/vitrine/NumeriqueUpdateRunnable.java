/*
 * Calls Numerique.onBuzzReady for its screen when run, so the call can be posted to a handler.
 */
package com.EvriTia.BdBuzz.vitrine;

class NumeriqueUpdateRunnable implements Runnable {
    final Numerique numerique;

    NumeriqueUpdateRunnable(Numerique numerique) {
        this.numerique = numerique;
    }

    @Override
    public void run() {
        Numerique.onBuzzReady(this.numerique);
    }
}
