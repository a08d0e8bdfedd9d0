/*
 * Receives the asynchronous Graph "me" reply, copies id, email and names into the helper's shared
 * UserProfile, logs the id and hands over to sendLoginRequest, which posts the profile to the app
 * server.
 */
package com.EvriTia.BdBuzz.auth;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

class ProfileCallback implements GraphRequest.GraphJSONObjectCallback
{
	final FacebookConnectHelper connectHelper;
	
	ProfileCallback(FacebookConnectHelper connectHelper)
	{
		this.connectHelper = connectHelper;
	}
	
	@Override
	public void onCompleted(JSONObject object, GraphResponse response)
	{
		connectHelper.profile.parseProfile(object);
		
		UserProfile userProfile = connectHelper.profile;
		
		
		MettanLogger.logError("==Facebook profile");
		MettanLogger.logInfo("===fbUserId : " + userProfile.fbId);
		
		FacebookConnectHelper.sendLoginRequest(connectHelper);
	}
}
