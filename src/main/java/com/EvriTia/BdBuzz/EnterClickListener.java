/*
 * Turns an Enter key-down on the attached view into a tap on the Infos connect send button; other
 * keys and the Enter key-up pass through unconsumed.
 */
package com.EvriTia.BdBuzz;

import android.view.KeyEvent;
import android.view.View;

class EnterClickListener implements View.OnKeyListener
{
	final Infos fatherObject;
	EnterClickListener(Infos fatherObject)
	{
		this.fatherObject = fatherObject;
	}
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if((event.getAction() == KeyEvent.ACTION_DOWN ) && (keyCode == KeyEvent.KEYCODE_ENTER )) 
		{
			fatherObject.onClick(fatherObject.connectSendButton);
			return true;
		}
		return false;
	}
}
