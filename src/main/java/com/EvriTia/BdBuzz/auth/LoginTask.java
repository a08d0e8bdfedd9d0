/*
 * Sends the login request: it posts the URL-encoded credentials and an optional token to the login
 * endpoint, parses the XML reply into a map and, when the server accepts, stores the login in
 * AppSettings. Results reach LoginHandler as messages. Message 2 goes out right after the settings
 * are saved. One final message follows: either 1 with the rights list or null, or -1 with an error
 * text.
 */
package com.EvriTia.BdBuzz.auth;

import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.HttpsRequest;
import com.EvriTia.BdBuzz.XmlFeedReader;
import com.EvriTia.BdBuzz.network.ApiUrls;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class LoginTask extends LoadingThread {
    final LoginActivity owner;
    private LoginHandler handler;
    private String username;
    private String password;
    private String token;

    public LoginTask(LoginActivity loginActivity, LoginHandler handler, String password, String username, String token) {
        this.owner = loginActivity;
        this.username = username;
        this.password = password;
        this.token = token;
        this.handler = handler;
    }

    @Override
    protected void doWork() {
        // Starts from the raw values so that, if encoding fails, the request is still sent with
        // them unencoded.
        String encodedPassword = this.password;
        String encodedUsername = this.username;
        try {
            encodedPassword = URLEncoder.encode(this.password, "UTF-8");
            encodedUsername = URLEncoder.encode(this.username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String postValues = "password=" + encodedPassword + "&username=" + encodedUsername;
        // The token is appended only when it is non-null and non-empty, and it is not URL-encoded.
        if (this.token != null && this.token.length() > 0) {
            postValues = postValues + "&token=" + this.token;
        }
        Message message = new Message();
        HttpsRequest httpsRequest = new HttpsRequest();
        try {
            String result = httpsRequest.post(ApiUrls.getApiUrlBySecurity("/login_bdBuzz2.php",  Boolean.valueOf(true)), postValues);
            boolean hasRight = true;
            if (result != null) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(result.getBytes());
                HashMap<String, Object> data = new XmlFeedReader(inputStream, 21).parseMap();
                // The login counts as accepted only when "authent" is present and equals "1"; a
                // missing key or any other value gives -1. A non-String value throws and ends in
                // the catch below.
                if (!data.containsKey("authent") || !((String) data.get("authent")).toString().equals("1")) {
                    message.obj = "Identifiant incorrect";
                    message.what = -1;
                } else {
                    // The server may return its own form of the username, which then replaces the
                    // typed one before it is saved.
                    if (data.containsKey("username")) {
                        this.username = (String) data.get("username");
                    }
                    AppSettings.setLogin(this.username);
                    AppSettings.setPassword(this.password);
                    if (data.containsKey("displayedName")) {
                        AppSettings.userName = (String) data.get("displayedName");
                    }
                    AppSettings.saveSettings("connection");
                    // This is sent before the rights are fetched, so the handler still receives 2
                    // even if a later step throws and the final message becomes -1.
                    this.handler.sendEmptyMessage(2);

                    // "hasRight" must be exactly "1"; otherwise obj stays null and the handler
                    // skips the album update but still finishes the login.
                    if (!data.containsKey("hasRight") || ((String) data.get("hasRight")).compareTo("1") != 0) {
                        hasRight = false;
                    }
                    if (hasRight) {
                        message.obj = AppSettings.fetchRights();
                    } else {
                        message.obj = null;
                    }
                    message.what = 1;
                }
            } else {
                message.obj = "Impossible de joindre le serveur";
                message.what = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            message.what = -1;
            message.obj = "Erreur, impossible de se connecter";
        }
        this.handler.sendMessage(message);
    }
}
