/*
 * Completion listener for the Firebase instance id task: on success it sends the token to the
 * server and saves it with a sent flag in preferences; any failure sets the flag to false.
 */
package com.EvriTia.BdBuzz.push;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

class TokenCallback implements OnCompleteListener
{
	final RegistrationIntentService service;
	final SharedPreferences preferences;
	
	TokenCallback(RegistrationIntentService s, SharedPreferences p)
	{
		service = s;
		preferences = p;
	}
	
	@Override
	public void onComplete(Task task)
	{
		try
		{
			if (!task.isSuccessful())
			{
				Exception task_ex = task.getException();
				Log.w("RegIntentService", "getInstanceId failed", task_ex);
				// Throwing routes the failure into the catch below, which records the flag as
				// false.
				throw new Exception("task failed");
			}
			
			// The cast is needed because the listener is declared with a raw Task type.
			String token = ((InstanceIdResult) task.getResult()).getToken();

			// The token is logged, then posted, then saved with the flag; the flag records only
			// that sendToken was called, since the post completes asynchronously.
			Log.i("RegIntentService", "GCM Registration Token: " + token);
			
			// send token to the server to register
			RegistrationIntentService.sendTokenToServer(service, token);
			
			// Save the token locally.
			preferences.edit().putString("GCM_TOKEN", token).apply();
			
			// Store whether the generated token has been sent to the server.
			preferences.edit().putBoolean("MTPUSH_sentTokenToServer", true).apply();

		}
		catch (Exception e)
		{
			Log.d("RegIntentService", "Failed to complete token refresh", e);
			// Also reached when sending or saving throws after the task succeeded.
			preferences.edit().putBoolean("MTPUSH_sentTokenToServer", false).apply();
		}
	}
}
