/*
 * Posts a push token to the notification subscription endpoint as an HTTP form, along with a JSON
 * description of the device and app, and adds the stored login and password when a login is set.
 * The call is queued on a new OkHttpClient, and its reply goes only to SubscriptionCallback for
 * logging.
 */
package com.EvriTia.BdBuzz.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.network.ApiUrls;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class SubscriptionRequest
{
	private static final String subscriptionUrl = ApiUrls.getApiUrlBySecurity("/notification/subscription.php", true);
	private Context context;

	public SubscriptionRequest(Context context)
	{
		this.context = context;
	}
	
	private String buildUserData()
	{
		JSONObject json = new JSONObject();
		// Width bucket from the largest matching size class: XX-large 720, X-large 600, large 480,
		// otherwise 320.
		String screenWidthDp = "320";
		if (Main.isXXLargeScreen())
			screenWidthDp = "720";
		else if (Main.isXLargeScreen())
			screenWidthDp = "600";
		else if (Main.isLargeScreen())
			screenWidthDp = "480";
		
		// Stays "-42" when the package lookup fails.
		String version = "-42";
		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// The login from getEncodedLogin is URL-encoded before it goes into the JSON; a JSON
			// or encoding error keeps the keys put so far and returns that partial object.
			json.put("u", URLEncoder.encode(AppSettings.getEncodedLogin(), "UTF-8"));
			json.put("d_man", Build.MANUFACTURER);
			json.put("d_mod", Build.MODEL);
			json.put("d_sw", screenWidthDp); // screen width
			json.put("a_v", version); // app version
			json.put("a_p", "a");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return json.toString();
	}

	public void sendToken(String token)
	{
		FormBody body;
		// An empty login sends only token and userData; otherwise username and password are added
		// too.
		boolean hasLogin = AppSettings.getEncodedLogin().length() > 0;
		// add credentials
		if (hasLogin)
		{
			body = new FormBody.Builder()
			.add("token", token)
			.add("userData", buildUserData())
			.add("username", AppSettings.getEncodedLogin())
			.add("password", AppSettings.getEncodedPassword())
			.build();
		}
		else
		{
			body = new FormBody.Builder()
			.add("token", token)
			.add("userData", buildUserData())
			.build();
		}
		
		Request request = new Request.Builder()
				.url(subscriptionUrl)
				.method("POST", body)
				.build();
		
		// enqueue runs the call on OkHttp's worker threads, so sendToken returns before any reply.
		new OkHttpClient().newCall(request)
			  .enqueue(new SubscriptionCallback(this));
	}
}
