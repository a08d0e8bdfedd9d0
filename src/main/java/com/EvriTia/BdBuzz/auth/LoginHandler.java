/*
 * Acts on login results posted by LoginTask. A message with what -1 shows an error toast. A
 * message with what 1 applies the album changes it carries, then closes the login screen. A
 * message with what 2 tells the subscription manager that a user is logged in. On success
 * LoginTask sends 2 before 1, so subscription handling is queued ahead of the album update. Any
 * other what value is ignored.
 */
package com.EvriTia.BdBuzz.auth;

import android.os.Handler;
import android.os.Message;

import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginHandler extends Handler {
    final LoginActivity owner;

    public LoginHandler(LoginActivity loginActivity) {
        this.owner = loginActivity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        int i = msg.what;
        if (i == -1) {
            String error = (String) msg.obj;
            // Falls back to a generic label when the sender gave no text, so the toast never shows
            // null.
            if (error == null) {
                error = "Erreur";
            }
            LoginActivity.showToast(this.owner, error);
            return;
        } else if (i == 1) {
            ArrayList<HashMap<String, Object>> rights = (ArrayList<HashMap<String, Object>>) msg.obj;
            // obj is null when the server granted no rights; the loop is skipped but the login
            // still completes below.
            if (rights != null) {
                for (int i2 = 0; i2 < rights.size(); i2++) {
                    HashMap<String, Object> hasRight = rights.get(i2);
                    // An entry that has both the delete flag and "data" deletes the album map held
                    // under "data". Every other entry is treated as an album map and added,
                    // including one that has the flag but no "data".
                    if (hasRight.containsKey("MettanDelete") && hasRight.containsKey("data")) {
                        AlbumCollection.deleteAlbum((HashMap) hasRight.get("data"));
                    } else {
                        AlbumCollection.addAlbumFromMap(hasRight, 0);
                    }

                }
            }
            AnalyticsTracker.getInstance().logLogin();
            this.owner.refreshAccountView();
            this.owner.onBackPressed();
            return;
        } else if (i == 2) {
            AboManager.getInstance().onUserLoggedIn(this.owner.activity);
        }
    }
}
