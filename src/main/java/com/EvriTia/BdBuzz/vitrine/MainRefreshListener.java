/*
 * Answers a confirm dialog. A positive answer asks the shared Main instance to refresh, and a
 * negative one does nothing.
 */
package com.EvriTia.BdBuzz.vitrine;

import app.ui.dialog.ConfirmListener;

import com.EvriTia.BdBuzz.Main;

class MainRefreshListener implements ConfirmListener {
    final VitrineAdapter vitrine;

    MainRefreshListener(VitrineAdapter vitrine) {
        this.vitrine = vitrine;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            Main.instance.refresh();
        }
    }
}
