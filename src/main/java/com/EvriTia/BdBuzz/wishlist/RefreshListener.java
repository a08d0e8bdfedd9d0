/*
 * Callbacks that receive a refresh's change count or an error step.
 */
package com.EvriTia.BdBuzz.wishlist;

public interface RefreshListener
{
	void onError(int whatStep);
	void onModified(int nb);
}
