/*
 * Downloads a file over HTTP or HTTPS, in one request or several chunk requests, into a single
 * downloadPart file, and fetches plain text responses. downloadChunk builds the request, follows
 * at most one redirect, reads the size headers on the first request, then hands the body to
 * writeToDisk. writeToDisk truncates or appends to the file and posts progress Messages to the
 * caller's Handler. chunkSize is set only when start is 0 or -1, so on one instance that call must
 * come before later chunks, which reuse it together with the running chunkWritten count. cancel()
 * sets a flag that makes any running or later write throw CancellationException.
 */
package com.EvriTia.BdBuzz.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.auth.AuthenticationException;

public class ChunkDownloader
{
   private Context context;
   /**
    * Bytes written since the last progress message; the remainder carries over between calls on
    * this instance.
    */
   private int chunkWritten;
   /**
    * Bytes per progress step: one 250th of the full file size, so a whole download posts about 250
    * messages.
    */
   private int chunkSize;
   private HttpsURLConnection httpsConnection = null;
   private HttpURLConnection connection = null;
   private InputStream inputStream;
   /**
    * Volatile so that a cancel() from another thread is seen inside the write loop; nothing resets
    * it, so a cancelled instance stays cancelled.
    */
   private volatile boolean cancelled = false;

   public ChunkDownloader(Context context)
   {
      this.context = context;
   }

   /**
    * Reads every line and appends "\n" after each one, then closes the stream; a read error is
    * printed and the text read up to that point is returned.
    */
   private String readToString(InputStream inputStream)
   {

      InputStreamReader isr = new InputStreamReader(inputStream);
      BufferedReader reader = new BufferedReader(isr);
      String inputLine;
      StringBuilder sb = new StringBuilder();
      try
      {
         while ((inputLine = reader.readLine()) != null)
         {
            sb.append(inputLine).append("\n");
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         inputStream.close();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return sb.toString();
   }

   /**
    * Returns false when there is no storage directory or on IOException or NullPointerException;
    * CancellationException is not caught and reaches the caller.
    */
   private boolean writeToDisk(InputStream inputStream, int start, Handler handler, int chunkId)
   {
      if (cancelled)
         throw new CancellationException("Canceled !");
      try
      {
         File f = StorageUtils.getStorageDir(context, "/BdBuzz/numerique");
         if (f == null)
            return false;
         FileOutputStream fileOut = null;
         if (f.exists() == false)
            f.mkdirs();
         // Besides the start 0 case in the existing comment, start -1 (a whole-file download) also
         // truncates the file; any other start appends the chunk to what earlier calls wrote.
         File file = new File(f, "downloadPart");
         // start a 0, on ecrase
         if (start == 0 || start == -1)
            fileOut = new FileOutputStream(file);
         else
            fileOut = new FileOutputStream(file, true);
         try
         {
            byte[] buf = new byte[1024];
            int len = 0;
            if (cancelled)
               throw new CancellationException("Canceled !");
            while ((len = inputStream.read(buf)) >= 0)
            {
               if (cancelled)
                  throw new CancellationException("Canceled !");
               fileOut.write(buf, 0, len);
               chunkWritten += len;
               // Once chunkSize bytes have built up, a what=1 message carrying chunkId is posted
               // and chunkSize is subtracted, keeping the remainder. For example, with chunkSize
               // 4000 and full 1024-byte reads, it fires on the 4th read (4096) and keeps 96. With
               // chunkSize 0 (a file under 250 bytes) every read posts.
               if (chunkWritten >= chunkSize)
               {
                  Message mess = new Message();
                  mess.what = 1;
                  mess.obj = chunkId;
                  handler.sendMessage(mess);
                  chunkWritten -= chunkSize;
               }
            }

         }
         finally
         {  // Close file
            // Closed in finally so the file handle is released on cancellation and on write errors
            // too.
            fileOut.close();
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
         return false;
      }
      catch (NullPointerException e)
      {
         e.printStackTrace();
         return false;
      }
      return true;
   }

   public void cancel()
   {
      cancelled = true;
   }

   /**
    * Returns {chunk count, total size}; both are filled only when start is 0, only the size when
    * start is -1, and {0, 0} otherwise.
    */
   public int[] downloadChunk(String initialUrl, String postValues, int start, Handler handler, int mode, int chunkId) throws AuthenticationException, NetworkErrorException, CancellationException, IOException
   {
      int[] result = {0, 0};
      MettanLogger.logErrorWithTag("DOWNLOAD BD CHUNK", "nvps : " + postValues + " url : " + initialUrl);
      connection = null;

      // Only GET requests carry the chunk number in the URL, and none does when start is -1; POST
      // requests keep the URL and send postValues as the body.
      if (postValues == null)
      {
         if (start != -1)
            initialUrl += "?chunk=" + start;
      }

      URL url = new URL(initialUrl);
      ErrorLogger.getInstance().logLine("DownloadAlbum", initialUrl);

      if ("https".equals(url.getProtocol().toLowerCase(Locale.getDefault())))
      {
         httpsConnection = (HttpsURLConnection) url.openConnection();
         connection = httpsConnection;
      }
      else
         connection = (HttpURLConnection) url.openConnection();
      connection.setRequestProperty("User-Agent", AppSettings.userAgent);


      if (MettanTabActivity.sdkVersion > 13)
      {
         connection.setRequestProperty("Connection", "close");
      }
      connection.setDoInput(true);
      connection.setDoOutput(true);
      OutputStreamWriter oswriter = null;
      if (postValues != null)
      {
         connection.setRequestMethod("POST");
         oswriter = new OutputStreamWriter(connection.getOutputStream());
         oswriter.write(postValues);
         oswriter.flush();
      }
      else
         connection.setRequestMethod("GET");


      int responseCode = connection.getResponseCode();
      ErrorLogger.getInstance().logMessage("DownloadAlbum", "response code : " + responseCode);
      boolean redirect = false;
      if (responseCode != HttpURLConnection.HTTP_OK)
      {
         if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                 || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                 || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
            redirect = true;
         // A 242 response is read as text, and the body becomes the message of an
         // AuthenticationException.
         if (responseCode == 242)
         {
            String str = readToString(connection.getInputStream());
            connection.disconnect();
            throw new AuthenticationException(str);
         }
      }
      // Only one redirect is followed. The new connection gets the Set-Cookie value as its Cookie
      // header and uses HttpURLConnection's default GET, so a POST body is not sent again.
      if (redirect)
      {
         String newURL = connection.getHeaderField("Location");

         String cookies = connection.getHeaderField("Set-Cookie");
         ErrorLogger.getInstance().logLine("DownloadAlbum", newURL);

         connection.disconnect();
         connection = (HttpURLConnection) new URL(newURL).openConnection();
         connection.setRequestProperty("Cookie", cookies);
         connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
         connection.addRequestProperty("User-Agent", AppSettings.userAgent);
         connection.addRequestProperty("Referer", "google.com");

      }
      else
      {
         ErrorLogger.getInstance().logMessage("DownloadAlbum", "No redirect");
      }
      inputStream = null;

      ErrorLogger.getInstance().logMessage("DownloadAlbum", "response code : " + connection.getResponseCode());
      connection.getResponseCode();
      // A 550 response aborts with NetworkErrorException; a 520 is only logged and reading goes
      // on.
      if (connection.getResponseCode() == 550)
      {
         throw new NetworkErrorException("550");
      }
      if (connection.getResponseCode() == 520)
      {
         MettanLogger.logError("RESPONSE 520 mec ta pas le droit lol");
      }

      try
      {
         inputStream = connection.getInputStream();
         MettanLogger.logError("response : " + connection.getResponseCode());

         if (start == 0)
         {
            String contentLengthField = connection.getHeaderField("content-length");
            String contentDispositionField = connection.getHeaderField("content-disposition");
            MettanLogger.logErrorWithTag("DOWNLOAD BD CHUNK", "content-disposition : " + contentDispositionField + " content-length : " + contentLengthField + " on test : " + connection.getHeaderFields());
            String complete_size = "";
            // In mode 2 the total size is the content-length. Otherwise it is the text after the
            // last '=' in content-disposition; for example, a header ending in "=1000000" gives
            // 1000000.
            if (mode == 2)
            {
               complete_size = contentLengthField;
            }
            else
            {
               if (contentDispositionField == null)
               {
                  throw new NetworkErrorException("MT incorect 'content-disposition' for " + initialUrl);
               }
               complete_size = contentDispositionField.substring(contentDispositionField.lastIndexOf('=') + 1);
            }
            int writed_size = Integer.parseInt(contentLengthField);
            int complete_filesize = Integer.parseInt(complete_size);

            // The chunk count is the total divided by this response's length, rounded up. For
            // example, a total of 1000000 with a length of 300000 gives ceil(3.33) = 4 chunks and
            // a chunkSize of 4000.
            result[0] = (int) Math.ceil((complete_filesize + 0f) / (writed_size + 0f));
            result[1] = complete_filesize;
            chunkSize = complete_filesize / 250;
         }
         // start -1 fetches the whole file in one response, so its content-length is the total
         // size.
         if (start == -1)
         {
            result[1] = Integer.parseInt(connection.getHeaderField("content-length"));
            chunkSize = result[1] / 250;
         }
         if (!writeToDisk(inputStream, start, handler, chunkId))
            throw new IOException("WriteInputStreamOnDisk failed on " + initialUrl);
         connection.disconnect();
      }
      catch (NumberFormatException e)
      {
         // A missing or non-numeric size header ends up here as a NetworkErrorException.
         e.printStackTrace();
         if (oswriter != null)
            oswriter.close();
         connection.disconnect();
         throw new NetworkErrorException("HttpsRequestDownload " + e.getMessage());
      }
      catch (CancellationException e)
      {
         connection.disconnect();
         throw e;
      }
      catch (Exception e)
      {
         // Every other failure is wrapped in NetworkErrorException, including the IOException from
         // a failed writeToDisk and the missing content-disposition error.
         ErrorLogger.getInstance().logException("DownloadAlbum", e);
         connection.disconnect();
         throw new NetworkErrorException("HttpsRequestDownload " + e.getMessage());


      }
      finally
      {
         if (oswriter != null)
            oswriter.close();
         // If the stream was never obtained, this throws, and Java discards any exception already
         // in flight in favour of this one.
         if (inputStream == null)
            throw new NetworkErrorException("HttpsRequestDownload " + "DownloadBDChunk input stream is null");
      }
      return result;
   }

   /**
    * Returns the whole response body as text, or null when the request body stream cannot be
    * opened; the connection is closed in every case.
    */
   public String fetchText(String initialUrl, String postValues) throws IOException
   {
      connection = null;

      URL url = new URL(initialUrl);
      if ("https".equals(url.getProtocol().toLowerCase(Locale.US)))
      {
         httpsConnection = (HttpsURLConnection) url.openConnection();
         connection = httpsConnection;
      }
      else
         connection = (HttpURLConnection) url.openConnection();

      connection.setDoInput(true);
      connection.setDoOutput(true);
      OutputStreamWriter oswriter = null;

      if (postValues != null)
      {
         connection.setRequestMethod("POST");
         try
         {
            oswriter = new OutputStreamWriter(connection.getOutputStream());
         }
         catch (Exception e)
         {
            e.printStackTrace();
            return null;
         }
         oswriter.write(postValues);
         oswriter.flush();
      }
      else
         connection.setRequestMethod("GET");
      try
      {
         return readToString(connection.getInputStream());
      }
      finally
      {
         if (oswriter != null)
            oswriter.close();
         connection.disconnect();
      }
   }
}
