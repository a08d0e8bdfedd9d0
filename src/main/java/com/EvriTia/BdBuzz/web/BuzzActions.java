/*
 * Declares the navigation and album-page operations that the web handlers call through their
 * owner, such as opening an album, refreshing or reading the current page.
 */
package com.EvriTia.BdBuzz.web;

import com.EvriTia.BdBuzz.album.AlbumSheet;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.Serie;

public interface BuzzActions {

	void showError(String err);

	void dismiss();

	void refresh();

	void addToCart(Album album);

	AlbumSheet getCurrentPage();

	AlbumSheet openAlbum(Album album, String string);

	AlbumSheet openAlbumWithDetails(Album album, String string, Serie serie);

}
