/*
 * Single-method callback that BdMeHelper notifies with a true or false outcome.
 */
package com.EvriTia.BdBuzz.auth;

public interface ResultListener
{
	public void onResult(boolean result);
}
