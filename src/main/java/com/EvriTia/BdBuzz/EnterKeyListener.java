package com.EvriTia.BdBuzz;

import android.view.KeyEvent;
import android.view.View;

/** The listener that is bound to infos when the user wants to send a register request */
class EnterKeyListener implements View.OnKeyListener {
	EnterKeyListener(Infos infos) {
		owner=infos;
	}

	final Infos owner;

	/**
	 * Only the key-down of Enter sends the request, so the matching key-up does not send it again.
	 * Returning true consumes the event.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter" button
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			// Perform register action on key press
			owner.onClick(owner.registerSendButton);
			return true;
		}
		return false;
	}
}
