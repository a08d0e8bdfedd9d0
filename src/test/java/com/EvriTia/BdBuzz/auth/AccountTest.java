/*
 * Drives the account page of the settings dialog through the SettingsSteps helpers. Logging in
 * stores credentials and a display name in AppSettings and brings the account's digital albums
 * into the local Album table; logging out empties them again. Creating an account logs the new
 * login in directly. The failure cases check the toast text for a wrong password and for each
 * invalid creation form, in the order the form checks them.
 */
package com.EvriTia.BdBuzz.auth;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.view.View;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in, log out and create an account against the stand-in's users, and their errors. */
public class AccountTest extends SettingsSteps {

	@Test
	public void logInLogOutAndCreateAnAccount() throws Exception {
		Main main = Host.launch();
		LoginActivity dialog = openSettings(main);
		logIn(dialog, "lecteur", "bulles2026");
		// Counting the two digital albums in the database shows the sync after login has finished,
		// not only that credentials were stored.
		waitFor(() -> AppSettings.hasCredentials() && digitalAlbums() == 2);
		assertEquals("Lecteur Test", AppSettings.getDisplayName());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.option_compte_deco).getVisibility());

		// Once logged in, the account button leads to the logged-in page, where seDeco logs out.
		click(dialog, R.id.option_base_butCompte);
		click(dialog, R.id.option_compte_seDeco);
		// Logout removes the digital albums, and the login page (co) is shown again.
		waitFor(() -> digitalAlbums() == 0);
		assertFalse(AppSettings.hasCredentials());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.option_compte_co).getVisibility());

		// The nanoTime suffix gives each run its own login name.
		String login = "nouveau" + System.nanoTime();
		register(dialog, login, login + "@example.com", "secret1");
		waitFor(AppSettings::hasCredentials);
		// After creation the display name is the login itself.
		assertEquals(login, AppSettings.getDisplayName());
	}

	@Test
	public void anAccountWithACapitalInItsAddressAndAnAmpersandInItsPasswordLogsIn() throws Exception {
		Main main = Host.launch();
		LoginActivity dialog = openSettings(main);
		String login = "Nouveau" + System.nanoTime();
		click(dialog, R.id.option_base_butCompte);
		// A capital in the e-mail domain and an ampersand in the password must survive creation
		// and a later login from the typed fields.
		register(dialog, login, login + "@Example.com", "bulles&cases");
		waitFor(AppSettings::hasCredentials);

		click(dialog, R.id.option_base_butCompte);
		click(dialog, R.id.option_compte_seDeco);
		waitFor(() -> !AppSettings.hasCredentials());
		type(dialog, R.id.option_compte_login, login);
		type(dialog, R.id.option_compte_mdp, "bulles&cases");
		click(dialog, R.id.option_compte_seCo);
		waitFor(AppSettings::hasCredentials);
		assertEquals(login, AppSettings.getDisplayName());
	}

	@Test
	public void wrongPasswordAndBadFormsShowTheirMessages() throws Exception {
		Main main = Host.launch();
		LoginActivity dialog = openSettings(main);
		logIn(dialog, "lecteur", "pas-le-bon");
		// The failed login answers asynchronously, so the test waits for the toast rather than
		// reading it at once.
		waitFor(() -> "Identifiant incorrect".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AppSettings.hasCredentials());

		click(dialog, R.id.option_compte_backBut);
		click(dialog, R.id.option_base_butCompte);
		click(dialog, R.id.option_compte_create);
		// An empty form fails first; the fields are then filled step by step, so each later
		// message is only reached once the earlier check passes.
		click(dialog, R.id.option_compte_create_valide);
		assertEquals("Veuillez remplir tous les champs", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.option_compte_create_login, "lecteur2");
		type(dialog, R.id.option_compte_create_mail, "lecteur2@example.com");
		type(dialog, R.id.option_compte_create_mdp1, "un");
		type(dialog, R.id.option_compte_create_mdp2, "deux");
		click(dialog, R.id.option_compte_create_valide);
		assertEquals("Les mots de passe sont differents", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.option_compte_create_mdp2, "un");
		// The passwords now match, so the e-mail check is the one left to fail.
		type(dialog, R.id.option_compte_create_mail, "lecteur2-at-example.com");
		click(dialog, R.id.option_compte_create_valide);
		assertEquals("L'adresse e-mail est invalide", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only the two digital types are counted, so albums of other types don't affect the login and
	 * logout checks.
	 */
	private static int digitalAlbums() {
		return (int) DatabaseUtils.longForQuery(BuzzDatabase.getDatabase(),
				"SELECT count(*) FROM Album WHERE type IN ('bdbuzz','izneobybdBuzz')", null);
	}
}
