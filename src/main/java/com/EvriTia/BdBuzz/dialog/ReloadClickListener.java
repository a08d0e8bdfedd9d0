/*
 * Asks its AboParamDialog to load the subscription state again; nothing happens while a request is
 * pending.
 */
package com.EvriTia.BdBuzz.dialog;

import android.view.View;

class ReloadClickListener implements View.OnClickListener
{
	final AboParamDialog dialog;

	ReloadClickListener(AboParamDialog p1)
	{
		this.dialog = p1;
	}

	public void onClick(View p1)
	{
		dialog.loadAboState();
	}
}
