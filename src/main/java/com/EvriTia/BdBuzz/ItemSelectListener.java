/*
 * Callback receiving the text of the option chosen in AlbumMenuDialog.
 */
package com.EvriTia.BdBuzz;

public abstract interface ItemSelectListener {
	public abstract void onItemSelected(String itemSelected);
}
