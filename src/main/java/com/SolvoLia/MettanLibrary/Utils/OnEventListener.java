/*
 * Callback that ListenerRegistry calls with an event id and an optional data object.
 */
package com.SolvoLia.MettanLibrary.Utils;

public interface OnEventListener 
{
	public void onEvent(int eventId, Object data);
}
