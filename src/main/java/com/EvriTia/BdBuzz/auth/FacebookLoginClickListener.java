/*
 * Starts Facebook login with a waiting dialog on click; FacebookConnectHelper.init must have run
 * first.
 */
package com.EvriTia.BdBuzz.auth;

import android.view.View;

class FacebookLoginClickListener implements View.OnClickListener
{
	final LoginActivity player;
	
	FacebookLoginClickListener(LoginActivity player)
	{
		this.player = player;
	}
	@Override
	public void onClick(View v)
	{
		FacebookConnectHelper.getInstance().login(true);
	}
}
