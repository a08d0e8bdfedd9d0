/*
 * Downloads an album or its preview on a worker thread and reports to a UI Handler: message 3
 * carries an error text, 4 a failed transfer, and 2 success with the album type. startDownload
 * spawns the worker. run picks the request, either a URL resolved through a plist reply or a
 * bdbuzz POST body with a chunk index, and pulls the parts through HttpsRequest into a temp file.
 * processDownload then checks the file size and copies or unzips it into the album folder.
 * stopDownload cancels the request and sets the stopped flag that most later messages are checked
 * against.
 */
package com.EvriTia.BdBuzz.album;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.PlistHandler;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.HttpsRequest;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

import app.archive.AnimationUtils;
import app.util.strings.StringHelper;

/**
 * Thread chargé de récupéré un album
 */
public class AlbumDownloader extends Thread
{
	private Handler handler;//handler sur lequel on envoie les messages a traiter
	private Album album;
	private String albumKey = null;
	private HttpsRequest httpClient = null;
	/**
	 * Set by stopDownload from the calling side and read by the worker, hence volatile; once true,
	 * the part loop ends and most handler messages are skipped.
	 */
	private volatile boolean stopped = false;
	/**
	 * 0 requests the full album and 1 a preview; a preview is unpacked into the fixed EX folder
	 * instead of the album's own folder.
	 */
	private int mode;
	/**
	 * Whether the file comes in parts; starts true and is turned off when the URL plist returns
	 * chunk "0", which makes run request index -1 and use a single result.
	 */
	private boolean chunked = true;
	private Context context;

	public AlbumDownloader(Context context,Handler handler,int flag,Album album){
		this.handler=handler;
		this.mode=flag;
		this.album = album;
		httpClient = new HttpsRequest(context);
		this.context = context;
	}

	/**
	 * Wraps an error text in a message with what 3, the code used for every error text this class
	 * sends.
	 */
	public Message createMessage(String msg){
		Message result;
		result = new Message();
		// message d'erreur a afficher
		result.what = 3;
		result.obj = msg;
		return result;
	}

	/**
	 * The only thread allowed to do the work: run compares itself against it, so starting this
	 * object directly as a Thread does nothing.
	 */
	private volatile Thread worker;
	public synchronized void startDownload(){
		// A second call while a worker exists is ignored; after stopDownload clears worker, a
		// fresh thread can be started.
		if(worker == null){
			stopped = false;
			worker = new Thread(this);
			worker.start();
		}
	}

	public synchronized void stopDownload(){
		if(worker != null){
			// The request is cancelled first and stopped is raised next. worker is cleared before
			// the old thread is interrupted, so a later startDownload creates a new one.
			if(httpClient != null){
				httpClient.cancel();
			}
			stopped = true;
			Thread tmpThread = worker;
			worker = null;
			tmpThread.interrupt();
		}
	}

	/**
	 * Vérifie et décompresse l'album si besoin
	 * @param expectedSize la taille attendu en octect
	 * @param type type de l'album a traité
	 */
	public void processDownload(int expectedSize,int type){
		// Nothing happens after a stop. Both paths name the same storage folder. The data always
		// sits in its temp file, and the target is EX for a preview (mode 1, wiped first so no old
		// pages remain) or the album id otherwise.
		if(!stopped){
			FileInputStream inStream = null;
			OutputStream outStream = null;
			String offLineStr = StorageUtils.getStoragePath("/BdBuzz/numerique/",context);
			String onLineStr = StorageUtils.getStoragePath("/BdBuzz/numerique/",context);
			String albumDir;
			String tempFile;
			if(mode == 1){
				albumDir = StringHelper.concat2(offLineStr, "EX");
				AppUtils.deleteRecursive(new File(albumDir));
			}else{
				albumDir = StringHelper.newBuilder(offLineStr).append(album.albumId).toString();
			}
			tempFile = StringHelper.concat2(onLineStr, "temp");
			// The file is accepted only if it has exactly the announced length; for example, 5000
			// expected against 4990 on disk falls to the network error 0x02 branch without copying
			// anything.
			if(expectedSize == new File(tempFile).length()){
				// Type 2 content is stored unchanged as albumDir/data in 1 KB blocks; any other
				// type is treated as an archive and extracted, with progress sent to the handler.
				if(type == 2){
					// copie brute du fichier téléchargé
					File f = new File(albumDir);
					if(!f.exists()){
						f.mkdirs();
					}
					try {
						outStream = new FileOutputStream(albumDir+"/data");
						inStream = new FileInputStream(tempFile);
						byte[] buffer = new byte[1024];
						int length;
						while ((length = inStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, length);
						}
						inStream.close();
						outStream.flush();
						outStream.close();
					}catch (Exception e) {
						// On a copy failure the error is reported and the method returns before
						// the success message; the finally block still closes both streams.
						MettanLogger.logErrorWithTag("MTMODIF", "Copy error");
						handler.sendMessage(createMessage("Echec de la copie"));
						e.printStackTrace();
						return;
					} finally {
						AppUtils.closeQuietly(inStream);
						AppUtils.closeQuietly(outStream);
					}
				}else{
					try {
						AnimationUtils.unzipWithProgress(tempFile, albumDir, handler);
					} catch (IOException e) {
						MettanLogger.logErrorWithTag("MTMODIF", "Extract error");
						handler.sendMessage(createMessage("Echec de l'extraction"));
						e.printStackTrace();
						return;
					}
				}
				// Success is signalled with what 2 and the type as obj, so the receiver can tell
				// raw data from extracted pages.
				if(!stopped){
					Message msg = new Message();
					msg.obj=Integer.valueOf(type);
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}else if(!stopped){
				MettanLogger.logErrorWithTag("MTMODIF", "stoped error");
				handler.sendMessage(createMessage("Erreur réseau 0x02"));
			}
		}
	}

	@Override
	public void run(){
		if(Thread.currentThread()==worker){
			String action = null;
			String parameters = null;
			// 2 : fichier copié tel quel, 1 : archive à extraire (voir processDownload)
			int type = 1;
			int[] result = null;
			
			ErrorLogger.getInstance().startLog("DownloadAlbum");
			ErrorLogger.getInstance().logMessage("DownloadAlbum","_flag = "+mode);
			ErrorLogger.getInstance().logLine("DownloadAlbum",albumKey);
			
			// The mode chooses the default endpoint; the album branches below may replace it with
			// a resolved download URL.
			if(mode==0){
				action = ApiUrls.getApiUrlBySecurity("/getAlbumcrash.php", Boolean.TRUE);
			}
			else if(mode==1){
				action = ApiUrls.getApiUrlBySecurity("/getPreviewAlbum2.php", Boolean.TRUE);
			}
			// With no album key, the request is chosen from the album's type, ids and bdbuzz
			// state.
			if(albumKey==null){
				// For Izneo albums a preview comes from the izneo /ipadv2/<id>/preview.bdtouch
				// path. A full album needs a credentials POST to getAlbumURL2, whose plist gives
				// the file URL and the chunk mode. Either way the content is stored raw (type 2).
				if(album.type != null && album.type.compareTo("izneobybdBuzz") == 0){//Izneo bouquin
					String izneoid = album.izneoId;
					if(mode == 1){
						action = StringHelper.appendTwo(StringHelper.newBuilder(System.getProperty("bdbuzz.backend", "http://www.izneo.com") + "/ipadv2/"),album.izneoId,"/preview.bdtouch");
					}else{
						//On télécharge un album izneo
						String request_post2 = "password="+AppSettings.getEncodedPassword()+
								"&username="+AppSettings.getEncodedLogin()+
								"&idalbum="+album.izneoId;
						try {
							ErrorLogger.getInstance().logMessage("DownloadAlbum","Request : /getAlbumURL2.php<br>Post : idalbum="+album.izneoId);
							String response = httpClient.post(ApiUrls.getApiUrlBySecurity("/getAlbumURL2.php", Boolean.TRUE), request_post2);
							// The raw reply stays as the URL unless the plist holds a url key; if
							// parsing fails, that raw text is kept and the download is still
							// attempted.
							action = response;
							try {
								HashMap<String, String> aPlist;
								PlistHandler plistHandler = new PlistHandler();
								Xml.parse(response, plistHandler);
								aPlist = plistHandler.getDict();

								if(aPlist != null && aPlist.containsKey("url")){
									//url de téléchargement récupérée
									action = aPlist.get("url");
								}else if(!stopped){
									//si on a pas d'url, c' pas tout bon en revanche...
									MettanLogger.logErrorWithTag("MTMODIF", "stoped2 error");
								}

								// chunk "0" means a single transfer; any other value keeps
								// part-by-part download.
								if(aPlist != null && aPlist.containsKey("chunk")){
									String chunkStr = aPlist.get("chunk");
									if(chunkStr.compareTo("0") == 0){
										chunked = false;
									}else{
										chunked = true;
									}
								}
							} catch (SAXException e) {
								if(!stopped){
									MettanLogger.logErrorWithTag("MTMODIF", "stoped3 error");
									handler.sendMessage(createMessage("parse error 0x01"));
								}
								e.printStackTrace();
							}
						} catch (IOException e) {
							if(!stopped){
								handler.sendMessage(createMessage("Erreur réseau 0x01"));
							}
							e.printStackTrace();
							return;
						}
					}
					type = 2;
				}else if(album.type != null || mode != 1
						|| !AppUtils.isBlank(album.bdbuzzId)
						|| AppUtils.isBlank(album.izneoId)){						
					// Paper albums depend on getBdbuzzState: 2 follows the izneo path through
					// getAlbumURL and 1 uses the bdbuzz chunked POST. Any other state keeps the
					// mode URL with no parameters and type 1.
					if(album.type != null && album.type.compareTo("papier") == 0){
						String bdbuzzid = album.bdbuzzId;
						int state = album.getBdbuzzState();

						if( state == 2){
							if(mode == 1){
								action = StringHelper.appendTwo(StringHelper.newBuilder(System.getProperty("bdbuzz.backend", "http://www.izneo.com") + "/ipadv2/"),album.izneoId,"/preview.bdtouch");
							}
							else{
								String request_post = "password="+AppSettings.getEncodedPassword()+
										"&username="+AppSettings.getEncodedLogin()+
										"&idalbum="+album.izneoId;
								try {
									String response = httpClient.post(ApiUrls.getApiUrlBySecurity("/getAlbumURL.php", Boolean.TRUE), request_post);
									action = response;
									try {
										HashMap<String, String> aPlist;
										PlistHandler plistHandler = new PlistHandler();
										Xml.parse(response, plistHandler);
										aPlist = plistHandler.getDict();

										if(aPlist != null && aPlist.containsKey("url")){
											action = aPlist.get("url");
										}else if(!stopped){
											MettanLogger.logErrorWithTag("MTMODIF", "stoped4 error");
											handler.sendMessage(createMessage("Donnée incorrecte 0x01"));
										}
										if(aPlist != null && aPlist.containsKey("chunk")){
											String chunkStr = aPlist.get("chunk");
											if(chunkStr.compareTo("0") == 0){
												chunked = false;
											}else{
												chunked = true;
											}
										}
									} catch (SAXException e) {
										if(!stopped){
											MettanLogger.logErrorWithTag("MTMODIF", "stoped5 error");
											handler.sendMessage(createMessage("parse error 0x02"));
										}
										e.printStackTrace();
									}
								} catch (IOException e) {
									if(!stopped){
										handler.sendMessage(createMessage("Erreur réseau 0x01"));
									}
									e.printStackTrace();
									return;
								}
							}
							type = 2;
						}else if(state == 1){
							// The book id is the part of bdbuzzId before the first dash, e.g.
							// "123-4" gives id_book=123; the body ends with chunk= so the part
							// index can be appended.
							StringTokenizer tokenizer = new StringTokenizer(bdbuzzid,"-");	 
							String laBookId = "Acme";
							if(tokenizer.hasMoreTokens()){
								laBookId = tokenizer.nextToken();
							}
							parameters = StringHelper.newBuilder("password=").append(AppSettings.getEncodedPassword()).toString()+
									"&username="+AppSettings.getEncodedLogin()+
									"&id_book="+laBookId+"&chunk=";
							type = 1;
						}

					}else{
						// Other typed albums use the same bdbuzz POST, but an id with no token is
						// reported as incorrect data and ends the run.
						StringTokenizer tokenizer = new StringTokenizer(album.bdbuzzId,"-");	 
						if(!tokenizer.hasMoreTokens()){
							if(!stopped){
								handler.sendMessage(createMessage("Donnée incorrecte 0x01"));
							}
							return;
						}
						String laBookId = tokenizer.nextToken();
						parameters = "password="+AppSettings.getEncodedPassword()+
								"&username="+AppSettings.getEncodedLogin()+
								"&id_book="+laBookId+"&chunk=";
						type = 1;
					}
				}else{
					// Reached only when the album has no type, mode is 1, bdbuzzId is blank and
					// izneoId is not; the preview is then taken from the izneo server and stored
					// raw.
					type = 2;
					action = StringHelper.appendTwo(StringHelper.newBuilder(System.getProperty("bdbuzz.backend", "http://www.izneo.com") + "/ipadv2/"),album.izneoId,"/preview.bdtouch");
				}
			}

			try {
				// The first request asks for part 0 (body ending in chunk=0); with no parameters
				// the URL alone is requested.
				String pattern = null;
				if(parameters != null){
					pattern=parameters+"0";
				}
				int chunk = 0;
				// A non-chunked file is requested with index -1 instead of 0.
				if(!chunked){
					chunk = -1;
				}
				result = httpClient.download(action, pattern, chunk, handler,this.mode);
				// When chunked, result[0] is the part count and result[1] the size, both from the
				// first response. The loop then fetches parts 1 to count-1: 3 parts means requests
				// 0, 1 and 2. It stops early on a null result or a stop.
				if(chunked || result == null){
					if(result == null && !stopped){
						handler.sendEmptyMessage(4);
					}else if(!stopped){
						int nbParts;
						int downloadedParts = 1;
						int lenght;
						String file;
						nbParts = result[0];
						lenght = result[1];
						while( downloadedParts < nbParts && !stopped ){
							if (parameters != null) {
								file = parameters+downloadedParts;
							} else {
								file = null;
							}
							result = httpClient.download(action,file, downloadedParts, handler,this.mode);
							if(result == null){
								break;
							}
							downloadedParts++;
						}
						// A failed part sends what 4; otherwise the size from the first response
						// is checked against the temp file.
						if(result == null && !stopped){
							handler.sendEmptyMessage(4);
						}else{
							processDownload(lenght,type);
						}
					}
				}else{
					// Non-chunked: a single response, whose second value is the expected size.
					processDownload(result[1], type);
				}
			} catch (IOException e) {
				// I/O errors are only logged, and the handler gets no message, unlike with a
				// NetworkErrorException.
				e.printStackTrace();
				ErrorLogger.getInstance().logException("DownloadAlbum",e);
			} catch (NetworkErrorException e) {
				if(!stopped){
					MettanLogger.logErrorWithTag("MTMODIF", "stoped4 error");
					handler.sendMessage(createMessage("Erreur réseau 0x01"));
				}
				e.printStackTrace();
				ErrorLogger.getInstance().logException("DownloadAlbum",e);
			}
		}
	}
}
