/*
 * On every spinner selection, whatever the position, calls Papier.syncSourceMode, which reads the
 * choice itself. Clearing the selection does nothing.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;
import android.widget.AdapterView;

class PapierSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final Papier papier;

    PapierSpinnerSelectListener(Papier papier) {
        this.papier = papier;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Papier.syncSourceMode(this.papier);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
