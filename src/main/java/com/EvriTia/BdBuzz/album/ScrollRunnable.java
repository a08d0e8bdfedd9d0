/*
 * Scrolls the owner sheet's scroll view vertically to the stored offset, with x kept at 0, when
 * run.
 */
package com.EvriTia.BdBuzz.album;

class ScrollRunnable implements Runnable {
    final AlbumSheet owner;
    final int offset;

    ScrollRunnable(AlbumSheet owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public void run() {
        owner.scrollView.scrollTo(0, offset);
    }
}
