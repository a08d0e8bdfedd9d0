/*
 * Mirrors the Facebook SDK's current access token into the shared AppSettings.fbToken field each
 * time the tracker reports a change.
 */
package com.EvriTia.BdBuzz.auth;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

import com.EvriTia.BdBuzz.AppSettings;

class AccessTokenWatcher extends AccessTokenTracker
{
	AccessTokenWatcher(FacebookConnectHelper connectHelper)
	{
		
	}
	
	@Override
	protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
	{
		if (currentAccessToken != null)
		{				
			AppSettings.fbToken = currentAccessToken.getToken();
		}
		else
		{
			// A null current token, as after a Facebook logout, stores an empty string rather than
			// null.
			AppSettings.fbToken = "";
		}
	}
}
