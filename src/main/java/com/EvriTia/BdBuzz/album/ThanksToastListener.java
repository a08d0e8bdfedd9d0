/*
 * Listener for events 1000 and 2000 that unregisters itself from both on either event. Only for
 * 1000 does it show a thanks toast and call owner.subscribe().
 */
package com.EvriTia.BdBuzz.album;

import android.widget.Toast;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;

class ThanksToastListener implements OnEventListener {
    final AlbumSheet owner;

    ThanksToastListener(AlbumSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(int eventId, Object eventInfo) {
        // Both registrations are removed first, so whichever event arrives, a later 1000 or 2000
        // no longer reaches this listener.
        ListenerRegistry.getInstance().removeListener(this, 1000);
        ListenerRegistry.getInstance().removeListener(this, 2000);

        if (eventId == 1000) {
            ListenerRegistry.getInstance().removeListener(this, 1000);
            Toast.makeText(owner.context, "Merci !", Toast.LENGTH_SHORT).show();
            owner.subscribe();
        }
    }
}
