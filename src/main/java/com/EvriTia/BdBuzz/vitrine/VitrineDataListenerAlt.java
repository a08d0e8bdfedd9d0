package com.EvriTia.BdBuzz.vitrine;

import com.EvriTia.BdBuzz.album.AlbumMenuListener;

/**
 * Behaves exactly like VitrineDataListener: only data changes trigger a redraw.
 */
class VitrineDataListenerAlt implements AlbumMenuListener {
    final VitrineAdapter vitrine;

    VitrineDataListenerAlt(VitrineAdapter vitrine) {
        this.vitrine = vitrine;
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onDataChanged() {
        this.vitrine.notifyDataSetChanged();
    }
}
