/*
 * Receives the ready signal that JSInterface.buzzReady forwards from page JavaScript.
 */
package com.EvriTia.BdBuzz.web;

public interface ReadyListener {

	public void onReady();

}
