package com.EvriTia.BdBuzz;

import app.ui.dialog.ConfirmListener;

// Once the prompt is confirmed, the main screen shows its settings
final class ReloadCallback implements ConfirmListener{
	@Override
	public void onResult(boolean confirmed){
		if(confirmed){
			Main.instance.showSettings();
		}
	}
}
