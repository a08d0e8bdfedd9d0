/*
 * Supplies an identifier for this installation, cached in a static field and persisted in a file
 * named INSTALLATION in the app's files directory. On the first call, the file is written from
 * AppUtils.getInstallId if it is missing and is then read back. Later calls return the cached
 * value without touching the file. The method is synchronized, so concurrent first calls cannot
 * both write the file, and any failure is rethrown as a RuntimeException.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InstallationId {
	private static String installationId = null;

	public synchronized static String getInstallationId(Context context) {
		if (installationId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION");

			try {
				if (!installation.exists()) writeInstallationFile(installation, context);
				installationId = readFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return installationId;
	}

	private static String readFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes;
		try {
			// The whole file is read into one array whose size comes from the file length.
			bytes = new byte[(int) f.length()];
			f.readFully(bytes);
		} finally {
			f.close();
		}

		// The bytes are decoded with the platform default charset, matching the getBytes call that
		// wrote them.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation, Context context) throws IOException {
		String id = AppUtils.getInstallId(context);
		MettanLogger.logError("uuid : " + id);
		FileOutputStream out = new FileOutputStream(installation);
		boolean written = false;
		try {
			out.write(id.getBytes());
			written = true;
		} finally {
			out.close();
			// If the write failed, the partial file is removed, so the next call regenerates the
			// identifier instead of reading a truncated one.
			if (!written) installation.delete();
		}
	}
}
