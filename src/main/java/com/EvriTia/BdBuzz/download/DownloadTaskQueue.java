/*
 * Does the work for DownloadQueue. For each ServerResponse it may first resolve the real URL, then
 * downloads the file whole or chunk by chunk through ChunkDownloader. It then copies or unzips the
 * part file into the album folder. onItemStart resets the per-item flags; processItem and
 * finalizeDownload set failed, errorCode and the item's state; and onItemDone reads that state to
 * record the result and notify listeners. onCancelled sets failed, which stops the chunk loop and
 * turns a later network error into a cancel.
 */
package com.EvriTia.BdBuzz.download;

import android.accounts.NetworkErrorException;
import android.util.Xml;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.PlistHandler;
import com.SolvoLia.MettanLibrary.Utils.TaskQueue;
import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.model.DownloadRecord;
import com.EvriTia.BdBuzz.model.ServerResponse;
import com.EvriTia.BdBuzz.util.AppContextHolder;
import com.EvriTia.BdBuzz.util.ErrorLogger;

import app.archive.AnimationUtils;
import app.util.strings.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import org.apache.http.auth.AuthenticationException;
import org.xml.sax.SAXException;

class DownloadTaskQueue extends TaskQueue {
	
	// Variables
	private boolean failed = false;
	/**
	 * Together with failed and chunked, describes only the current item. -1 means no error;
	 * processItem turns any other value into state 2 with a coded message.
	 */
	private int errorCode = -1;
	/**
	 * Cleared only when the URL lookup replies with chunk "0".
	 */
	private boolean chunked = true;
	/**
	 * Kept so onCancelled can stop the transfer in progress.
	 */
	private ChunkDownloader downloader;
	final DownloadQueue queue;

	DownloadTaskQueue(DownloadQueue queue, int maxItem, int maxThread) {
		super(maxItem, maxThread);
		this.queue = queue;
	}

	// Methods
	@Override
	protected void onCancelled() {
		// Sets failed before stopping the downloader, so the chunk loop breaks and the resulting
		// network error is treated as a cancel.
		this.failed = true;
		if (this.downloader != null) this.downloader.cancel();
	}

	@Override
	protected void onItemDone(Object item) {
		ServerResponse result = (ServerResponse) item;
		
		// Remove progress entry
		this.queue.progress.delete(result.albumId);
		
		if (result.state == 1) {
			
			ErrorLogger.getInstance().sendLog("DownloadAlbum");
			
			// Finish
			this.queue.finished.add(result);
			
			// Get storage path
			String path = "BdBuzz/numerique/" + (result.status == 2 ? "EX" : result.album.albumId);
			File storagePath = StorageUtils.getStorageDir(AppContextHolder.getInstance().getContext(), path);
			
			// If storage path found
			if (storagePath != null) {
				// Writes a fixed marker file into the album folder. Write errors are printed but
				// leave the result unchanged.
				File manifest = new File(storagePath, "MettanManifest");
				FileOutputStream manifestOut = null;
				try {
					manifestOut = new FileOutputStream(manifest);
					OutputStreamWriter writer = new OutputStreamWriter(manifestOut);
					writer.write("the Ultimate Question of Life, the Universe and Everything");
					writer.flush();
					manifestOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				} finally {
					AppUtils.closeQuietly(manifestOut);
				}
				// Only full downloads of owned albums are added to the collection.
				if (result.status == 1 && result.album.owned) {
					AlbumCollection.addDownloadedAlbum(result.album.albumId);
				}
			}
			
			DownloadRecord record = new DownloadRecord();
			record.downloadKey = result.album.albumId;
			record.serieId = result.album.serieId;
			record.filePath = storagePath != null ? storagePath.getAbsolutePath() : null;
			record.subscriptionIds = result.album.subscriptionIds;
			Date date = new Date();
			// The date is stored as day-month-year text, and the retry count given to enqueue is
			// stored as downloadedFrom.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			record.downloadedDate = sdf.format(date);
			record.downloadedFrom = result.retryCount;
			DownloadRegistry.getInstance().add(record, result.listener);
			// Listeners receive the status as the second argument of onDownloaded.
			DownloadQueue.notifyDownloaded(this.queue, result.albumId, result.status);
		}
		else if (result.state == 5) {
			ErrorLogger.getInstance().sendLog("DownloadAlbum");
			DownloadQueue.notifyServerError(this.queue, result.albumId, result.message, result.errorCode, result.complement);
		}
		else if (result.state == 4) {
			DownloadQueue.notifyCancelled(this.queue, result.albumId);
		}
		else {
			// Error log
			ErrorLogger.getInstance().sendLog("DownloadAlbum");

			// Any other state, including the 2 set by processItem, is kept in finished with a
			// fallback message.
			this.queue.finished.add(result);
			String msg = "Unknow error";
			if (result.message != null) msg = result.message;
			DownloadQueue.notifyFailed(this.queue, result.albumId, msg);
		}
		ErrorLogger.getInstance().stopLog("DownloadAlbum");
	}

	@Override
	protected void onItemStart(Object item) {
		ServerResponse result = (ServerResponse) item;
		
		// Update status
		this.failed = false;
		this.errorCode = -1;
		this.chunked = true;
		// State 3 makes the adapter draw the item as running.
		result.state = 3;
	}

	@Override
	protected Object processItem(Object item) {
		ServerResponse result = (ServerResponse) item;

		String param;
		
		// Check izneo chunk and url
		if (result.album.getIdKind() == 2 && result.status == 1) {
			param = StringHelper.newBuilder("password=").append(AppSettings.getEncodedPassword()).append("&username=").append(AppSettings.getEncodedLogin()).append("&idalbum=").append(result.album.izneoId).toString();
			try {
				this.downloader = new ChunkDownloader(AppContextHolder.getInstance().getContext());
				String response = this.downloader.fetchText(result.detail, param);
				PlistHandler handler = new PlistHandler();
				Xml.parse(response, handler);
				HashMap tab = handler.getDict();
				
				if (tab != null && tab.containsKey("url")) {
					result.detail = (String) tab.get("url");
				}
				else if (!this.failed) {
					this.failed = true;
					this.errorCode = 3;
				}
				
				if (tab != null && tab.containsKey("chunk")) {
					String chunkResponse = (String) tab.get("chunk");
					if (chunkResponse.compareTo("0") == 0) {
						this.chunked = false;
					}
					else {
						this.chunked = true;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				this.failed = true;
				this.errorCode = 1;
			} catch (SAXException e) {
				e.printStackTrace();
				this.failed = true;
				this.errorCode = 2;
			}
			// With param null, the download calls send no parameters.
			param = null;
		}
		else param = StringHelper.newBuilder("password=").append(AppSettings.getEncodedPassword()).append("&username=").append(AppSettings.getEncodedLogin()).append("&id_book=").append(result.album.getBdbuzzId()).append("&chunk=").toString();
		
		
		// Skipped when the URL lookup failed. Other albums post credentials and id_book with a
		// trailing chunk= to which each call appends its chunk index, giving chunk=0 for the first
		// call.
		if (!this.failed) {

			// Check chunk
			boolean chunk = this.chunked;
			
			ErrorLogger.getInstance().startLog("DownloadAlbum");
			this.downloader = new ChunkDownloader(AppContextHolder.getInstance().getContext());
			try {

				// Read data here
				int readNumber = -1;
				// readNumber -1 asks for the whole file and 0 asks for the first chunk.
				String multipleParam = null;
				if (param != null) multipleParam = param + "0";
				if (chunk) readNumber = 0;
				// The call returns the chunk count in size[0] and the total byte size in size[1].
				int size[] = this.downloader.downloadChunk(result.detail, multipleParam, readNumber, this.queue.handler, result.status, result.albumId);
				
				// Non chunk
				if (!chunk) {
					this.finalizeDownload(size[1], result);
				}
				// Chunked
				else if (!this.failed) {
					int chunkSize = size[0];
					int fileSize = size[1];

					// The first chunk came from the call above, so the loop asks for 1 to
					// chunkSize-1: with 3 chunks it fetches 1 and 2. A set failed flag stops it
					// between chunks.
					for (int i = 1; i < chunkSize; i++) {
						if (this.failed) break;
						multipleParam = null;
						if (param != null) multipleParam = param + i;
						this.downloader.downloadChunk(result.detail, multipleParam, i, this.queue.handler, result.status, result.albumId);
					}

					// finalizeDownload does nothing once failed is set.
					this.finalizeDownload(fileSize, result);
				}
			}
			catch (IOException e) {
				ErrorLogger.getInstance().logException("DownloadAlbum", e);
				e.printStackTrace();
			} catch (NetworkErrorException e) {
				if (!this.failed) {
					ErrorLogger.getInstance().logException("DownloadAlbum", e);
					// A "550" message is parsed as a server authentication error reply; other
					// messages set error 6 with a network message. If failed was already set, the
					// error is taken as the result of a cancel and the item becomes state 4.
					if (e.getMessage().compareTo("550") == 0) {
						this.failed = true;
						result.parseResponse("{\"errorCode\":550, \"msg\":\"bdBuzz authent error\"}");
					}
					else {
						this.errorCode = 6;
						this.failed = true;
						result.message = "Erreur réseau 0x01";
					}
				}
				else {
					result.state = 4;
				}
				e.printStackTrace();
			}
			catch (CancellationException e) {
				ErrorLogger.getInstance().logException("DownloadAlbum", e);
				this.failed = true;
				result.state = 4;
			}
			catch (AuthenticationException e) {
				// Sets error 7 and parses the exception message as the server reply.
				ErrorLogger.getInstance().logException("DownloadAlbum", e);
				this.failed = true;
				this.errorCode = 7;
				result.parseResponse(e.getMessage());
			}
			catch (Exception e) {
				ErrorLogger.getInstance().logException("DownloadAlbum", e);
			}
		}

		
		// Any error code forces state 2. If there is no message, a coded one is added: error 3
		// gives "Error code 0x099903".
		if (this.errorCode > -1) {
			result.state = 2;
			if (result.message == null) {
				StringBuilder b = new StringBuilder();
				b.append("Error code 0x09990").append(this.errorCode);
				result.message = b.toString();
			}
		}
		
		return result;
	}

	// Moves or extracts the downloaded part file into the album folder
	public void finalizeDownload(int fileSize, ServerResponse result) {
		// Skipped when the item already failed. Both directories come from the same storage path,
		// and the part file is downloadPart under it.
		if (!this.failed) {

			final String folderName = "/BdBuzz/numerique/";
			String destDir = StorageUtils.getStoragePath(folderName, AppContextHolder.getInstance().getContext());
			String partDir = StorageUtils.getStoragePath(folderName, AppContextHolder.getInstance().getContext());
			String albumDir = "";

			// A new preview replaces the whole EX folder.
			if (result.status == 2) {
				albumDir = StringHelper.concat2(destDir, "EX");
				AppUtils.deleteRecursive(new File(albumDir));
			}
			else {
				albumDir = StringHelper.newBuilder(destDir).append(result.album.albumId).toString();
			}

			String partFilePath = StringHelper.concat2(partDir, "downloadPart");
			File file = new File(partFilePath);
			long len = file.length();
			MettanLogger.logDebug("File sored : " +len+" for total size : "+fileSize);
			// The download counts as complete only when the part file's byte length equals the
			// size the downloader reported; otherwise it is error 5.
			if (fileSize == len) {

				// Kind-2 albums are stored as a single raw data file, copied 1 KB at a time. Other
				// albums are zip archives, unpacked with progress sent to the queue's handler.
				if (result.album.getIdKind() == 2) {
					File destDirDirectory = new File(albumDir);
					if(!destDirDirectory.exists()) {
						destDirDirectory.mkdirs();
					}

					OutputStream out = null;
					InputStream in = null;
					try {
						out = new FileOutputStream(albumDir + "/data");
						
						in = new FileInputStream(partFilePath);
						byte[] buf = new byte[1024];
						int len2;
						while ((len2 = in.read(buf)) != -1){
							out.write(buf, 0, len2);
						}
						in.close();
						
						out.flush();
						out.close();
					} catch (Exception e) {
						this.errorCode = 4;
						this.failed = true;
						e.printStackTrace();
					} finally {
						AppUtils.closeQuietly(in);
						AppUtils.closeQuietly(out);
					}
				}
				else {
					try {
						AnimationUtils.unzipWithMessage(partFilePath, albumDir , this.queue.handler, result.albumId);
					} catch (IOException e) {
						this.errorCode = 4;
						this.failed = true;
						result.message = "Echec de l'extraction";
						e.printStackTrace();
					}
				}

				// State 1 is set only when neither step failed.
				if (!this.failed && this.errorCode == -1) {
					result.state = 1;
				}
			}
			else {
				if (!this.failed) {
					this.errorCode = 5;
					this.failed = true;
					result.message = "Erreur réseau 0x02";
				}
			}
		}
	}
}
