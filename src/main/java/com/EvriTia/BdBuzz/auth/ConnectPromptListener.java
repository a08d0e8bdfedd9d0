/*
 * Callback for BdMeHelper's yes/no server-message prompt; it holds the helper but takes no action
 * on the answer.
 */
package com.EvriTia.BdBuzz.auth;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

class ConnectPromptListener implements ConfirmCallback
{
	final BdMeHelper helper;
	
	ConnectPromptListener(BdMeHelper bdMeHelper)
	{
		helper = bdMeHelper;
	}
	
	@Override
	public void onResult(boolean answer)
	{
		// the answer needs no further handling
	}
}
