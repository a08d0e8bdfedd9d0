/*
 * Completion callback that calls LoginActivity.warnStorageModeChange for the activity it holds.
 */
package com.EvriTia.BdBuzz.auth;

import com.EvriTia.BdBuzz.Callback;

class RefreshListener implements Callback
{
	final LoginActivity player;
	
	RefreshListener(LoginActivity player)
	{
		this.player = player;
	}
	
	@Override
	public void onComplete()
	{
		LoginActivity.warnStorageModeChange(player);
	}
}
