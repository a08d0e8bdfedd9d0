/*
 * When the answer is yes, finishes the Infos activity and then ends the whole process with
 * System.exit(0).
 */
package com.EvriTia.BdBuzz;

import app.ui.dialog.ConfirmListener;

class ExitConfirmListener implements ConfirmListener
{
	final Infos activity;

	ExitConfirmListener(Infos infos)
	{
		activity = infos;
	}

	@Override
	public void onResult(boolean result)
	{
		if (result)
		{
			activity.finish();
			System.exit(0);
		}
	}
}
