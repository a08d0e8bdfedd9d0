/*
 * A handler that, on any message, shows an error dialog in the file browser's context saying the
 * app must restart; its callback then exits the process.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;

import app.ui.dialog.ErrorDialog;

class RestartPromptHandler extends Handler
{
	final FileBrowserDialog host;

	RestartPromptHandler(FileBrowserDialog fileBrowser)
	{
		host = fileBrowser;
	}

	@Override
	public void handleMessage(final Message msg)
	{
		new ErrorDialog(host.context,"L'application doit redemarer pour prendre en compte les modification", "",new ExitCallback(this),true).show();
	}
}
