/*
 * Runs a multi-step synchronisation of the local Album table with a remote HTTPS endpoint on a
 * LoadingThread, and reports progress to a SyncMessageHandler. doWork picks a start path, then
 * syncAlbums runs its steps in order: it announces local ids, uploads albums the server lacks,
 * pushes local deletions, pulls remote deletions, confirms sync ids, registers unsynced albums,
 * downloads missing albums, exchanges edits since the last sync date and refreshes followed
 * series. Every request except the followed-series one goes through postToServer, which stores its
 * connection on the SyncManager owner so cancelWork can drop it. The cancelled flag is set by
 * cancelWork or by a network failure, and it makes each later step skip.
 */
package com.EvriTia.BdBuzz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.SAXException;

import app.util.strings.StringHelper;
import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MonthParser;
import com.EvriTia.BdBuzz.network.ApiUrls;

/**
 *
 *	Classe permettant la synchronisation entre le serveur et la bd.
 * */
class AlbumSyncTask extends LoadingThread {

	/**
	 * Selects the start path in doWork: 0 wipes the server collection first, 2 wipes the local
	 * collection first and 1 syncs as is. Any other value does nothing.
	 */
	private int mode;
	/**
	 * Shared with the SyncManager: it supplies the activity for strings and private storage,
	 * receives the live HttpURLConnection and HttpsRequest so they can be cancelled, and is told
	 * when a run ends.
	 */
	final SyncManager owner;
	/**
	 * Receives message codes: what 0 carries progress text, 1 a network failure, 2 an error text,
	 * 3 the end of a run and -2 a cancellation.
	 */
	private SyncMessageHandler messageHandler;

	public AlbumSyncTask(SyncManager owner, int mode, SyncMessageHandler messageHandler) {
		this.owner = owner;
		this.mode = mode;
		MettanLogger.logError("initialize : _mode = " + this.mode);
		this.messageHandler = messageHandler;
	}

	/**
	 * Collects the sync ids (pathToExtrait) of local albums that match the argument and wraps each
	 * one in an item element. The argument is passed as the match for pathToExtrait, so a caller
	 * can pass a quoted id followed by further OR clauses and match many ids in one query. With no
	 * match the result is an empty string.
	 */
	private String buildItemXml(String deepSyncId) {
		String[] colToKeepOut = new String[1];
		colToKeepOut[0] = "pathToExtrait";
		Cursor c = BuzzDatabase.queryTableOrdered("Album", new String[][]{{"pathToExtrait", deepSyncId}}, null, colToKeepOut);
		StringBuffer sb = new StringBuffer("");

		if (c.moveToFirst()) {
			do {
				sb.append("<item>");
				sb.append(c.getString(0));
				sb.append("</item>");
			} while (c.moveToNext());
		}

		c.close();

		return sb.toString();
	}


	/**
	 * Builds a status update with what 0 and the text in obj, the form the handler expects for
	 * progress.
	 */
	private Message createMessage(String text) {
		Message result = new Message();
		result.what = 0;
		result.obj = text;
		return result;
	}


	/**
	 * Fonction permettant de récupérer les album ayant été modifié sur le serveur depuis la derniere date de synchronisation.
	 * */
	private void receiveModifications() {

		MettanLogger.logError("getModificationSince");
		messageHandler.sendMessage(createMessage("Réception des modifications"));
		// lastSyncDate holds epoch milliseconds as text. When it is null or empty the request asks
		// for everything since the epoch, as on a first sync.
		String versionID = AppSettings.lastSyncDate;
		Timestamp timeStamp;
		if (versionID != null && versionID.compareTo("") != 0) {
			timeStamp = new Timestamp(Long.parseLong(versionID));
		} else {
			timeStamp = new Timestamp(0);
		}
		// This pattern formats the since date and also parses both the local dateEdited and the
		// server modifDate, so all three must share it.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sinceDate = s.format(timeStamp);
		MettanLogger.logError("sinceDate : " + sinceDate);
		String ph = postToServer("action=getmodificationSince&username=" +
				AppSettings.getEncodedLogin() + "&pwd=" +
				AppSettings.getEncodedPassword() + "&date=" + sinceDate);
		// A null reply means the request was cancelled or failed, and nothing is changed.
		if (ph == null) return;
		MapListXmlHandler mlxh = new MapListXmlHandler();
		try {
			// A parse error is only printed; whatever the handler gathered before the error is
			// still applied below.
			Xml.parse(ph, mlxh);
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}
		ArrayList<HashMap<String, String>> alist = mlxh.getItems();
		if (alist != null && alist.size() > 0) {
			for (int e = 0; e < alist.size(); ++e) {
				// Entries without an id are skipped, but they are still cleared further down.
				if (alist.get(e) != null && alist.get(e).containsKey("id") && alist.get(e).get("id") != null) {
					String[] colToKeep = {"dateEdited", "souhaite"};
					// The id is wrapped in double quotes to form a string literal in the
					// condition.
					String[][] equals = {{"pathToExtrait", StringHelper.newBuilder("\"").append(alist.get(e).get("id")).append("\"").toString()}};
					Cursor c = BuzzDatabase.queryTableOrdered("Album", equals, null, colToKeep);
					// Only albums already present locally are updated here. Unknown ids are
					// ignored, since the download step adds them.
					if (c.moveToFirst()) {
						String dateLocale = c.getString(0);
						String dateServer = null;
						if (alist.get(e).containsKey("modifDate")) {
							dateServer = alist.get(e).get("modifDate");
						}
						// The server copy wins only when both dates exist and the server date is
						// strictly later. An equal or older server date leaves the local row
						// untouched.
						if (dateLocale != null && dateServer != null) {
							try {
								Date dLocale = s.parse(dateLocale);
								Date dServer = s.parse(dateServer);
								if (dServer.after(dLocale)) {
									MettanLogger.logError(dServer + " > " + dLocale);
									ContentValues myValues = new ContentValues();
									String type = (String) StorageUtils.getMapValue(alist.get(e), "albumtype");
									// Unexpected types are only logged; they are still stored
									// below if non-empty.
									if (type == null
											|| (!type.toLowerCase(Locale.getDefault()).equals("papier")
											&& !type.toLowerCase(Locale.getDefault()).equals("wishlist")
											&& !type.toLowerCase(Locale.getDefault()).equals("numerique")))
										MettanLogger.logError("MAUVAIS ALBUM TYPE : " + type);

									if (type != null && !type.equals("")) {
										myValues.put("pretA", (String) StorageUtils.getMapValue(alist.get(e), "pret"));
										myValues.put("type", type);
										myValues.put("dateEdited", (String) StorageUtils.getMapValue(alist.get(e), "modifDate"));
										myValues.put("perso1", (String) StorageUtils.getMapValue(alist.get(e), "perso1"));
										myValues.put("perso2", (String) StorageUtils.getMapValue(alist.get(e), "perso2"));
										myValues.put("perso4", (String) StorageUtils.getMapValue(alist.get(e), "perso4"));
										String perso3 = (String) StorageUtils.getMapValue(alist.get(e), "perso3");
										if (perso3 != null) {
											// perso3 arrives as year-month-day and is stored in a
											// French display form, so "2015-3-7" becomes "7 Mars
											// 2015". sendModifications converts it back.
											String[] tabDateP3s = perso3.split("-");
											if (tabDateP3s.length == 3) {
												try {
													int yearP3 = Integer.parseInt(tabDateP3s[0]);
													int monthP3 = Integer.parseInt(tabDateP3s[1]);
													int dayP3 = Integer.parseInt(tabDateP3s[2]);
													String monthName = null;
													// A zero year and a zero month mean no date, so
													// "0-0-0" is stored as an empty string.
													if (yearP3 != 0 || monthP3 != 0) {
														switch (monthP3) {
															case 1:
																monthName = "Janvier";
																break;
															case 2:
																monthName = "Fevrier";
																break;
															case 3:
																monthName = "Mars";
																break;
															case 4:
																monthName = "Avril";
																break;
															case 5:
																monthName = "Mai";
																break;
															case 6:
																monthName = "Juin";
																break;
															case 7:
																monthName = "Juillet";
																break;
															case 8:
																monthName = "Août";
																break;
															case 9:
																monthName = "Septembre";
																break;
															case 10:
																monthName = "Octobre";
																break;
															case 11:
																monthName = "Novembre";
																break;
															case 12:
																monthName = "Decembre";
																break;
														}
														perso3 = dayP3 + " " + monthName + " " + yearP3;
													} else {
														perso3 = "";
													}
													myValues.put("perso3", perso3);

												} catch (NumberFormatException nfe) {
													nfe.printStackTrace();
												}
											}
										}
										// Column 1 is souhaite from colToKeep. An album marked
										// souhaite "1" locally that the server lists under a type
										// other than wishlist becomes owned and no longer wished
										// for.
										if (type.compareToIgnoreCase("wishlist") != 0 && c.getString(1).compareTo("1") == 0) {
											myValues.put("possede", "1");
											myValues.put("souhaite", "0");
										}
										// This update condition compares pathToExtrait with the id
										// as sent, without the quotes used in the query above.
										BuzzDatabase.updateRows("Album", myValues, "pathToExtrait =" + alist.get(e).get("id"), null);
									}
								}
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
						}
					}
					c.close();
				}
				// Each map, and then the list, is cleared after use to release the parsed data.
				if (alist.get(e) != null) {
					alist.get(e).clear();
				}
			}
		}
		if (alist != null) alist.clear();
	}

	/**
	 * Replaces the locally stored followed series with the server's subscription list. It uses its
	 * own HttpsRequest rather than postToServer, and stores it on owner so it can be cancelled.
	 */
	private void syncFollowedSeries() {

		messageHandler.sendMessage(createMessage(owner.activity.getString(R.string.app_synchroMSG_getFollowedSerie)));
		String link = ApiUrls.getApiUrlBySecurity("/seriesSouscriptions.php", true);
		String data = StringHelper.newBuilder("username=").append(AppSettings.getEncodedLogin()).append("&password=").append(AppSettings.getEncodedPassword()).toString();
		owner.httpClient = new HttpsRequest();
		String str = null;

		try {
			str = owner.httpClient.post(link, data);

			MettanLogger.logError(StringHelper.newBuilder(" :").append(str).toString());
			if (str == null) return;

			PlistParser plist = new PlistParser();

			try {
				Xml.parse(str, plist);
			} catch (SAXException e) {
				e.printStackTrace();

			}

			HashMap<String, Object> data1 = plist.getResult();
			if (data1 != null && data1.containsKey("result")) {
				// The list is replaced only when the reply has a result key whose value is null or
				// "1". Any other result keeps the current followed albums.
				if (!data1.containsKey("result") || data1.get("result") == null || data1.get("result").equals("1")) {
					// This is an unchecked cast to a list of string maps. A missing subscription
					// key passes null to replaceFollowedAlbums.
					ArrayList<HashMap<String, String>> subs = (ArrayList<HashMap<String, String>>) data1.get("subscription");
					BdBuzzDatabase.replaceFollowedAlbums(subs);
				}
			}

		} catch (IOException E) {
			E.printStackTrace();
			return;
		}
		if (owner.httpClient != null) {
			owner.httpClient.cancel();
		}
	}

	/**
	 * Runs steps 1 to 9 of a sync in order, each guarded by cancelled, so a failure inside
	 * postToServer stops the remaining network steps. The final message 3 and owner.endSynchro()
	 * are sent whether or not the run was cancelled.
	 */
	private void syncAlbums() {
		MettanLogger.logInfoWithTag("MTD", "Etape 1, on envoi la totalite des idalbum en collection");

		ArrayList<String> alist = null;
		if (!cancelled) {
			messageHandler.sendMessage(createMessage("Envoi des informations de synchronisation"));

			String param1 = AppSettings.getEncodedLogin();
			String param2 = AppSettings.getEncodedPassword();

			String str = null;
			String[] colToKeepOut = new String[1];
			colToKeepOut[0] = "idAlbum";
			// Step 1 sends every non-empty local idAlbum. The reply lists the ids the server does
			// not have yet, and step 2 uploads those.
			Cursor col = BuzzDatabase.queryTableOrdered("Album", null, null, colToKeepOut);
			StringBuffer buffer = new StringBuffer(StringHelper.newBuilder("action=getUnknownAlbum&username=").append(param1).append("&pwd=").append(param2)
				.append("&data=<items>").toString());
			if (col.moveToFirst()) {
				do {
					String idAlbum = col.getString(0);
					if (idAlbum != null && idAlbum.compareTo("") != 0) {
						buffer.append("<item>");
						buffer.append(idAlbum);
						buffer.append("</item>");
					}

					// Cancelling stops the scan, but the partial list is still closed.
					// postToServer then returns null because cancelled is set.
					if (cancelled) break;

				} while (col.moveToNext());
			}
			buffer.append("</items>");
			col.close();
			// Les identifiants de connexion ne sont pas journalisés.
			MettanLogger.logError(StringHelper.newBuilder("xmlData : ").append(buffer.substring(buffer.indexOf("&data="))).toString());
			str = postToServer(buffer.toString());
			MettanLogger.logErrorWithTag("syncro", StringHelper.newBuilder("sendAlbumReturn : ").append(str).toString());
			alist = AppUtils.parseXmlString(str);
		}
		MettanLogger.logDebugWithTag("MTD", StringHelper.newBuilder("le serveur a repondu ").append(
			alist != null && alist.size() > 0 ? StringHelper.newBuilder("il m'en manque ").append(alist.size()).toString() : "c'est bon j'ai tout").toString()
		);
//		*************************** ETAPE 2
		if (!cancelled && alist != null && alist.size() > 0) {
			messageHandler.sendMessage(createMessage("Envoi des albums"));
			// Builds the tail of an OR chain. With ids 12 and 34 it reads "12" or idAlbum = "34"),
			// and after the "(idAlbum" key it selects both albums inside one pair of parentheses.
			StringBuffer idAlb = new StringBuffer("\"");
			idAlb.append(alist.get(0));
			for (int i = 1; i < alist.size(); ++i) {
				idAlb.append("\" or idAlbum = \"");
				idAlb.append(alist.get(i));
			}
			idAlb.append("\")");

			// Joins each Album to its Serie. The Serie columns are aliased with a "Serie." prefix
			// so the loop below can tell them from album columns.
			Cursor c = BuzzDatabase.queryTableOrdered("Album, Serie", new String[][]{{"Album.idSerie", "Serie.idSerie"}, {"(idAlbum", idAlb.toString()}}, null, new String[]{"Album.*", "Serie.idSerie AS \"Serie.idSerie\", Serie.etat AS \"Serie.etat\", Serie.image AS \"Serie.image\", Serie.info AS \"Serie.info\", Serie.internet AS \"Serie.internet\", Serie.origine AS \"Serie.origine\", Serie.plancheURL AS \"Serie.plancheURL\", Serie.titre AS \"Serie.titre\""});
			int totalSize = c.getCount();
			int i = 0;
			// The outer loop starts one POST request per batch. The inner loop has already
			// advanced the cursor, so moveToPosition(i) lands on the first row not yet sent.
			while (c.moveToPosition(i) && !cancelled) {
				StringBuffer buffer = new StringBuffer("action=setAlbumDetail&username=");
				buffer.append(AppSettings.getEncodedLogin());
				buffer.append("&pwd=");
				buffer.append(AppSettings.getEncodedPassword());
				buffer.append("&data=<albums>");
				buffer.append("\n");
				// Les albums sont envoyés par paquets de 100 au plus.
				int batchEnd = i + 100;
				// With 250 albums, i stops at 100, 200 and 250, which gives three requests of 100,
				// 100 and 50 albums.
				while (true) {
					// i is incremented here, so it counts the albums already written into any
					// buffer.
					messageHandler.sendMessage(createMessage(StringHelper.newBuilder("Envoi des albums... ").append(++i).append(" / ").append(totalSize).toString()));
					buffer.append("<album>");
					buffer.append("\n");
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < c.getColumnCount(); ++j) {
						String pColum = c.getColumnName(j);
						MettanLogger.logError((j + 1) + " / columnName : " + pColum);
						String column = null;
						String column2 = null;
						if (pColum == null) continue;
						// Series columns go into map under the server's names: titre becomes
						// titreserie, info becomes commentaireserie, origine becomes origineserie
						// and image becomes plancheserie. plancheURL is dropped, and idSerie, etat
						// and internet keep their names. pColum is nulled so these columns are not
						// also written as album fields.
						if (pColum.startsWith("Serie.")) {
							column = pColum.replace("Serie.", "");
							if (column.compareTo("titre") == 0) {
								column = "titreserie";
							} else if (column.compareTo("info") == 0) {
								column = "commentaireserie";
							} else if (column.compareTo("origine") == 0) {
								column = "origineserie";
							} else if (column.compareTo("image") == 0) {
								column = "plancheserie";
							} else if (column.compareTo("plancheURL") == 0) {
								column = null;
							}
							pColum = null;

						} else {
							// Album columns are renamed to the server's names: plancheURL to
							// planche, tome to num, versoURL to verso, couvertureURL to couverture
							// and releaseDate to dl. The local planche, verso and couverture
							// columns are not sent.
							if (pColum.compareTo("plancheURL") == 0) {
								pColum = "planche";
							} else if (pColum.compareTo("planche") == 0) {
								pColum = null;
							} else if (pColum.compareTo("tome") == 0) {
								pColum = "num";
							} else if (pColum.compareTo("versoURL") == 0) {
								pColum = "verso";
							} else if (pColum.compareTo("verso") == 0) {
								pColum = null;
							} else if (pColum.compareTo("couvertureURL") == 0) {
								pColum = "couverture";
							} else if (pColum.compareTo("couverture") == 0) {
								pColum = null;
							} else if (pColum.compareTo("releaseDate") == 0) {
								pColum = "dl";
							}
							column = null;
						}
						if (pColum != null) {

							String val = null;
							// Digital albums report their provider as "Numérique autres", and
							// integrale values stored as "false" or "true" are sent as "0" or "1".
							if (pColum.compareTo("numeriqueProvider") == 0
								&& c.getString(c.getColumnIndexOrThrow("type")).compareTo("numerique") == 0) {
								val = "Numérique autres";
							} else if (pColum.compareTo("integrale") == 0
								&& c.getString(c.getColumnIndex(pColum)).compareTo("false") == 0) {
								val = "0";
							} else if (pColum.compareTo("integrale") == 0
								&& c.getString(c.getColumnIndex(pColum)).compareTo("true") == 0) {
								val = "1";
							} else {

								val = c.getString(j);
							}
							if (val != null) {
								// The payload travels inside a form body where & separates
								// parameters, so each & is written as %26.
								val = val.replaceAll("&", "%26");
							}
							MettanLogger.logWarning(StringHelper.newBuilder("Valeur : ").append(val).toString());
							buffer.append("<");
							buffer.append(pColum);
							buffer.append("><![CDATA[");
							// A null value is appended as the text "null".
							buffer.append(val);
							buffer.append("]]></");
							buffer.append(pColum);
							buffer.append(">");
							buffer.append("\n");
						} else if (column != null) {
							if (column.compareTo("image") == 0) {
								column2 = StringHelper.newBuilder(SearchApi.catalogueHost + "/Planches/").append(c.getString(j)).toString();
							} else {
								column2 = c.getString(j);
							}
							if (column2 != null) {
								column2 = column2.replaceAll("&", "%26");
							}
							map.put(column, column2);
						}
					}
					buffer.append("<serie>");
					buffer.append("\n");
					// HashMap has no fixed order, so the serie children can appear in any order.
					for (String key : map.keySet()) {
						String varSerie = map.get(key);
						if (varSerie != null) {
							varSerie = varSerie.replaceAll("&", "%26");
						}
						buffer.append("<");
						buffer.append(key);
						buffer.append("><![CDATA[");
						buffer.append(varSerie);
						buffer.append("]]></");
						buffer.append(key);
						buffer.append(">");
						buffer.append("\n");
					}
					buffer.append("</serie>");
					buffer.append("\n");
					map.clear();
					// Fetches the distinct authors of the current album through the AuteurBAlbum
					// link table.
					Cursor cAuteur = BuzzDatabase.queryTableOrdered("Auteur, AuteurBAlbum", new String[][]{{"AuteurBAlbum.idAlbum", c.getString(c.getColumnIndex("idAlbum"))}, {"AuteurBAlbum.idAuteur", "Auteur.idAuteur"}}, null, new String[]{"DISTINCT Auteur.idAuteur, Auteur.nom, Auteur.photo, Auteur.photoURL, Auteur.prenom, Auteur.pseudo, Auteur.role"});
					buffer.append("<auteurs>");
					buffer.append("\n");
					if (cAuteur.moveToFirst()) {
						do {
							buffer.append("<auteur>");
							buffer.append("\n");
							for (int k = 0; k < cAuteur.getColumnCount(); ++k) {
								String columnName = cAuteur.getColumnName(k);
								if (columnName == null) continue;
								String value;
								// The photo column holds a file name, which is sent as a full URL
								// under the catalogue host's Photos folder.
								if (columnName.compareTo("photo") == 0) {
									value = StringHelper.newBuilder(SearchApi.catalogueHost + "/Photos/").append(cAuteur.getString(k)).toString();
								} else {
									value = cAuteur.getString(k);
								}

								buffer.append("<");
								buffer.append(columnName);
								buffer.append("><![CDATA[");
								if (value != null) {
									value = value.replaceAll("&", "%26");
								}
								buffer.append(value);
								buffer.append("]]></");
								buffer.append(columnName);
								buffer.append(">");
								buffer.append("\n");

							}
							buffer.append("</");
							buffer.append("auteur");
							buffer.append(">");
							buffer.append("\n");
						} while (cAuteur.moveToNext() && !cancelled);
					}
					buffer.append("</");
					buffer.append("auteurs");
					buffer.append(">");
					buffer.append("\n");
					cAuteur.close();
					buffer.append("</");
					buffer.append("album");
					buffer.append(">");
					buffer.append("\n");

					// A batch is closed and posted when the cursor runs out, when i reaches
					// batchEnd or when the run is cancelled. The closing albums tag is added only
					// here, and the reply is logged but not checked.
					if (!c.moveToNext() || i >= batchEnd || cancelled) {
						buffer.append("</");
						buffer.append("albums");
						buffer.append(">");

						MettanLogger.logWarning("Je send :");
						MettanLogger.logInfo(buffer.substring(buffer.indexOf("&data=")));
						String str = postToServer(buffer.toString());
						MettanLogger.logError(StringHelper.newBuilder("rep serv : ").append(str).toString());
						break;
					}
				}
			}
			c.close();
		}
//		*************************** ETAPE 3
		if (!cancelled) {
			MettanLogger.logInfoWithTag("MTD", "envoi des album synchro puis supprime");
			String str = null;

			messageHandler.sendMessage(createMessage("Envoi des albums supprimés"));
			// Step 3 reads the ids of albums deleted locally from the deleteSyncId file in the
			// app's private BdBuzz/System folder.
			File dir = new File(owner.activity.getDir("BdBuzz", Context.MODE_PRIVATE), "System");
			if (!dir.exists()) dir.mkdirs();
			File f = new File(dir, "deleteSyncId");


			if (!f.exists()) {
				MettanLogger.logDebugWithTag("MTD", "Il n'y a pas d'album a delete");
			} else {
				// f.length() is the file size in bytes, not a count of albums.
				MettanLogger.logDebugWithTag("MTD", f.length() > 0 ? StringHelper.newBuilder("Il y a ").append(f.length()).append(" a delete").toString() : "Il n'y a pas d'album a delete");
				ArrayList<String> ar = AppUtils.parseXmlFile(f);
				if (ar != null && ar.size() != 0) {
					StringBuffer ret = new StringBuffer(
						StringHelper.newBuilder("action=setDeletedAlbum&username=").append(AppSettings.getEncodedLogin()).append("&pwd=").append(AppSettings.getEncodedPassword()).append("&data=<items>").toString());
					for (int i = 0; i < ar.size(); ++i) {
						ret.append("<item>");
						ret.append(ar.get(i));
						ret.append("</item>");
					}
					ret.append("</items>");
					MettanLogger.logError(StringHelper.newBuilder("post : ").append(ret.substring(ret.indexOf("&data="))).toString());
					str = postToServer(ret.toString());
					MettanLogger.logDebugWithTag("MTD", StringHelper.newBuilder("ret serv : |").append(str).append("|").toString());
					String response = str == null ? "" : str.replace("\n", "");
					// The file is emptied only when the server answers exactly "1" once newlines
					// are removed. Otherwise the ids stay in the file and are sent again on the
					// next sync.
					if (response.compareTo("1") == 0) {
						AppUtils.writeText(f, "");
					} else {
						MettanLogger.logError("ret est != 1");
					}
				} else {
					MettanLogger.logError("ar est null ou == 0 : on se barre");

				}
			}
		}
//		*************************** ETAPE 4
		if (!cancelled) {
			MettanLogger.logError("getDeletedAlbum");
			messageHandler.sendMessage(createMessage("Synchronisation des albums supprimés"));
			String str = null;
			String[] colToKeepOut = new String[1];
			colToKeepOut[0] = "pathToExtrait";
			// Step 4 sends every synced id except those of bdbuzz and izneobybdBuzz albums. The
			// reply lists ids deleted on the server, and those rows are removed locally.
			Cursor c = BuzzDatabase.queryTableOrdered("Album", new String[][]{{"pathToExtrait !", "\"\""}, {"type !", "\"bdbuzz\""}, {"type !", "\"izneobybdBuzz\""}}, null, colToKeepOut);

			StringBuffer buffer = new StringBuffer(StringHelper.newBuilder("action=getDeletedAlbum&username=").append(AppSettings.getEncodedLogin()).append("&pwd=").append(AppSettings.getEncodedPassword()).append("&data=<items>").toString());
			MettanLogger.logError(StringHelper.newBuilder("Taille de c : ").append(c.getCount()).toString());
			if (c.moveToFirst()) {
				do {
					buffer.append("<item>");
					buffer.append(c.getString(0));
					buffer.append("</item>");
				} while (c.moveToNext());
			}
			buffer.append("</items>");
			c.close();
			MettanLogger.logError(StringHelper.newBuilder("xmlData : ").append(buffer.substring(buffer.indexOf("&data="))).toString());
			str = postToServer(buffer.toString());
			MettanLogger.logError(StringHelper.newBuilder("str : ").append(str).toString());
			ArrayList<String> ar = str == null ? null : AppUtils.parseXmlString(str);
			if (ar != null) {
				for (int i = 0; i < ar.size(); ++i)
					BuzzDatabase.deleteRows("Album", new String[]{"pathToExtrait", ar.get(i)});
			}
		}
//		*************************** ETAPE 5
		if (!cancelled) {
			messageHandler.sendMessage(createMessage("Synchronisation..."));
			MettanLogger.logInfoWithTag("MTD", "getMissingSyncID");
			// Step 5 asks which sync ids the server expects this installation, identified by its
			// install id, to confirm.
			String str = postToServer("action=getMissingSyncId&username=" + AppSettings.getEncodedLogin() + "&pwd=" + AppSettings.getEncodedPassword() + "&udid=" + AppUtils.getInstallId(owner.activity));
			MettanLogger.logDebugWithTag("MTD", StringHelper.newBuilder("getMissingSyncId rep : ").append(str).toString());
			ArrayList<String> ar = AppUtils.parseXmlString(str);
			if (ar != null && ar.size() > 0) {
				MettanLogger.logErrorWithTag("MTD", StringHelper.newBuilder("tab size : ").append(ar.size()).toString());
				String login = AppSettings.getEncodedLogin();
				String password = AppSettings.getEncodedPassword();
				String udid = AppUtils.getInstallId(owner.activity);

				StringBuffer buffer = new StringBuffer(StringHelper.newBuilder("action=confirmSyncId&username=").append(login).append("&pwd=").append(password).append("&udid=").append(udid).append("&data=<items>").toString());
				// seg starts with the first id and gains an OR clause per id. buildItemXml then
				// turns each chain into items for the ids that exist locally.
				StringBuffer seg = new StringBuffer(StringHelper.newBuilder("\"").append(ar.get(0)).append("\"").toString());
				int deepSize = 0;

				// La requete locale est decoupee par segments de 800 identifiants.
				for (int i = 0; i < ar.size(); ++i) {
					seg = seg.append("OR pathToExtrait = \"" + ar.get(i) + "\"");

					++deepSize;
					// The chain is flushed every 800 ids and restarted with the next id, which
					// keeps each local query bounded. With 1000 ids there is one flush at 800 and
					// a final one for the rest.
					if (deepSize >= 800) {
						MettanLogger.logErrorWithTag("MTD", StringHelper.newBuilder("deepSize ").append(deepSize).append(" on segmente").toString());
						buffer.append(buildItemXml(seg.toString()));
						deepSize = 0;
						seg = new StringBuffer(StringHelper.newBuilder("\"").append(ar.get(Math.min(i + 1, ar.size() - 1))).append("\"").toString());
					}
				}

				// Ids left after the last flush are queried here. deepSize is 0 only when the
				// count is an exact multiple of 800.
				if (deepSize > 0) {
					buffer.append(buildItemXml(seg.toString()));
				}


				buffer.append("</items>");

				MettanLogger.logWarningWithTag("MTD", "fin, final deepsize : " + deepSize);

				// The confirmation reply is logged only.
				String put = postToServer(buffer.toString());
				MettanLogger.logDebugWithTag("MTD", StringHelper.newBuilder("send final missingsyncid rep : ").append(put).toString());
			}
		}

//		*************************** ETAPE 6
		if (!cancelled) {
			String[] colToKeepOut = null;
			MettanLogger.logInfoWithTag("MTD", "sendUnSyncAlbum");
			messageHandler.sendMessage(createMessage("Comparaison des bases"));
			colToKeepOut = new String[]{"id", "idAlbum", "pretA", "type", "possede"};

			// Step 6 selects albums with no sync id, whether empty or null, again leaving out
			// bdbuzz and izneobybdBuzz albums.
			Cursor col = BuzzDatabase.queryTableOrdered("Album", new String[][]{{"(pathToExtrait", "\"\" OR pathToExtrait is null) AND type != \"bdbuzz\" AND type != \"izneobybdBuzz\""}}, null, colToKeepOut);
			MettanLogger.logInfoWithTag("MTD", StringHelper.newBuilder("unsync album : ").append(col.getCount()).toString());
			if (col.getCount() == 0) {
				col.close();
			} else {
				String param1 = AppSettings.getEncodedLogin();
				String param2 = AppSettings.getEncodedPassword();
				String udid = AppUtils.getInstallId(owner.activity);

				StringBuffer buffer = new StringBuffer(StringHelper.newBuilder("action=setUnSyncAlbum&udid=").append(udid).append("&username=").append(param1).append("&pwd=").append(param2).append("&data=<items>").toString());
				if (col.moveToFirst()) {
					String numeriqueProvider;

					MettanLogger.logError(StringHelper.newBuilder("type : ").append(col.getString(col.getColumnIndex("type"))).toString());
					do {

						buffer.append("<item><idreq>");
						// idreq is the row's cursor position. The server answers with
						// idreq-to-syncId pairs, and those are used below to find the same row
						// again.
						buffer.append(col.getPosition() + "</idreq>");
						buffer.append("<idalbum>");
						buffer.append(col.getString(col.getColumnIndex("idAlbum")));
						buffer.append("</idalbum>");
						buffer.append("<pret><![CDATA[");
						buffer.append(col.getString(col.getColumnIndex("pretA")));
						buffer.append("]]></pret>");
						String albumType = col.getString(col.getColumnIndex("type"));

						String possede = col.getString(col.getColumnIndex("possede"));
						// A possede of "0" means the album is not owned, so it is sent as Wishlist
						// whatever its stored type.
						if (possede.compareTo("0") == 0) {
							albumType = "Wishlist";
						}
						buffer.append("<albumtype>");
						buffer.append(albumType);
						buffer.append("</albumtype>");
						numeriqueProvider = (albumType.compareTo("numerique") == 0) ? "Numérique autres" : "";
						buffer.append("<numeriqueprovider>");
						buffer.append(numeriqueProvider);
						buffer.append("</numeriqueprovider></item>");
					} while (col.moveToNext());
				}
				buffer.append("</items>");
				MettanLogger.logInfo(StringHelper.newBuilder("xmlData : ").append(buffer.substring(buffer.indexOf("&data="))).toString());

				String ph = postToServer(buffer.toString());
				MettanLogger.logWarningWithTag("MTD", StringHelper.newBuilder("ret serveur : ").append(ph).toString());
				IdMapXmlHandler imxh = new IdMapXmlHandler();
				try {
					if (ph != null) Xml.parse(ph, imxh);
				} catch (org.xml.sax.SAXException e1) {
					e1.printStackTrace();
				}
				// A null reply gives an empty map, so no rows are updated and no confirmation is
				// sent.
				HashMap<String, String> map = ph == null ? new HashMap<String, String>() : imxh.getIdMap();
				MettanLogger.logDebugWithTag("MTD", StringHelper.newBuilder("maj de ").append(map.size()).append(" syncId").toString());
				if (map.size() > 0) {
					int pos = 0;
					int md = map.size();
					for (String key : map.keySet()) {
						++pos;
						// Progress is an integer percent; with 3 entries it reports 33, 66 and
						// 100.
						int rm = pos * 100 / md;
						messageHandler.sendMessage(createMessage(StringHelper.newBuilder("Comparaison des bases... ").append(rm).append("%").toString()));
						int index = Integer.parseInt(key);
						MettanLogger.logDebug("for key : " + key + " val : " + map.get(key) + " index cursor : " + index);
						// Relies on col still holding the same rows as when the request was built,
						// which is why it is closed only after this loop. Keys outside the
						// cursor's range are skipped.
						if (col.moveToPosition(index)) {
							String id = col.getString(col.getColumnIndex("id"));
							MettanLogger.logError("index : " + index + " id : " + id + " syncID : " + map.get(key));
							ContentValues myValues = new ContentValues();
							myValues.put("pathToExtrait", map.get(key));
							BuzzDatabase.updateRows("Album", myValues, "id =" + id, null);
						}
					}
					// The confirmation is sent only after at least one pair came back.
					ph = "action=confirmUnSyncAlbum&udid=" + udid + "&username=" + param1 + "&pwd=" + param2;
					MettanLogger.logInfo(StringHelper.newBuilder("confirm post : ").append(ph.substring(0, ph.indexOf("&pwd="))).toString());
					ph = postToServer(ph);
					MettanLogger.logError(StringHelper.newBuilder("retu : ").append(ph).toString());
				}
				col.close();
			}
		}
//		*************************** ETAPE 7
		if (!cancelled) {
			String[] colToKeepOut = new String[1];
			MettanLogger.logInfoWithTag("MTD", "getUnSyncAlbum");
			messageHandler.sendMessage(createMessage("Réception des albums"));
			colToKeepOut[0] = "pathToExtrait";
			// Step 7 sends every sync id already known locally, so the server returns only the
			// albums this device lacks.
			Cursor c = BuzzDatabase.queryTableOrdered("Album", new String[][]{{"pathToExtrait!", "\"\" AND type != \"bdbuzz\" AND type != \"izneobybdBuzz\""}}, null, colToKeepOut);

			String login = AppSettings.getEncodedLogin();
			String password = AppSettings.getEncodedPassword();

			StringBuffer buffer = new StringBuffer("<items>");
			if (c.moveToFirst()) {
				do {
					buffer.append("<item>");
					buffer.append(c.getString(0));
					buffer.append("</item>");
				} while (c.moveToNext());
			}
			buffer.append("</items>");
			c.close();
			boolean haveNext = true;
			int arrayPos = 0;
			ArrayList<HashMap<String, String>> addedAlbum = new ArrayList<HashMap<String, String>>();
			// Pages are fetched with pos 0, 1, 2 and so on. Paging stops on a null reply or on a
			// page whose size is not 100, so 230 missing albums take pages of 100, 100 and 30.
			while (haveNext && !cancelled) {
				messageHandler.sendMessage(createMessage(StringHelper.newBuilder("Téléchargement des albums\n").append(arrayPos * 100).append("...").append((arrayPos + 1) * 100).toString()));
				String str = postToServer("action=getUnSyncAlbum&username=" + login + "&pwd=" + password + "&data=" + buffer.toString() + "&pos=" + arrayPos);
				if (str == null) haveNext = false;
				else
				{
					AlbumXmlHandler axh = new AlbumXmlHandler();
					try {
						Xml.parse(str, axh);
					} catch (org.xml.sax.SAXException e1) {
						e1.printStackTrace();
					}
					ArrayList<HashMap<String, String>> ar = axh.getItems();
					MettanLogger.logWarningWithTag("MTD", ar.size() + " album unsync a ajoute");
					for (int i = 0; i < ar.size(); ++i) {
						HashMap<String, String> item = ar.get(i);
						String type = (String) StorageUtils.getMapValue(item, "albumtype");
						if (item != null && type != null) {
							int albumType = -1;
							// Server types map to local type codes: papier is 1, numerique is 2
							// and wishlist is 6. Other types are not stored.
							if (type.compareToIgnoreCase("papier") == 0) {
								albumType = 1;
							}
							if (type.compareToIgnoreCase("wishlist") == 0)
								albumType = 6;
							else if (type.compareToIgnoreCase("numerique") == 0) {
								albumType = 2;
							}
							if (albumType > -1) {
								new AlbumStore().storeAlbum(item, albumType);
								addedAlbum.add(item);
							}
							item.clear();
						}
					}
					if (ar.size() != 100) haveNext = false;
					ar.clear();
				}
				++arrayPos;
			}
		}
//		*************************** ETAPE 8
		if (!cancelled) receiveModifications();
		if (!cancelled) sendModifications();

		if (!cancelled) {
			// The current time in epoch milliseconds, the form that receiveModifications and
			// sendModifications parse back.
			Timestamp ts = new Timestamp(Calendar.getInstance().getTime().getTime());
			AppSettings.lastSyncDate = StringHelper.newBuilder("").append(ts.getTime()).toString();
			AppSettings.firstSynchro = false;
			// Persists the new sync date and the cleared firstSynchro flag.
			AppSettings.saveSettings("Run begin Sync");
		}

//		*************************** ETAPE 9 ajout series suivies
		if (!cancelled) syncFollowedSeries();

		// Also reached after a cancel, so the handler and the owner always learn that the run
		// ended.
		messageHandler.sendEmptyMessage(3);
		owner.endSynchro();
	}


	/**
	 * Sends local edits made after lastSyncDate for albums that have a sync id. A lastSyncDate
	 * that is not a number, including null or empty on a first sync, ends the method before
	 * anything is sent.
	 */
	private void sendModifications() {
		MettanLogger.logError("sendModificationSince");
		messageHandler.sendMessage(createMessage("Envoi des modifications"));
		long lastSync;
		try {
			lastSync = Long.parseLong(AppSettings.lastSyncDate);
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
			return;
		}
		Timestamp timeStamp = new Timestamp(lastSync);

		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Selects rows with a non-empty sync id whose dateEdited is later than the formatted last
		// sync time, compared through SQLite datetime.
		Cursor c = BuzzDatabase.queryTable("Album", new String[][]{{"pathToExtrait!", StringHelper.join3("\"\" AND dateEdited > datetime('", s.format(timeStamp), "')")}});

		if (c.moveToFirst()) {
			StringBuffer buffer = new StringBuffer(
					StringHelper.newBuilder("action=setModificationSince&username=")
							.append(AppSettings.getEncodedLogin())
							.append("&pwd=")
							.append(AppSettings.getEncodedPassword())
							.append("&data=<items>").toString());
			do {
				buffer.append("<item><syncid>");
				buffer.append(c.getString(c.getColumnIndex("pathToExtrait")));
				buffer.append("</syncid><idalbum>");
				buffer.append(c.getString(c.getColumnIndex("idAlbum")));
				buffer.append("</idalbum><pret><![CDATA[");
				buffer.append(c.getString(c.getColumnIndex("pretA")));
				buffer.append("]]></pret><albumtype>");
				String albumType = c.getString(c.getColumnIndex("type"));
				buffer.append(albumType);
				buffer.append("</albumtype>");
				String numeriqueProvider = albumType.compareTo("numerique") == 0 ? "Numérique autres" : "";
				buffer.append("<numeriqueprovider>");
				buffer.append(numeriqueProvider);
				buffer.append("</numeriqueprovider><modifDate>");
				buffer.append(c.getString(c.getColumnIndex("dateEdited")));
				buffer.append("</modifDate><perso1>");
				buffer.append(c.getString(c.getColumnIndex("perso1")));
				buffer.append("</perso1><perso2>");
				buffer.append(c.getString(c.getColumnIndex("perso2")));
				buffer.append("</perso2><perso3>");

				String perso3 = c.getString(c.getColumnIndex("perso3"));
				String perso3Complete = "";
				if (perso3 != null) {
					// Converts the stored "day month year" form back to year-month-day without
					// zero padding. For example, "7 Mars 2015" becomes "2015-3-7" when MonthParser
					// returns 3. Any other form sends an empty perso3.
					String date[] = perso3.split(" ");
					if (date.length == 3) {
						// date[0] = jour, date[1] = mois, date[2] = annee

						try {
							int jour = Integer.parseInt(date[0]);
							int annee = Integer.parseInt(date[2]);

							MonthParser mp = new MonthParser();
							int mois = mp.parseMonth(date[1]);
							if (mois > 0) {
								perso3Complete = annee + "-" + mois + "-" + jour;
							}

						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						}
					}
				}
				buffer.append(perso3Complete);
				buffer.append("</perso3><perso4>");
				buffer.append(c.getString(c.getColumnIndex("perso4")));
				buffer.append("</perso4></item>");
			} while (c.moveToNext());
			buffer.append("</items>");
			MettanLogger.logError(StringHelper.newBuilder("post : ").append(buffer.substring(buffer.indexOf("&data="))).toString());
			// The reply is logged only.
			String str = postToServer(buffer.toString());
			MettanLogger.logError(StringHelper.newBuilder("ret : ").append(str).toString());
		}
		c.close();
	}

	/**
	 * Posts the given form body to SyncManager.syncUrl and returns the reply text. It returns null
	 * when cancelled, when the URL is not https, or on any failure.
	 */
	private String postToServer(String postParams) {
		URL url = null;
		OutputStreamWriter wr = null;
		InputStream is = null;

		try {
			// cancelled is checked before building the URL, before opening the connection and
			// again after writing, so a cancel between these stages stops the request.
			if (cancelled) return null;
			url = new URL(SyncManager.syncUrl);
			String protocol = url.getProtocol();
			if (!protocol.toLowerCase(Locale.ROOT).equals("https")) {
				MettanLogger.logErrorWithTag("SIPD error", "runDeleteAlbumOnServ : bad url protocol (must be https)");
				return null;
			}

			if (cancelled) return null;
			// Stored on owner so cancelWork can disconnect it from another thread and end a
			// blocked read.
			owner.connection = (HttpURLConnection) url.openConnection();
			owner.connection.setDoInput(true);
			owner.connection.setDoOutput(true);
			owner.connection.setRequestMethod("POST");

			String text = null;
			try {
				wr = new OutputStreamWriter(owner.connection.getOutputStream());
				wr.write(postParams);
				wr.flush();

				if (cancelled) return null;
				is = owner.connection.getInputStream();
				text = HttpsRequest.readStream(is);
			} finally {
				if (wr != null)
					wr.close();
				if (is != null)
					is.close();
				owner.connection.disconnect();
			}

			return text;
		} catch (MalformedURLException e) {
			MettanLogger.logError("malformed excpetion");

			Message message = new Message();
			message.what = 2;
			message.obj = "URL incorrect";
			messageHandler.sendMessage(message);
			e.printStackTrace();
		} catch (IOException e) {
			// An IOException reports what 1 only if no cancel was seen yet. It then sets
			// cancelled, so every later step is skipped.
			if (!cancelled) messageHandler.sendEmptyMessage(1);
			cancelled = true;
			MettanLogger.logError("ioexception");
			e.printStackTrace();
		} catch (Exception e) {
			MettanLogger.logError("exption");
			cancelled = true;
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Entry point of the thread. Mode 0 clears the server collection and, on success, resyncs
	 * everything from the device. Mode 2 drops the local collection and rebuilds it from the
	 * server. Mode 1 runs a normal sync. Only the paths that reach syncAlbums end with message 3
	 * and owner.endSynchro().
	 */
	@Override
	protected void doWork() {
		MettanLogger.logError("run");
		if (mode == 0) {
			messageHandler.sendMessage(createMessage("Suppresion des albums de la base en ligne..."));
			String delteRet = postToServer("action=deleteAllAlbum&username=" + AppSettings.getEncodedLogin() + "&pwd=" + AppSettings.getEncodedPassword());
			MettanLogger.logErrorWithTag("Syncro", StringHelper.newBuilder("DeleteAllAlbum reponse : ").append(delteRet).toString());

			// Only a reply of "1" after trimming counts as success.
			if (delteRet != null && delteRet.trim().compareTo("1") == 0) {
				// Tous les albums locaux sont marques comme non synchronises.
				Date now = new Date();
				String editDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
				ContentValues myValues = new ContentValues();
				// Clearing every sync id and stamping dateEdited with the current time makes each
				// local album count as unsynced, so step 6 registers it again.
				myValues.put("pathToExtrait", "");
				myValues.put("dateEdited", editDate);
				BuzzDatabase.updateRows("Album", myValues, null, null);
				syncAlbums();
			} else if (!cancelled) { // a network error has already been reported
				Handler uiHandler = messageHandler;
				Message message = new Message();
				message.what = 2;
				message.obj = "Serveur error, réééssayez plus tard";
				uiHandler.sendMessage(message);
			}
		} else if (mode == 2) {
			// Keeps only bdbuzz and izneobybdBuzz albums; step 7 downloads the rest again.
			BuzzDatabase.getDatabase().delete("Album", "type != ? AND type != ?", new String[]{"bdbuzz", "izneobybdBuzz"});
			File dir = new File(owner.activity.getDir("BdBuzz", Context.MODE_PRIVATE), "System");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(dir, "deleteSyncId");
			try {
				// Emptying deleteSyncId stops step 3 from sending deletions recorded before the
				// wipe.
				FileWriter fw = new FileWriter(f, false);
				fw.write("");
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			syncAlbums();
		} else if (mode == 1) {
			syncAlbums();

		}
	}

	/**
	 * Sends what -2, then sets cancelled so pending steps and later postToServer calls stop. When
	 * interruption is allowed it also disconnects the live connection, so a blocked read fails at
	 * once, before the base class handles the cancel.
	 */
	@Override
	protected void cancelWork(boolean mayInterruptIfRunning) {
		if (messageHandler != null) {
			MettanLogger.logError("cancel msg");
			messageHandler.sendEmptyMessage(-2);
		}

		cancelled = true;
		if (owner.connection != null && mayInterruptIfRunning) {
			owner.connection.disconnect();
		}
		super.cancelWork(mayInterruptIfRunning);
	}

}
