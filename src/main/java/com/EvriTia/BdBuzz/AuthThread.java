/*
 * Performs a login (action 1) or a registration (action 2) on a worker thread, posting URL-encoded
 * form data and parsing the XML reply into a map. The credentials are read from text fields held
 * by the shared Infos object. On success the login and password are stored in AppSettings and
 * saved. The outcome is a Message sent to infos.progressHandler from the finally block, so exactly
 * one message goes out per run. Its codes are: 4 login accepted, 2 login refused or I/O error, 5
 * server unreachable, 1 registered, 3 registration refused.
 */
package com.EvriTia.BdBuzz;

import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.network.ApiUrls;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

class AuthThread extends Thread {
	final Infos								infos;
	/**
	 * The action is 1 for login and 2 for registration. Any other value skips both branches and
	 * sends an empty message with what 0.
	 */
	private int								action;

	public AuthThread(Infos infos, int action) {
		super();
		this.infos = infos;
		this.action = action;
	}

	@Override
	public void run() {
		
		HttpsRequest client = new HttpsRequest();
		Message msg = new Message();
		
		try {
			
			/* Action CONNEXION */
			if (this.action == 1) {
				
				String ret = null;
				// Each value is URL-encoded as UTF-8. When gcmToken is null, string concatenation
				// sends the literal text "null" as the token.
				String post = "password=" + URLEncoder.encode(this.infos.connectPasswordField.getText().toString(), "UTF-8") + "&username=" + URLEncoder.encode(this.infos.connectUserField.getText().toString(), "UTF-8") + "&token=" + (this.infos.gcmToken == null ? null : URLEncoder.encode(this.infos.gcmToken, "UTF-8"));
				String url = ApiUrls.getApiUrlBySecurity("/login_bdBuzz.php", Boolean.TRUE);
				
				ret = client.post(url, post);
				MettanLogger.logError("ret : " + ret);

				if (ret != null) {
					InputStream in = new ByteArrayInputStream(ret.getBytes());
					XmlFeedReader xmlReader = new XmlFeedReader(in, 21);
					HashMap xmlResults = xmlReader.parseMap();
					
					// Only an "authent" value of exactly "1" counts as success; a missing key or
					// any other value gives code 2.
					if (xmlResults.containsKey("authent") && ((String) xmlResults.get("authent")).toString().equals("1")) {
						AppSettings.setLogin(this.infos.connectUserField.getText().toString());
						AppSettings.setPassword(this.infos.connectPasswordField.getText().toString());
						AppSettings.saveSettings("connection");

						// Code 4 is sent either way; obj holds the fetched rights only when
						// "hasRight" is "1", and null otherwise.
						if (xmlResults.containsKey("hasRight") && ((String) xmlResults.get("hasRight")).compareTo("1") == 0) {
							msg.obj = AppSettings.fetchRights();
						} else {
							msg.obj = null;
						}

						msg.what = 4;
					} else {
						msg.what = 2;
					}
				} else {
					// A null reply is reported as code 5, with a readable reason in obj.
					msg.obj = "Impossible de joindre le serveur";
					msg.what = 5;
				}
			/* Action ENREGISTREMENT */
			} else if (this.action == 2) {
				
				String ret = null;
				String post = "password=" + URLEncoder.encode(this.infos.registerPasswordField.getText().toString(), "UTF-8") + "&username=" + URLEncoder.encode(this.infos.registerUserField.getText().toString(), "UTF-8") + "&email="
							+ URLEncoder.encode(this.infos.registerMailField.getText().toString(), "UTF-8");
				String host = ApiUrls.getApiUrlBySecurity("/register.php", Boolean.TRUE);
				
				ret = client.post(host, post);
				if (ret == null) {
					msg.obj = "Impossible de joindre le serveur";
					msg.what = 5;
					// This return still runs the finally block, so the code 5 message is sent.
					return;
				}
				InputStream in = new ByteArrayInputStream(ret.getBytes());
				XmlFeedReader xmlReader = new XmlFeedReader(in, 22);
				HashMap xmlResults = xmlReader.parseMap();

				if (xmlResults.containsKey("register") && ((String) xmlResults.get("register")).toString().equals("1")) {
					AppSettings.setLogin(this.infos.registerUserField.getText().toString());
					AppSettings.setPassword(this.infos.registerPasswordField.getText().toString());
					AppSettings.saveSettings("register");
					msg.what = 1;
				} else {
					// On a refusal, the server's "message" text is forwarded as obj with code 3.
					String retour = ((String) xmlResults.get("message")).toString();
					msg.what = 3;
					msg.obj = retour;
				}
			}
		} catch (IOException e) {
			// After an IOException msg carries code 2 and is sent once from finally.
			msg.what = 2;
			e.printStackTrace();
		} finally {
			// This runs on every path, including the early return and the IOException branch.
			this.infos.progressHandler.sendMessage(msg);
		}
	}
}
