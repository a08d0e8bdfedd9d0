/*
 * Downloads a database file from an API URL into the app's private storage on a background thread.
 * It reports the outcome to a StatusHandler as an empty message: 0 after a full copy and -1 on any
 * failure. The constructor fixes the URL and target path and creates the directory, and run
 * performs the request once.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;

import com.EvriTia.BdBuzz.network.ApiUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DbDownloadThread extends Thread {
    private String url;
    private String dbName;
    private File dbDirectory;
    private StatusHandler listener;

    public DbDownloadThread(StatusHandler listener) {
        super();
        this.listener = listener;
        this.url = ApiUrls.getApiUrl("search/izneo.sqlite");

        dbName = "izneoDB";

        // The target is a DB folder inside the private app directory BdBuzz; mkdirs creates both
        // levels if they are missing.
        dbDirectory = new File(AppSettings.appContext.getDir("BdBuzz", Context.MODE_PRIVATE), "DB");

        if (!dbDirectory.exists()) {
            dbDirectory.mkdirs();
        }
    }

    @Override
    public void run() {
        try {

            File local = new File(dbDirectory, dbName);
            URL url = new URL(this.url);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            int response = uc.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = uc.getInputStream();
                    // The download writes over any file already at this path.
                    os = new FileOutputStream(local);

                    AppUtils.copyStream(is, os);
                    os.close();
                } finally {
                    AppUtils.closeQuietly(os);
                    AppUtils.closeQuietly(is);
                    uc.disconnect();
                }
                listener.sendEmptyMessage(0);
            } else {
                // A non-200 status is turned into an exception so that it takes the same catch
                // path and sends -1; its stack trace is set by hand to a single element.
                Exception error = new Exception("Price loading, incorrect http response : " + response);
                error.setStackTrace(new StackTraceElement[]{new StackTraceElement("BdBuzzSettings", "loadIzneoDBThread.run",
                        "bdBuzzSettings", 0)});
                throw error;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.sendEmptyMessage(-1);
        }
    }
}
