/*
 * Click handler that passes any tap on its view to the owning Numerique's onBackPressed.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final Numerique owner;

    BackClickListener(Numerique numerique) {
        this.owner = numerique;
    }

    @Override
    public void onClick(View view) {
        this.owner.onBackPressed();
    }
}
