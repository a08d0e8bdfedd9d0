/*
 * On a confirmed result, finishes the Main activity and then ends the whole process; a refusal
 * does nothing.
 */
package com.EvriTia.BdBuzz;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

class ExitListener implements ConfirmCallback {
	final Main mainActivity;

	ExitListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onResult(boolean result) {
		if (result) {
			mainActivity.finish();
			System.exit(0);
		}
	}
}
