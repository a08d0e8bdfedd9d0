/*
 * Forwards each outcome of the Facebook SDK login to the matching static handler on
 * FacebookConnectHelper, passing the helper it was built with; success continues to the Graph
 * profile request, while cancel and error close the waiting dialog.
 */
package com.EvriTia.BdBuzz.auth;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FacebookLoginCallback implements FacebookCallback<LoginResult>
{
	final FacebookConnectHelper connectHelper;
	
	FacebookLoginCallback(FacebookConnectHelper connectHelper)
	{
		this.connectHelper = connectHelper;
	}
	
	@Override
	public void onCancel()
	{
		FacebookConnectHelper.onLoginCanceled(connectHelper);
	}

	@Override
	public void onError(FacebookException error)
	{
		FacebookConnectHelper.onLoginError(connectHelper, error);
	}

	@Override
	public void onSuccess(LoginResult result)
	{
		FacebookConnectHelper.onLoginSuccess(connectHelper, result);
	}
}
