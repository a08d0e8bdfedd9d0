package com.EvriTia.BdBuzz.vitrine;

import com.EvriTia.BdBuzz.album.AlbumMenuListener;

/**
 * Only data changes redraw the list; load start, finish and failure are ignored.
 */
class VitrineDataListener implements AlbumMenuListener {
    final VitrineAdapter vitrine;

    VitrineDataListener(VitrineAdapter vitrine) {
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
