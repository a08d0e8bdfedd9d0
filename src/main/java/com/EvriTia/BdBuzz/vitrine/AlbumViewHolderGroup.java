/*
 * Bundles three album row holders, one each for papier, numerique and both, with their owning
 * adapter.
 */
package com.EvriTia.BdBuzz.vitrine;

public class AlbumViewHolderGroup {
    public AlbumViewHolder papierHolder;
    public AlbumViewHolder numeriqueHolder;
    public AlbumViewHolder bothHolder;
    final VitrineAdapter adapter;

    public AlbumViewHolderGroup(VitrineAdapter adapter) {
        this.adapter = adapter;
    }
}
