/*
 * On click, forwards to the Numerique screen's toggleGenreMenu, passing false then true as its two
 * flags.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;

class NumeriqueFilterClickListener implements View.OnClickListener {
    final Numerique numerique;

    NumeriqueFilterClickListener(Numerique numerique) {
        this.numerique = numerique;
    }

    @Override
    public void onClick(View v) {
        this.numerique.toggleGenreMenu(false, true);
    }
}
