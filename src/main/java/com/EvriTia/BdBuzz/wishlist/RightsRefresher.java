/*
 * Starts a rights refresh and passes its result on to listeners. requestRefresh builds the local
 * map and starts a RightsRefreshTask unless one is already running. The task posts back through
 * handler, whose dispatchModified or dispatchError aborts the task, clears the refreshing flag so
 * a new request can start, and calls each listener in list order.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.content.Context;
import android.database.Cursor;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Main;

import java.util.ArrayList;
import java.util.HashMap;

public class RightsRefresher
{
	Context context;
	
	private RightsRefreshTask task;
	private static RightsRefresher instance;
	
	private ArrayList listeners = new ArrayList();
	
	private boolean refreshing = false;
	
	/**
	 * Created in the constructor, so messages are handled on the thread that built the refresher.
	 */
	RefreshHandler handler;
	
	static void dispatchModified(RightsRefresher owner, int nbChanges)
	{
		if(owner.task != null)
		{
			owner.task.abort();
			owner.task = null;
			owner.refreshing = false;
		}
		
		MettanLogger.logError("NumericRightRefresh : dispatch notification to delegates (" + nbChanges + " modifications)");
		
		for(int i=0; i< owner.listeners.size(); i++)
		{
			((RefreshListener)owner.listeners.get(i)).onModified(nbChanges);
		}
	}
	
	static void dispatchError(RightsRefresher owner)
	{
		if(owner.task != null)
		{
			owner.task.abort();
			owner.task = null;
			owner.refreshing = false;
		}
		
		MettanLogger.logError("NumericRightRefresh : dispatch ERROR notification to delegates");
		
		// The step passed to onError is always 0.
		for(int i=0; i< owner.listeners.size(); i++)
		{
			((RefreshListener)owner.listeners.get(i)).onError(0);
		}
	}
	
	public static RightsRefresher getInstance()
	{
		if(instance == null)
			instance = new RightsRefresher();
		return instance;
	}
	
	public RightsRefresher()
	{
		super();
		
		this.handler = new RefreshHandler(this);
		this.context = Main.instance;
	}

	public void requestRefresh()
	{
		MettanLogger.logErrorWithTag("vitrineD", "refresh requested");
		
    		// Calls made while a refresh runs are ignored; only the dispatch methods clear
    		// refreshing.
    		if(this.refreshing == false)
    		{
        		this.refreshing = true;

        		// Only albums of the two digital types are compared with the server, and rows with
        		// a null idAlbum or id are left out of the map.
        		Cursor c = BuzzDatabase.getDatabase().rawQuery("SELECT idAlbum, id FROM Album WHERE type='bdbuzz' OR type='izneobybdBuzz'", null);
        		
        		HashMap local = new HashMap();
        		
        		if((c != null) && (c.moveToFirst()))
        		{
        			do
        			{
        				String idAlbum = c.getString(0);
        				String id = c.getString(1);
        				
        				if((idAlbum != null) && (id != null))
        					local.put(idAlbum, id);
        			}while(c.moveToNext());
        		}
        				
        		c.close();
        		
        		this.task = new RightsRefreshTask(this, local);
        		
        		this.task.showAndStart();
    		}
	}
}
