/*
 * Editor listener for a Numerique search field. An action without a key event, or a key-down
 * event, calls Numerique.submitSearch. It returns true, consuming every action.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final Numerique owner;

    SearchEditorActionListener(Numerique numerique) {
        this.owner = numerique;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            Numerique.submitSearch(this.owner);
        }
        return true;
    }
}
