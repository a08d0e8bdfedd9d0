/*
 * Turns a list of page image URLs into a local album directory. startDownload empties or creates
 * the target directory, then starts an ImageDownloadTask that saves each URL as <index>.jpg and
 * reports to a DownloadHandler. When every page is saved, the handler calls writeBookFiles.
 * writeBookFiles writes the encrypted descripteur.xml and conteneur.xml that describe those pages,
 * takes progress to 100 and asks the store view to reload. cancelDownload and the handler both
 * stop the download held in downloadTask.
 */
package com.EvriTia.BdBuzz.player;

import android.content.Context;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.album.AlbumOverviewView;

import app.archive.AnimationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BookDownloader 
{
	AlbumOverviewView bookStore;

	LoadingThread downloadTask;

	public BookDownloader(Context context, AlbumOverviewView bookStore) 
	{
		this.bookStore = bookStore;
	}


	/**
	 * Each write that fails shows an error on bookStore and returns, skipping later progress and
	 * the reload; a failed descriptor therefore also means no conteneur.xml.
	 */
	static void writeBookFiles(BookDownloader owner, ArrayList urls, File targetDirectory)
	{
		StringBuilder descriptor = new StringBuilder();
		descriptor.append("<descripteur>");
		descriptor.append("<title>bdBuzz</title>");
		descriptor.append("<author></author>");
		descriptor.append("<serie></serie>");
		descriptor.append("<albumNumber></albumNumber>");
		descriptor.append("<versionFormat>bdBuzz 2.0</versionFormat>");
		// pageNumber is the URL count: three URLs give 3, and the conteneur entries below name
		// 0.jpg to 2.jpg, the files ImageDownloadTask wrote.
		descriptor.append("<pageNumber>").append(urls.size()).append("</pageNumber>");
		descriptor.append("<lectureInverse>0</lectureInverse>");
		descriptor.append("<playTypeAvailable>0</playTypeAvailable>");
		descriptor.append("<encryption>0</encryption>");
		descriptor.append("</descripteur>");

		byte[] descriptorFile = null;

		FileOutputStream output = null;
		try
		{
			output = new FileOutputStream(new File(targetDirectory, "descripteur.xml"));
			descriptorFile = AnimationUtils.encryptString(
            PageAdapter.ALBUM_KEY, descriptor.toString());
            output.write(descriptorFile);
            output.close();
		} catch(Exception e)
		{
			e.printStackTrace();
			AppUtils.closeQuietly(output);
			owner.bookStore.showErrorDialog("Erreur 0x02");
			return;
		}

		// Download progress stays below 95, so 97 and 100 mark the two description files.
		owner.bookStore.setPreviewProgress(97);

		StringBuilder conteneur = new StringBuilder("<conteneur>");
		for(int i=0;i<urls.size();i++)
		{
			conteneur.append("<page><name>")
			.append(i)
			.append(".jpg")
			.append("</name><position>")
			.append(i)
			.append("</position><structure>0</structure></page>");
		}
		conteneur.append("</conteneur>");
        
        try
		{
			output = new FileOutputStream(new File(targetDirectory, "conteneur.xml"));
			byte[] conteneurFile = AnimationUtils.encryptString(
            PageAdapter.ALBUM_KEY, conteneur.toString());
			output.write(conteneurFile);
			output.close();
		} catch(Exception e)
		{
			e.printStackTrace();
			AppUtils.closeQuietly(output);
			owner.bookStore.showErrorDialog("Erreur 0x03");
			return;
		}

		owner.bookStore.setPreviewProgress(100);
		owner.bookStore.cancelAndReload();
	}

	

	public void cancelDownload()
	{
		if(downloadTask!=null)
			downloadTask.abort();
		downloadTask = null;
	}
	
	/**
	 * DownloadHandler uses the default Handler constructor, so its messages are handled on the
	 * thread calling this method, which needs a Looper. An existing directory is deleted with its
	 * contents, and a plain file in the way is deleted, so the task writes into an empty
	 * directory.
	 */
	public void	startDownload(ArrayList urls, File targetDirectory)
	{
		// Creation des repertoires.
		if(targetDirectory.exists()&&targetDirectory.isDirectory()) 
		{
			String absPath = targetDirectory.getAbsolutePath();
			AppUtils.deleteRecursive(targetDirectory);
			targetDirectory = new File(absPath);
			targetDirectory.mkdirs();
		} else if(targetDirectory.exists())
		{
			String absPath = targetDirectory.getAbsolutePath();
			targetDirectory.delete();
			targetDirectory = new File(absPath);
			targetDirectory.mkdirs();
		} else 
		{
			targetDirectory.mkdirs();
		}
		
		// Gestion des messages.
		DownloadHandler downloadHandler = new DownloadHandler(this, urls, targetDirectory);
		
		// Thread de telechargement
		downloadTask = new ImageDownloadTask(this, urls, targetDirectory, downloadHandler);
		downloadTask.showAndStart();
	}
}
