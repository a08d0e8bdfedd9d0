/*
 * Only menu completion has an effect: it calls notifyDataSetChanged on the adapter so the list
 * binds its rows again. The other three events do nothing.
 */
package com.EvriTia.BdBuzz.vitrine;

import com.EvriTia.BdBuzz.album.AlbumMenuListener;

class VitrineDataListenerAlt implements AlbumMenuListener {
    final VitrineAdapter vitrine;

    VitrineDataListenerAlt(VitrineAdapter vitrine) {
        this.vitrine = vitrine;
    }

    @Override
    public void onMenuClosed() {
    }

    @Override
    public void onLeavePage() {
    }

    @Override
    public void onHomeRequested() {
    }

    @Override
    public void onMenuCompleted() {
        this.vitrine.notifyDataSetChanged();
    }
}
