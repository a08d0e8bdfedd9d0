/*
 * Closes its AboParamDialog through closeDialog when the view it listens to is clicked.
 */
package com.EvriTia.BdBuzz.dialog;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final AboParamDialog dialog;

	BackClickListener(AboParamDialog p1)
	{
		this.dialog = p1;
	}

	public void onClick(View p1)
	{
		dialog.closeDialog();
	}
}
