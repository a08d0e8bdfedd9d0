/*
 * On an Enter key-down, moves focus to the Infos connect password field and consumes the event;
 * other keys and the Enter key-up are left to the view.
 */
package com.EvriTia.BdBuzz;

import android.view.KeyEvent;
import android.view.View;

class EnterFocusListener implements View.OnKeyListener
{
	final Infos fatherObject;
	EnterFocusListener(Infos fatherObject)
	{
		this.fatherObject = fatherObject;
	}
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if((event.getAction() == KeyEvent.ACTION_DOWN ) && (keyCode == KeyEvent.KEYCODE_ENTER )) 
		{
			fatherObject.connectPasswordField.requestFocus();
			return true;
		}
		return false;
	}
}
