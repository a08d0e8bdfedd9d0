/*
 * On click, calls loadMainPage on its Numerique screen and changes no other state here.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;

class NumeriqueResetClickListener implements View.OnClickListener {
    final Numerique numerique;

    NumeriqueResetClickListener(Numerique numerique) {
        this.numerique = numerique;
    }

    @Override
    public void onClick(View v) {
        this.numerique.loadMainPage();
    }
}
