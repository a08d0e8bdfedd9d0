/*
 * A handler that sets the database load flags by message code: -1 marks the database as not
 * loaded, and 0 tries to open it and flags loading on success.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;

class StatusHandler extends Handler
{
	StatusHandler(ReloadCallback reloadCallback)
	{

	}

	@Override
	public void handleMessage(final Message msg)
	{
		// Codes other than -1 and 0 change nothing.
		switch (msg.what)
		{
		case -1:
			AppSettings.dbLoaded = false;
			break;

		case 0:
			if (BuzzDatabase.openIzneoDatabase())
			{
				AppSettings.dbLoading = true;
			}
			AppSettings.dbLoaded = false;
			break;
		}
	}
}
