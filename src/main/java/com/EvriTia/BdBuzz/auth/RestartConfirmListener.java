/*
 * Confirmation handler for the storage location switch: a yes flips AppSettings.sdStock, saves
 * settings and ends the app.
 */
package com.EvriTia.BdBuzz.auth;

import app.ui.dialog.ConfirmListener;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;

class RestartConfirmListener implements ConfirmListener
{
	final LoginActivity player;
	
	RestartConfirmListener(LoginActivity player)
	{
		this.player = player;
	}
	
	@Override
	public void onResult(boolean answer)
	{
		if (answer)
		{
			AppSettings.sdStock = !AppSettings.sdStock;
			AppSettings.saveSettings("stock modif");
			Main.instance.finish();
			// System.exit ends the whole process, not only the activity finished above; a no
			// answer changes nothing.
			System.exit(0);
		}
	}
}
