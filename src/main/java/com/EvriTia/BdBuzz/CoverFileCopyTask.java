/*
 * Copies sourceFile into destinationFile as the work of a LoadingThread, then sends empty message
 * 0 to handler. doWork opens both streams, copies them through AppUtils.copyStream and closes
 * them. The finally block closes both quietly again and posts the message, so the handler gets 0
 * whether or not the copy succeeded. Errors surface only as printed stack traces.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
    * Task copying a file to another one, then notifying the handler.
    */
class CoverFileCopyTask extends LoadingThread {
    final FileBrowserDialog owner;
    final File sourceFile;
    final File destinationFile;
    final Handler handler;

    @Override
    protected void doWork() {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            // FileOutputStream creates or truncates destinationFile, so an existing file is
            // overwritten.
            os = new FileOutputStream(destinationFile);
            AppUtils.copyStream(is, os);
            is.close();
            os.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(is);
            AppUtils.closeQuietly(os);
            handler.sendEmptyMessage(0);
        }
    }

    CoverFileCopyTask(FileBrowserDialog owner, File sourceFile, File destinationFile, Handler handler) {
        super();
        this.owner = owner;
        this.sourceFile = sourceFile;
        this.destinationFile = destinationFile;
        this.handler = handler;
    }
}
