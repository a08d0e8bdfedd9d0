/*
 * Declares a single no-argument completion callback.
 */
package com.EvriTia.BdBuzz;

public interface Callback
{
	public void onComplete();
}
