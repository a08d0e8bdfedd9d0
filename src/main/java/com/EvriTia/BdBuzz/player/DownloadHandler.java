/*
 * Handles ImageDownloadTask messages on the thread that created it. Message 1 carries a progress
 * percentage for the store view. Message -1 aborts the task and shows an error. Message 2 writes
 * the album description files, then aborts the finished task. Other codes are ignored.
 */
package com.EvriTia.BdBuzz.player;

import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.IntValueMatcher;

import java.io.File;
import java.util.ArrayList;

class DownloadHandler extends Handler
{
	final BookDownloader owner;
	final ArrayList urls;
	final File targetDir;

	DownloadHandler(BookDownloader owner, ArrayList urls, File targetDirectory) 
	{
		this.owner = owner;
		this.urls = urls;
		this.targetDir = targetDirectory;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1 :
		{
			IntValueMatcher val = (IntValueMatcher)msg.obj;
			if(val!=null)
			{
				owner.bookStore.setPreviewProgress(val.getValue());
			}
			break;
		}
		case -1 :
		{
			owner.downloadTask.abort();
			owner.bookStore.showErrorDialog("Erreur lors du téléchargement");
			break;
		}
		case 2 : 
		{
			BookDownloader.writeBookFiles(owner, urls, targetDir);
			owner.downloadTask.abort();
			break;
		}
		default : break;
		} 
	}
};
