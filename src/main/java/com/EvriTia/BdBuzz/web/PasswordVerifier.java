/*
 * Verifies the user's password against the server and stores it on success. showPasswordDialog
 * must run first, because authenticate and both response callbacks rely on the context it saves.
 * authenticate shows a waiting dialog and posts the encoded login and password, and onResponse or
 * onError closes that dialog and reports the result in a toast.
 */
package com.EvriTia.BdBuzz.web;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.util.strings.StringHelper;
import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.dialog.PasswordDialog;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.network.ApiUrls;

public class PasswordVerifier implements ConnectionListener {
	private String password;
	/**
	 * The dialog is created lazily and reset to null after each reply, so the next attempt builds
	 * a new one on the current context.
	 */
	private WaitingDialog progressDialog;
	private Context context;

	public PasswordVerifier() {
	}

	public void authenticate(String pwd) {
		password = pwd;

		if (progressDialog == null)
			progressDialog = new WaitingDialog(context, "Vérification...");

		progressDialog.show();

		// Request id 1 is posted with a body like username=<encoded login>&password=<encoded pwd>.
		// Uri.encode keeps characters such as & or = in the password from splitting the form
		// fields.
		new HttpRequest(this, 1, ApiUrls.getApiUrlBySecurity(
				context.getString(R.string.URL_checkAuthent), true), StringHelper.newBuilder(
				"username=").append(AppSettings.getEncodedLogin()).append("&password=").append(Uri.encode(password))
				.toString());

	}

	public void showPasswordDialog(Context ctx) {
		context = ctx;
		new PasswordDialog(ctx, this).show();
	}

	@Override
	public void onResponse(String response, int returnCode) {
		progressDialog.close();
		progressDialog = null;

		// The reply is trimmed before comparing, so " 1\n" is accepted. Any other text is echoed
		// in the failure toast.
		if (response.trim().compareTo("1") == 0) {
			AppSettings.setPassword(password);

			Toast.makeText(context, "Merci !", Toast.LENGTH_LONG).show();

		} else
			Toast.makeText(context, "mot de passe incorrect : " + response, Toast.LENGTH_LONG).show();

	}

	@Override
	public void onError(int returnCode) {
		// A network failure also clears the dialog, so a retry starts fresh.
		progressDialog.close();
		progressDialog = null;

		Toast.makeText(context, "Erreur réseau", Toast.LENGTH_LONG).show();

	}

}
