/*
 * Worker thread that asks the server to validate an album purchase and, on success, records the
 * right and fetches the album data. Only mode -1 does any work. It splits the CollectionItem into
 * IdentifierParts, computes an HMAC-SHA1 over a string built from the credentials, and posts to
 * the free-album or paid-album endpoint chosen by the tier. It then parses the XML result and
 * sends one Message to the AlbumSyncHandler: what 1 with the search data as obj on success, and
 * what 2 for every other outcome.
 */
package com.EvriTia.BdBuzz;

import android.os.Message;

import app.util.strings.StringHelper;

import com.EvriTia.BdBuzz.network.ApiUrls;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class ReceiptRequestThread extends Thread {
	private CollectionItem item;
	private AlbumSyncHandler handler;
	private int mode;

	public ReceiptRequestThread(CollectionItem item, AlbumSyncHandler handler, int mode) {
		this.item = item;
		this.handler = handler;
		this.mode = mode;
	}

	@Override
	public void run() {
		// Any mode other than -1 does nothing and sends no message.
		switch (mode) {
			case -1:
				CollectionItem item = this.item;
				HashMap task_result = new HashMap();
				String key = item.key;
				IdentifierParts i = null;

				// Keys starting with 'I' use the four-argument parts, and the key is normalised to
				// "I"; that value later selects rawValue as the album id.
				if (key != null && key.charAt(0) == 'I') {
					i = new IdentifierParts(item.key, item.value, item.tag, item.order);
					key = "I";
				} else {
					i = new IdentifierParts(item.key, item.value);

					// For other keys, a free-of-the-week item (order "1") with tier a0 copies its
					// tag into thirdPart so that it takes the free endpoint.
					if (item.order.compareTo("1") == 0 && item.tag.compareToIgnoreCase("a0") == 0) {
						i.thirdPart = item.tag;
					}
				}
				
				String hashSecured = "";
				// The string to sign is the last character of the encoded password, then the
				// prefix, then the encoded login. For example, password "abc9", prefix "123" and
				// login "bob" give "9123bob".
				String preHash = AppSettings.getEncodedPassword().substring(AppSettings.getEncodedPassword().length() - 1, AppSettings.getEncodedPassword().length()) + i.prefix
								+ AppSettings.getEncodedLogin();
				
				try {
					// If hashing throws, hashSecured stays empty and the request is still sent
					// with an empty hash.
					hashSecured = StorageUtils.computeHmacSha1(preHash);
				} catch (InvalidKeyException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				
				// Free albums (tier a0) use a separate endpoint
				String url;
				String post = null;
				
				// Only "a0" or "A0" exactly selects the free endpoint.
				if (i.thirdPart.compareTo("a0") == 0 || i.thirdPart.compareTo("A0") == 0) {
					url = ApiUrls.getApiUrlBySecurity("getReceiptFreeData.php", Boolean.TRUE);
					String idAlbum = "";
					
					// For 'I' keys id_book is the raw value; otherwise it is the prefix.
					if (key.equals("I"))
						idAlbum = i.rawValue;
					else {
						idAlbum = i.prefix;
					}
					
					post = StringHelper.newBuilder("username=").append(AppSettings.getEncodedLogin()).append("&id_book=").append(idAlbum).append("&idBDGest=")
									.append(i.extra).append("&freeOfTheWeek=").append(item.order).toString();
				} else {
					url = ApiUrls.getApiUrlBySecurity("/getReceiptDataAndroid.php", Boolean.TRUE);
					post = StringHelper.newBuilder("password=").append(AppSettings.getEncodedPassword()).append("&username=").append(AppSettings.getEncodedLogin())
									.append("&idalbum=").append(i.prefix).append("&idbdgest=").append(i.extra).append("&hash=").append(hashSecured)
									.append("&palier=").append(i.thirdPart).toString();
				}
				
				int result;
				try {
					HttpsRequest client = new HttpsRequest();
					String readHtml = client.post(url, post);
					readHtml = readHtml.replaceAll("\n", "");
					InputStream in = new ByteArrayInputStream(readHtml.getBytes());
					XmlFeedReader xmlReader = new XmlFeedReader(in, 7);
					ArrayList xmlResults = xmlReader.parseResults();
					
					// Result codes: 1 accepted, 3 refused, 4 no usable result element. An accepted
					// receipt is also stored in AppSettings.rights, keyed by prefix.
					if (xmlResults != null && xmlResults.size() > 0 && ((HashMap) xmlResults.get(0)).containsKey("result")) {
						if (((HashMap) xmlResults.get(0)).get("result").toString().equals("1")) {
							result = 1;
							AppSettings.rights.put(i.prefix, i.extra);
						} else {
							result = 3;
						}
					} else {
						result = 4;
					}
				} catch (IOException e) {
					e.printStackTrace();
					result = 2;
				} catch (Throwable e) {
					e.printStackTrace();
					result = 2;
				}
				// Codes 3 and 4 are collapsed into 2 here, so the handler only ever sees 1 or 2.
				if (result == 1) {
					HashMap fill = new HashMap();
					fill.put("IdAlbum", item.value);
					fill.put("sourcetarget", "bdbuzz");
					SearchApi api = new SearchApi();
					// The album data is fetched by item.value as IdAlbum, with search mode 1.
					task_result.put("data", api.search(fill, 1));
				} else {
					result = 2;
				}
				task_result.put("Fret", new Integer(result));
				Message msg = new Message();
				msg.what = ((Integer) task_result.get("Fret")).intValue();

				// obj is set only when the search returned something non-null.
				if (task_result.containsKey("data") && task_result.get("data") != null) {
					msg.obj = task_result.get("data");
				}
				this.handler.sendMessage(msg);
				break;
		}
	}
}
