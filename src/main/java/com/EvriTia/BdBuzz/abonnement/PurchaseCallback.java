/*
 * Listener for event 1000 that acts once: it ignores the event type and data, unregisters itself,
 * shows a short thank-you toast and then adds its stored album to the activity's cart through
 * addToCart.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.content.Context;
import android.widget.Toast;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.EvriTia.BdBuzz.model.Album;

class PurchaseCallback implements OnEventListener {
    final Album product;
    final AboActivity activity;
    final Context context;

    PurchaseCallback(AboActivity _activity, Context _context, Album _product){
        activity = _activity;
        context = _context;
        product = _product;
    }

    @Override
    public void onEvent(int eventType, Object data) {
        // Removing itself first means a later event 1000 no longer reaches it, so the album is not
        // added again.
        ListenerRegistry.getInstance().removeListener(this,1000);


        Toast.makeText(context, "Merci !", Toast.LENGTH_SHORT).show();

        activity.addToCart(product);
    }
}
