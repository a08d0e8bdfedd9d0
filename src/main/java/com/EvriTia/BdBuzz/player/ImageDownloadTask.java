/*
 * Background loop that fetches each URL in order with OkHttp and streams its body to <index>.jpg
 * in the target directory. After each saved page it posts a progress message. The first failed
 * page posts -1 and stops the loop. Only a run that neither failed nor was cancelled posts 2,
 * which triggers the description files.
 */
package com.EvriTia.BdBuzz.player;

import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.IntValueMatcher;
import com.SolvoLia.MettanLibrary.Utils.LoadingThread;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class ImageDownloadTask extends LoadingThread
{
	final ArrayList urls;
	final File targetDir;
	final Handler handler;

	ImageDownloadTask(BookDownloader owner, ArrayList urls, File targetDir, Handler handler)
	{
		this.urls = urls;
		this.targetDir = targetDir;
		this.handler = handler;
	}

	@Override
	protected void doWork()
	{
		boolean failed = false;
		// cancelled is read only before each page, so a cancellation takes effect between
		// downloads, not during one.
		for(int i=0;i<urls.size()&&!cancelled;i++)
		{
			String specifiedUrl = (String) urls.get(i);

			boolean checked = false;
			String JPG = i+".jpg";

			OkHttpClient okClient = new OkHttpClient();
			Request.Builder reqBuilder = new Request.Builder();
			reqBuilder.url(specifiedUrl);
			Request request = reqBuilder.build();
			try
			{
				okhttp3.Response httpResponse = okClient.newCall(request).execute();
				ResponseBody response = httpResponse.body();
				// isSuccessful covers 2xx codes; any other status closes the body so the page
				// counts as failed.
				if(!httpResponse.isSuccessful() && response!=null)
				{
					response.close();
					response = null;
				}
				// A null or unsuccessful response leaves checked false and ends the run as a failure.
				if(response!=null)
				{
					InputStream inputStream = response.source().inputStream();
					File outputFile = new File(targetDir,JPG);
					OutputStream filestream;
					try
					{
						filestream = new FileOutputStream(outputFile);
					} catch(IOException e)
					{
						response.close();
						throw e;
					}
					BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
					try
					{
						byte[] buff = new byte[1024];

						while(true)
						{
							int numBytes = bufferedInputStream.read(buff);
							if(numBytes==-1)
								break;
							filestream.write(buff, 0, numBytes);
						}
					} finally
					{
						filestream.flush();
						filestream.close();
						bufferedInputStream.close();
					}
					checked = true;
				}

			} catch(IOException e)
			{
				e.printStackTrace();
				checked = false;
			}

			if(!checked)
			{
				handler.sendEmptyMessage(-1);
				failed = true;
				break;
			} else
			{
				Message m = new Message();
        		// Uses the index of the page just saved, so with 4 URLs the reports are 0, 23, 47
        		// and 71. The value stays below 95, leaving the rest for writeBookFiles.
        		int perc = (i*95)/urls.size();
				m.what = 1;
				m.obj = new IntValueMatcher(perc);
				handler.sendMessage(m);
			}
		}

		// A cancelled run sends nothing, so writeBookFiles does not run for it.
		if(!failed && !cancelled)
			handler.sendEmptyMessage(2);
	}
}
