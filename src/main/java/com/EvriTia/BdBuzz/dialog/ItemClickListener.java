/*
 * Cancels the download of its DownloadDialog when the view it listens to is clicked.
 */
package com.EvriTia.BdBuzz.dialog;

import android.view.View;

class ItemClickListener implements View.OnClickListener
{
	final DownloadDialog dialog;

	ItemClickListener(DownloadDialog p1)
	{
		this.dialog = p1;
	}

	public void onClick(View p1)
	{
		dialog.cancelDownload();
	}
}
