/*
 * Thread that, when run, calls HttpsRequest.disconnect on the request it was created with.
 */
package com.EvriTia.BdBuzz;

class SyncThread extends Thread 
{
	final HttpsRequest owner;

	SyncThread(HttpsRequest owner ) 
	{
		super();
		this.owner = owner;
	}

	public void run() 
	{
		HttpsRequest.disconnect(this.owner);
	}
}
