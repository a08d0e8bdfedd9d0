/*
 * On click, hands the Numerique screen it was built with to the static Numerique.submitSearch.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;

class NumeriqueRefreshClickListener implements View.OnClickListener {
    final Numerique numerique;

    NumeriqueRefreshClickListener(Numerique numerique) {
        this.numerique = numerique;
    }

    @Override
    public void onClick(View v) {
        Numerique.submitSearch(this.numerique);
    }
}
