/*
 * Singleton ConnectionListener that turns server replies containing a result tag into app state.
 * Result 1 notifies the waiting ResultListeners with true and stores an encoded install id plus
 * login under the "olk" preference. Result 0 notifies them with false and clears that preference.
 * Any other result text may be shown once as a yes/no prompt. Both the response and error paths
 * first close the waiting dialog and cancel and drop the current request.
 */
package com.EvriTia.BdBuzz.auth;

import app.ui.MTensator;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.network.ApiUrls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BdMeHelper implements ConnectionListener
{
	/**
	 * Created on first getInstance call and kept for the life of the process.
	 */
	private static BdMeHelper instance;
	
	private static final String targetUrl = ApiUrls.getApiUrlBySecurity("/bdme.php", true);
	private WaitingDialog progressDialog;
	private HttpRequest request = null;
	
	/**
	 * Listeners waiting for the next outcome; the list is raw, so each entry is cast to
	 * ResultListener when notified.
	 */
	private ArrayList pendingCallbacks = new ArrayList();

	/**
	 * Calls each waiting listener in insertion order, then empties the list so a listener hears at
	 * most one result.
	 */
	private void notifyCallbacks(boolean result)
	{
		if (pendingCallbacks != null)
		{
			for (int i = 0; i < pendingCallbacks.size(); i++)
				((ResultListener) pendingCallbacks.get(i)).onResult(result);
			
			pendingCallbacks.clear();
		}
	}
	
	public static BdMeHelper getInstance()
	{
		if (instance == null)
			instance = new BdMeHelper();
		
		return instance;
	}
	
	/**
	 * True exactly when AppSettings.hasCredentials() is true.
	 */
	public boolean isLoggedIn()
	{
		if (AppSettings.hasCredentials())
			return true;
		return false;
	}
	
	public boolean isSubscribed()
	{
		if (AppSettings.hasCredentials())
			return true;
		return false;
	}

	@Override
	public void onError(int returnCode)
	{
		if (progressDialog != null)
		{
			progressDialog.close();
		}
		progressDialog = null;
		if (request != null)
		{
			request.cancel();
		}
		request = null;
		
		// Waiting listeners are discarded without an onResult call; the network error dialog
		// appears only when at least one was waiting.
		if (pendingCallbacks.size() > 0)
		{
			new ErrorDialog(Main.instance, "Erreur réseau").show();
			pendingCallbacks.clear();
		}
	}

	@Override
	public void onResponse(String str, int protocol)
	{
		if (progressDialog != null)
		{
			progressDialog.close();
		}
		progressDialog = null;
		if (request != null)
		{
			request.cancel();
		}
		request = null;
		
		// Only protocol 1 replies are parsed; replies on other protocols stop after the cleanup
		// above.
		if (protocol == 1)
		{
			// Matching is by substring, so the tag may sit anywhere in the body, and result 1 is
			// checked before result 0.
			if (str.contains("<result>1</result>"))
			{
				GregorianCalendar ggc = new GregorianCalendar();
				ggc.setTime(new Date());
				ggc.add(Calendar.HOUR, 24);
				Date ddd = ggc.getTime();
				// good to go
				long tt= ddd.getTime();
				
				notifyCallbacks(true);
				// Listeners are notified before this write; the stored value is the encoded
				// concatenation of install id and encoded login.
				Main.instance.getPrefs().edit().putString("olk", MTensator.encode(AppUtils.getInstallId(Main.instance)+AppSettings.getEncodedLogin())).commit();
			}
			else if (str.contains("<result>0</result>"))
			{
				GregorianCalendar ggc = new GregorianCalendar();
				ggc.setTime(new Date());
				ggc.add(Calendar.MINUTE, 15);
				
				notifyCallbacks(false);
				// Writing null clears the key, so the prompt branch below stays off until a result
				// 1 stores a value again.
				Main.instance.getPrefs().edit().putString("olk", null).commit();
			}
			else if (str.contains("<result>") && str.contains("</result>"))
			{
				String storedFbOlk = Main.instance.getPrefs().getString("olk", null);
				// The prompt needs a stored value other than the "-42" marker; storing the marker
				// afterwards limits it to one showing until a result 1 writes again.
				if (storedFbOlk != null && storedFbOlk.compareTo("-42") != 0)
				{
					// show the server's message as a prompt
					int idx1 = str.indexOf("<result>")+8;
					int idx2 = str.indexOf("</result>");
					// Requires a non-empty message between the tags.
					if (idx1 < idx2 && idx1 > 0 && idx2 < str.length())
					{
						final String title = "bdMe+";
						String reason = str.substring(idx1, idx2);
						final String yes = "Oui";
						final String no = "Non";
						new ErrorDialog(Main.instance, title, reason, yes, no, new ConnectPromptListener(this)).show();
						
						Main.instance.getPrefs().edit().putString("olk", "-42").commit();
					}
				}
			}
			else
				MettanLogger.logErrorWithTag("MTD","unknown ret : "+str);
		}
	}
}
