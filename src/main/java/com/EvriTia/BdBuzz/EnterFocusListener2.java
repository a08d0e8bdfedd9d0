/*
 * On an Enter key-down, moves focus to the Infos register mail field and consumes the event; other
 * keys and the Enter key-up are left to the view.
 */
package com.EvriTia.BdBuzz;

import android.view.KeyEvent;
import android.view.View;

class EnterFocusListener2 implements View.OnKeyListener
{
	final Infos fatherObject;
	EnterFocusListener2(Infos fatherObject)
	{
		this.fatherObject = fatherObject;
	}
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if((event.getAction() == KeyEvent.ACTION_DOWN ) && (keyCode == KeyEvent.KEYCODE_ENTER )) 
		{
			fatherObject.registerMailField.requestFocus();
			return true;
		}
		return false;
	}
}
