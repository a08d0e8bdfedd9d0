package com.EvriTia.BdBuzz.album;

/**
 * One entry of the AlbumMenu: the text of its button and the id that onClick switches on.
 */
class MenuItem2 {
    final AlbumMenu owner;
    final String label;
    final int id;

    MenuItem2(AlbumMenu owner, String label, int id) {
        this.owner = owner;
        this.label = label;
        this.id = id;
    }
}
