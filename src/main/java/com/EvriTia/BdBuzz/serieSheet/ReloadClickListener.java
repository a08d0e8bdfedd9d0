/*
 * Forwards a click to SerieSheetOverview.showInfoDialog for the overview it was built with.
 */
package com.EvriTia.BdBuzz.serieSheet;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final SerieSheetOverview owner;

    ReloadClickListener(SerieSheetOverview owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SerieSheetOverview.showInfoDialog(this.owner);
    }
}
