/*
 * Background service that asks Firebase for the instance id token; TokenCallback receives it,
 * posts it through SubscriptionRequest and records in the default preferences whether sending was
 * started.
 */
package com.EvriTia.BdBuzz.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService
{
	public RegistrationIntentService()
	{
		super("RegIntentService");
	}

	static void sendTokenToServer(RegistrationIntentService service, String token)
	{
		new SubscriptionRequest(service).sendToken(token);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The call returns at once; the result reaches TokenCallback later, possibly after
		// onHandleIntent has returned.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenCallback(this, sharedPreferences));
	}
}
