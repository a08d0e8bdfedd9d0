package com.EvriTia.BdBuzz;

import java.io.File;

import app.ui.dialog.ConfirmListener;

// Once the user confirmed, the chosen file is imported
class DeleteFileCallback implements ConfirmListener
{
	final FileBrowserDialog host;
	final File file;

	DeleteFileCallback(FileBrowserDialog fileBrowser, File f)
	{
		this.host = fileBrowser;
		this.file = f;
	}

	@Override
	public void onResult(boolean confirmed)
	{
		if (confirmed)
		{
			host.importDatabase(file);
		}
	}
}
