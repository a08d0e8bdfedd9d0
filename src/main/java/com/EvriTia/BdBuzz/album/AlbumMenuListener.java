package com.EvriTia.BdBuzz.album;

/**
 * Receives the outcome of an AlbumMenu entry. The names differ from Dialog's own methods, so a
 * dialog implementing this interface must write each one out.
 */
public interface AlbumMenuListener {

    /** The menu closes without changing the album. */
    void onMenuClosed();

    /** The menu closes after an action that may have changed the stored album. */
    void onMenuCompleted();

    /** "Voir la série": leave the album for its series. */
    void onLeavePage();

    /** "Prêter l'album": the contacts are needed to pick the borrower. */
    void onHomeRequested();
}
