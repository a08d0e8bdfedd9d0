/*
 * Moves focus to the registration password-confirm field of Infos when Enter is pressed and
 * consumes that key-down. Enter's key-up and every other key return false, so default handling
 * goes on.
 */
package com.EvriTia.BdBuzz;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyFocusListener implements View.OnKeyListener {
	
	final Infos infos;
	
	EnterKeyFocusListener(Infos infos) {
		this.infos = infos;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
	           switch(keyCode){
	               case KeyEvent.KEYCODE_ENTER:
	                   this.infos.registerPasswordConfirmField.requestFocus(); 
	               return true;
	        }
	    }
	    return false;
	}

}
