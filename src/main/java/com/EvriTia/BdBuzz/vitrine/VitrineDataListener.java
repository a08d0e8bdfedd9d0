/*
 * Redraws the adapter's list once the album menu completes, through notifyDataSetChanged. Closing
 * the menu, leaving the page and going home are ignored.
 */
package com.EvriTia.BdBuzz.vitrine;

import com.EvriTia.BdBuzz.album.AlbumMenuListener;

class VitrineDataListener implements AlbumMenuListener {
    final VitrineAdapter vitrine;

    VitrineDataListener(VitrineAdapter vitrine) {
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
