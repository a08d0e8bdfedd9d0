/*
 * Mutable holder for one user's Facebook and server login data, filled field by field by
 * FacebookConnectHelper and ProfileCallback.
 */
package com.EvriTia.BdBuzz.auth;

import org.json.JSONException;
import org.json.JSONObject;

class UserProfile
{
	public String fbId;	
	public String email;
	public String lastName;
	public String firstName;
	public String username;
	public String accessToken;
	public long expiresAt;
	public String hashedId;
	
	UserProfile(FacebookConnectHelper connectHelper, FacebookLoginCallback callback)
	{
		
	}
	
	/**
	 * A missing or non-string key logs a stack trace and yields an empty string, so parsed fields
	 * are not null.
	 */
	private String getStringOrEmpty(JSONObject profileJSON, String name)
	{
		String ret = "";
		try
		{
			ret = profileJSON.getString(name);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reads only id, email and both names; username, token, hash and expiry are set elsewhere.
	 */
	public void parseProfile(JSONObject profileJSON)
	{
		fbId = getStringOrEmpty(profileJSON, "id");
		email = getStringOrEmpty(profileJSON, "email");
		firstName = getStringOrEmpty(profileJSON, "first_name");
		lastName = getStringOrEmpty(profileJSON, "last_name");
	}
}
