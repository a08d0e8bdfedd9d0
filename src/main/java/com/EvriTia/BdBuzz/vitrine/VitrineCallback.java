/*
 * Lets a caller receive a chosen Serie through onSelect and supply a text label.
 */
package com.EvriTia.BdBuzz.vitrine;

import com.EvriTia.BdBuzz.model.Serie;

public interface VitrineCallback {

	public void onSelect(Serie s);
	
	public String getLabel();
}
