/*
 * Callbacks reporting a changed count and a status text message.
 */
package com.EvriTia.BdBuzz;

public interface StatusListener {

    public void onCountChanged(int count);

    public void onStatusMessage(String message);

}
