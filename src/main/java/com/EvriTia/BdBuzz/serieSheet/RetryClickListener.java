/*
 * Retry button handler: clears the adapter's load error and asks the sheet to load albums again.
 */
package com.EvriTia.BdBuzz.serieSheet;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final SerieAdapter adapter;

    RetryClickListener(SerieAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        SerieAdapter.clearErrorAndReload(this.adapter);
    }
}
