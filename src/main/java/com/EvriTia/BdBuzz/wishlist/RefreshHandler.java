/*
 * Relays results the refresh task posts: what 1 calls dispatchModified with the Integer count, or
 * 0 when it is absent, and what -1 calls dispatchError. Other codes are ignored.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class RefreshHandler extends Handler
{
	/**
	 * Held weakly so a pending message does not keep the refresher alive; once it is collected,
	 * messages are dropped.
	 */
	private final WeakReference ownerRef;
	
	public RefreshHandler(RightsRefresher owner)
	{
		this.ownerRef = new WeakReference(owner);
	}
	
	@Override
	public void handleMessage(Message message)
	{
		if (message.what == 1)
		{
			RightsRefresher owner = (RightsRefresher) this.ownerRef.get();
			if (owner != null)
			{
				int nb = 0;
				
				if (message.obj != null)
					nb = ((Integer)message.obj).intValue();
				
				RightsRefresher.dispatchModified(owner, nb);
			}
		}
		else if (message.what == -1)
		{
			RightsRefresher owner = (RightsRefresher) this.ownerRef.get();
			if (owner != null)
			{
				RightsRefresher.dispatchError(owner);
			}
		}
	}
}
