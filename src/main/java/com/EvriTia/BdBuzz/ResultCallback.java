/*
 * Declares two callbacks: onResult receiving a string, and onDismiss.
 */
package com.EvriTia.BdBuzz;

public interface ResultCallback {

	void onResult(String result);

	void onDismiss();

}
