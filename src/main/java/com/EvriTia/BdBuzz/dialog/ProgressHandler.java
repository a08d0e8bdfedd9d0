/*
 * Updates a DownloadDialog's progress bar and ends the download from messages sent to this
 * handler. message.what picks the event: 1 advances the bar by step, 2 finishes, 3 reports an
 * error with optional text in obj, and 4 reports an unavailable SD card. Every event other than 1
 * calls cancelDownload and leaves AppSettings.currentDownloadKey cleared if it named this
 * handler's url.
 */
package com.EvriTia.BdBuzz.dialog;

import android.os.Handler;
import android.os.Message;

import com.EvriTia.BdBuzz.AppSettings;

import app.ui.dialog.ErrorDialog;

class ProgressHandler extends Handler
{
	/**
	 * progress grows by step on each code 1 message; with step 1, ten messages set the bar to 10.
	 */
	public int step = 1;
	public int progress = 0;

	private String key;

	final DownloadDialog dialog;

	/**
	 * With type 1, a finish message must carry an Integer in obj. Other types pass key and type
	 * straight to finishDownload.
	 */
	private int type;

	public ProgressHandler(DownloadDialog dialog, String url, int type)
	{
		super();
		this.dialog = dialog;
		this.type = type;
		this.key = url;
	}

	@Override
	public void handleMessage(Message message)
	{
		int msgCode = message.what;

		switch(msgCode)
		{
			case 3: // Erreur
				dialog.progressBar.setProgress(0);
				dialog.progressBar.setSecondaryProgress(0);

				// currentDownloadKey is cleared only when it equals this handler's url, so entries for
				// other downloads stay.
				String currentKey =  AppSettings.currentDownloadKey;
				if(currentKey != null && currentKey.equals(key))
					AppSettings.currentDownloadKey = null;

				String msg = (String)message.obj;
				// A null obj becomes an empty string, so the dialog still gets a text.
				if(msg == null)
					msg = "";

				ErrorDialog ed = new ErrorDialog(dialog.context, msg, "Veuillez reesayer");
				ed.setTitle("Erreur");
				ed.show();
				dialog.cancelDownload();
				break;

			case 1: // Progression
				progress += step;

				dialog.progressBar.setProgress(progress);
				break;

			case 2: // Fin
				dialog.progressBar.setProgress(0);
				dialog.progressBar.setSecondaryProgress(0);

				// finishDownload runs only when currentDownloadKey equals key. Otherwise the download is
				// just cancelled.
				currentKey =  AppSettings.currentDownloadKey;
				if(currentKey != null && currentKey.equals(key))
				{
					AppSettings.currentDownloadKey =  null;
					// cancelDownload runs before finishDownload.
					dialog.cancelDownload();
					if(type == 1)
					{
						// Unboxed from obj. Code 2 maps to finishDownload type 3 and any other
						// code maps to type 1, both with the key "EX".
						int errorCodeOrigin = (Integer)message.obj;

						if(errorCodeOrigin == 2)
						{
							DownloadDialog.finishDownload(dialog, "EX", 3);
						}
						else
						{
							DownloadDialog.finishDownload(dialog, "EX", 1);
						}
					}
					else
					{
						DownloadDialog.finishDownload(dialog, key, type);
					}
				}
				else
				{
					dialog.cancelDownload();
				}
				break;
			case 4: // Erreur sd non disponible
				currentKey =  AppSettings.currentDownloadKey;
				if(currentKey != null && currentKey.equals(key))
					AppSettings.currentDownloadKey = null;
				ed = new ErrorDialog(dialog.context, "Vous avez choisi le mode de stockage carte SD mais celle-ci n'est pas disponible", "V\u00e9rifiez que votre appareil n'est pas connect\u00e9 \u00e0 un ordinateur en mode lecture de disque / stockage de masse");
				ed.setTitle("Erreur :");
				ed.show();
				dialog.cancelDownload();
		}
	}
}
