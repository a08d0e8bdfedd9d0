/*
 * Answer handler for a yes/no confirmation: yes calls the activity's onPurchaseConfirmed with the
 * stored album, and no returns without doing anything.
 */
package com.EvriTia.BdBuzz.abonnement;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;
import com.EvriTia.BdBuzz.model.Album;

class PurchaseConfirmListener implements ConfirmCallback {
    final AboActivity activity;
    final Album product;

    PurchaseConfirmListener(AboActivity _activity, Album _product){
        activity = _activity;
        product = _product;
    }

    @Override
    public void onResult(boolean isYes) {
        if(!isYes)
            return;

        activity.onPurchaseConfirmed(activity, product);
    }
}
