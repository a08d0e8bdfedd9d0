/*
 * On click, calls Numerique.setSearchMenuOpen with true for its screen; the plain select listener
 * passes false.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;

class NumeriqueSelectAllClickListener implements View.OnClickListener {
    final Numerique numerique;

    NumeriqueSelectAllClickListener(Numerique numerique) {
        this.numerique = numerique;
    }

    @Override
    public void onClick(View v) {
        Numerique.setSearchMenuOpen(this.numerique, true);
    }
}
