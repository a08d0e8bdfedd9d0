/*
 * On click, calls Numerique.setSearchMenuOpen with false for its screen, the counterpart of the
 * select-all listener.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;

class NumeriqueSelectClickListener implements View.OnClickListener {
    final Numerique numerique;

    NumeriqueSelectClickListener(Numerique numerique) {
        this.numerique = numerique;
    }

    @Override
    public void onClick(View v) {
        Numerique.setSearchMenuOpen(this.numerique, false);
    }
}
