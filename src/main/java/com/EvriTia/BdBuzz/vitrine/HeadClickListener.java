/*
 * Click handler that passes any tap on its view to Numerique.resetToHome with the owning instance.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;

class HeadClickListener implements View.OnClickListener {
    final Numerique owner;

    HeadClickListener(Numerique numerique) {
        this.owner = numerique;
    }

    @Override
    public void onClick(View view) {
        Numerique.resetToHome(this.owner);
    }
}
