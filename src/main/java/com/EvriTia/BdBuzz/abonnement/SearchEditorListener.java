/*
 * Editor-action listener that submits the search when the action arrives with no key event or on
 * key down. It always returns true, so the action counts as handled.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorListener implements TextView.OnEditorActionListener {
    final AboActivity activity;

    SearchEditorListener(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.submitSearch(activity);
        }
        return true;
    }
}
