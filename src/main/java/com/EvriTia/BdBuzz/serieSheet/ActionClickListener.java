/*
 * Forwards a click to SerieSheetOverview.onReadClick for the overview it was built with.
 */
package com.EvriTia.BdBuzz.serieSheet;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final SerieSheetOverview owner;

    ActionClickListener(SerieSheetOverview owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SerieSheetOverview.onReadClick(this.owner);
    }
}
