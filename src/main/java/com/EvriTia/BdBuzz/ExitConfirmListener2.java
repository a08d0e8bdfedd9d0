/*
 * On a positive answer, finishes the Collection activity and then ends the whole process; a
 * negative answer does nothing.
 */
package com.EvriTia.BdBuzz;

import app.ui.dialog.ConfirmListener;

class ExitConfirmListener2 implements ConfirmListener
{
	final Collection fatherObject;
	ExitConfirmListener2(Collection fatherObject)
	{
		this.fatherObject = fatherObject;
	}
	public void onResult(boolean result)
	{
		if (result)
		{
			fatherObject.finish();
			System.exit(0);
		}
	}
}
