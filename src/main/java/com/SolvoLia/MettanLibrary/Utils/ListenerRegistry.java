/*
 * A process-wide registry that maps int event ids to lists of OnEventListener objects and calls
 * them in the order they were added when an event is raised.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.util.SparseArray;

import java.util.ArrayList;

public class ListenerRegistry 
{
	private ListenerRegistry()
	{
		listeners = new SparseArray();
	}
	
	/**
	 * Created lazily on the first call; later calls return the same instance.
	 */
	public static ListenerRegistry getInstance()
	{
		if (instance == null)
			instance = new ListenerRegistry();
		
		return instance;
	}
	
	public void addListener(OnEventListener listener, int eventId)
	{
		ArrayList eventListeners = (ArrayList) listeners.get(eventId);
		// A listener already registered for this id is not added twice, but one listener may be
		// registered under several ids.
		if (eventListeners != null && !eventListeners.contains(listener))
			eventListeners.add(listener);
		else if (eventListeners == null)
		{
			eventListeners = new ArrayList();
			eventListeners.add(listener);
			listeners.put(eventId, eventListeners);
		}
	}
	
	public void removeListener(OnEventListener listener, int eventId)
	{
		ArrayList eventListeners = (ArrayList) listeners.get(eventId);
		if (eventListeners != null)
			eventListeners.remove(listener);
	}
	
	public int notify(int eventId)
	{
		return notifyWith(eventId, null);
	}
	
	public int notifyWith(int eventId, Object param)
	{
		ArrayList eventListeners = (ArrayList) listeners.get(eventId);
		int i = 0;
		if (eventListeners != null)
			for (i = 0; i < eventListeners.size(); ++i)
			{
				((OnEventListener)eventListeners.get(i)).onEvent(eventId, param);
			}
		
		// After the loop i equals the list size, so the result is the number of listeners called:
		// three registered gives 3, an unknown id gives 0.
		return i;
	}
	
	private SparseArray listeners;
	private static ListenerRegistry instance;
}
