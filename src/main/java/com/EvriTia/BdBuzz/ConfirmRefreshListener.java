/*
 * When the confirm dialog answers yes, clears the shared AlbumDownloadManager instance; a no
 * answer does nothing.
 */
package com.EvriTia.BdBuzz;

import app.data.album.download.AlbumDownloadManager;
import app.ui.dialog.ConfirmListener;

class ConfirmRefreshListener implements ConfirmListener
{
	final CacheSettingsDialog owner;

	ConfirmRefreshListener(CacheSettingsDialog cacheSettingsDialog)
	{
		owner = cacheSettingsDialog;
	}

	@Override
	public void onResult(boolean result)
	{
		if (result)
		{
			AlbumDownloadManager.getInstance().clear();
		}
	}
}
