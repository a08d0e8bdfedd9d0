/*
 * Runs the Facebook login flow and exchanges its result for an app account. login opens the SDK
 * login; FacebookLoginCallback routes the outcome to the static onLogin methods, and a success
 * issues a Graph "me" request whose reply ProfileCallback stores in the UserProfile before calling
 * sendLoginRequest. That posts the profile and token to the fbconnect endpoint, and onResponse
 * either stores token and name in AppSettings and logs into the settings dialog, or shows the
 * server error and logs out of Facebook. The shared progressDialog and request fields link these
 * steps, and a non-null request blocks a second post.
 */
package com.EvriTia.BdBuzz.auth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.player.PageAdapter;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnectHelper implements ConnectionListener
{
	/**
	 * Set only by init; getInstance returns null until then.
	 */
	private static FacebookConnectHelper instance;
	
	private Activity activity;
	
	/**
	 * LoginManager delivers its results through this manager, which the Facebook SDK feeds from
	 * the Activity's onActivityResult.
	 */
	public CallbackManager callbackManager;
	/**
	 * Filled in stages: token on login success, id, email and names from the Graph reply, then
	 * username, server id and hash from the server reply.
	 */
	UserProfile profile;
	private HttpRequest request;
	private WaitingDialog progressDialog;
	
	public FacebookConnectHelper(Activity a)
	{
		activity = a;
		profile = new UserProfile(this, null);
		
		// == init callbacks
		callbackManager = CallbackManager.Factory.create();

		// Every login outcome reaches the static onLogin methods through FacebookLoginCallback.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));

		// watch facebook logout
		new AccessTokenWatcher(this);
	}
	
	/**
	 * Logs but does not throw when init has not run, so callers then get null.
	 */
	public static FacebookConnectHelper getInstance()
	{
		if (instance == null)
			Log.e("MT", "FacebookConnectHelper not initialized");
		
		return instance;
	}
	
	/**
	 * Keeps the token string, then asks the Graph API for email, id and names; the reply arrives
	 * asynchronously in ProfileCallback.
	 */
	static void onLoginSuccess(FacebookConnectHelper connectHelper, LoginResult result)
	{
		MettanLogger.logError("fb login success");
		connectHelper.profile.accessToken = result.getAccessToken().getToken();

		GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new ProfileCallback(connectHelper));
		Bundle parameters = new Bundle();
		parameters.putString("fields", "email,id,first_name,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * Only hides the waiting dialog, since no server request has been sent yet.
	 */
	static void onLoginCanceled(FacebookConnectHelper connectHelper)
	{
		MettanLogger.logError("fb login canceled");

		if (connectHelper.progressDialog != null)
		{
			connectHelper.progressDialog.close();
			connectHelper.progressDialog = null;
		}
	}
	
	/**
	 * Logs the stack trace and hides the waiting dialog; no message is shown to the user.
	 */
	static void onLoginError(FacebookConnectHelper connectHelper, FacebookException error)
	{
		MettanLogger.logError("fb login error");
		error.printStackTrace();
		
		if (connectHelper.progressDialog != null)
		{
			connectHelper.progressDialog.close();
			connectHelper.progressDialog = null;
		}
	}
	
	/**
	 * One server request at a time: request stays non-null until onResponse or onError clears it,
	 * and a second call only closes the dialog and logs.
	 */
	static void sendLoginRequest(FacebookConnectHelper connectHelper)
	{
		if (connectHelper.request == null)
		{
			final String url = ApiUrls.getApiUrlBySecurity("/fbconnect/request2.php", true);
			
			UserProfile profile = connectHelper.profile;
			
			// Form-encoded body; the text fields go through encodeValue, while fbid and token are
			// appended as they are.
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("fbid=");
			stringBuilder.append(profile.fbId);
			stringBuilder.append("&mail=");
			stringBuilder.append(encodeValue(profile.email));
			stringBuilder.append("&first_name=");
			stringBuilder.append(encodeValue(profile.firstName));
			stringBuilder.append("&last_name=");
			stringBuilder.append(encodeValue(profile.lastName));
			stringBuilder.append("&token=");
			stringBuilder.append(profile.accessToken);
			
			// the access token is left out of the log
			MettanLogger.logError("body : "+stringBuilder.substring(0, stringBuilder.lastIndexOf("&token=")));
			
			// The helper becomes the request's listener, with protocol 1, and the stored reference
			// marks the exchange as running.
			connectHelper.request = new HttpRequest(connectHelper, 1, url, stringBuilder.toString());
		}
		else
			connectHelper.dismissProgress("singleConnection already running");
	}
	
	/**
	 * String.valueOf turns a null field into "null" before encoding; if UTF-8 were reported
	 * unsupported, the raw text is used.
	 */
	private static String encodeValue(Object value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			return String.valueOf(value);
		}
	}
	
	/**
	 * Closes the waiting dialog if any and logs the reason; a second call only logs, since the
	 * field is nulled on the first.
	 */
	private void dismissProgress(String reason)
	{
		if (progressDialog != null)
		{
			progressDialog.close();
			progressDialog = null;
		}
		
		MettanLogger.logError("FBConnectHelper : " + reason);
	}
	
	/**
	 * Replaces any previous instance and must run before getInstance callers such as
	 * FacebookLoginClickListener.
	 */
	public static FacebookConnectHelper init(Activity a)
	{
		instance = new FacebookConnectHelper(a);
		
		return instance;
	}
	
	/**
	 * Expects JSON with a boolean "succeed", plus "username" and "ldid" when true or "error" when
	 * false; a missing key throws JSONException, which is logged and closes the dialog.
	 */
	@Override
	public void onResponse(String e, int protocol)
	{
		try
		{
			JSONObject rrs_json = new JSONObject(e);
			boolean success = rrs_json.getBoolean("succeed");
			if (success)
			{
				profile.username = rrs_json.getString("username");
				
				dismissProgress("C'est good ! username : " + profile.username);
				
				// fbId is overwritten with the server's ldid, and the hash below is built from
				// that value.
				profile.fbId = rrs_json.getString("ldid");
				// The id is wrapped in fixed prefix and suffix strings before hashing.
				profile.hashedId = PageAdapter.md5("<SALT_PREFIX>" + profile.fbId + "<SALT_SUFFIX>");
				AppSettings.fbToken  =  profile.accessToken;
				AppSettings.fbTokenExpiration  =  profile.expiresAt;
				// Display name is the first and last names joined by one space.
				AppSettings.userName  =  profile.firstName+" "+profile.lastName;
				AppSettings.saveSettings("fbConnectHelper");
				
				// The settings dialog may not exist; the login call is skipped then.
				LoginActivity settingsDialog = Main.instance.getSettingsDialog();
				if (settingsDialog != null)
					settingsDialog.login(profile.hashedId, profile.username);
			}
			else
			{
				String error = rrs_json.getString("error");
				
				dismissProgress(error);

				new ErrorDialog(activity, "Erreur", error).show();
				
				// Logging out clears the SDK token, so AccessTokenWatcher resets
				// AppSettings.fbToken to empty.
				LoginManager.getInstance().logOut();
			}			
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
			
			dismissProgress("jsonError : " + e);
		}
		
		if (progressDialog != null)
		{
			progressDialog.close();
			progressDialog = null;
			
			new ErrorDialog(activity, "Erreur réseau").show();
		}
		// Clearing request lets sendLoginRequest accept a new attempt.
		request.cancel();
		request = null;
	}
	
	/**
	 * Closes any open dialog with a network error message and clears request so another attempt
	 * can be sent.
	 */
	@Override
	public void onError(int protocol)
	{
		if (progressDialog != null)
		{
			progressDialog.close();
			progressDialog = null;
			
			new ErrorDialog(activity, "Erreur réseau").show();
		}
		request.cancel();
		request = null;
	}
	
	/**
	 * true opens the waiting dialog unless one is already up; the SDK then starts its login asking
	 * for profile and email access.
	 */
	public void login(boolean showProgressDialog)
	{
		if (showProgressDialog && progressDialog == null)
		{
			progressDialog = new WaitingDialog(activity, "Connexion à facebook...");
			progressDialog.show();
		}
		
        // Set permissions
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
	}
}
