/*
 * A confirm listener that ends the process on either answer, confirmed or not.
 */
package com.EvriTia.BdBuzz;

import app.ui.dialog.ConfirmListener;

class ExitCallback implements ConfirmListener {
	ExitCallback(RestartPromptHandler restartPromptHandler)
	{

	}
	
	@Override
	public void onResult(boolean confirmed) {
		System.exit(0);
	}
}
