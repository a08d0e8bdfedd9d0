package com.EvriTia.BdBuzz.collection;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.SyncManager;
import com.EvriTia.BdBuzz.SynchroDialog;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The app started on the Collection tab with the stand-in's account, as a logged-in user has it. */
final class Standin {

	private Standin() {
	}

	/** Starts Main with the stand-in reached over https (its certificate trusted as a device's CA). */
	static Collection collectionTab() throws Exception {
		String url = Backend.start();
		System.setProperty("bdbuzz.backend", url.replace("http:", "https:"));
		// A fresh install and process: no Collection of an earlier test listens to the counts, no sync
		// runs, no settings file of an earlier test is read.
		Field listeners = AlbumCollection.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		Field synchronizing = SyncManager.class.getDeclaredField("synchronizing");
		synchronizing.setAccessible(true);
		synchronizing.set(null, false);
		Field settings = AppSettings.class.getDeclaredField("settingsFile");
		settings.setAccessible(true);
		settings.set(null, null);
		reset();
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		try (FileInputStream pem = new FileInputStream("stubs/backend/tls_collection.pem")) {
			trust.setCertificateEntry("standin", CertificateFactory.getInstance("X.509").generateCertificate(pem));
		}
		try (FileOutputStream out = new FileOutputStream("target/standin-trust.p12")) {
			trust.store(out, "standin".toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", "target/standin-trust.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(tls);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		Main main = Host.launch();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		idle();
		return Main.collectionTab;
	}

	static void logIn() {
		logIn("lecteur");
	}

	static void logIn(String login) {
		AppSettings.setLogin(login);
		AppSettings.setPassword("bulles2026");
		AppSettings.saveSettings("connection");
		AppSettings.fetchRights();
	}

	/** Runs the first sync with the given choice (firstSynchroDialogBut1 or 2) and its
	 *  confirmation; gives the progress messages shown. */
	static List<String> firstSync(Collection col, int choice) throws Exception {
		col.findViewById(R.id.collectionSynchro).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialogBut).performClick();
		idle();
		Dialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof SynchroDialog ? d : progress;
		}
		List<String> shown = new ArrayList<>();
		TextView text = (TextView) progress.findViewById(R.id.SIPD_Text);
		for (int i = 0; i < 1200 && progress.isShowing(); i++) {
			idle();
			if (!shown.contains(text.getText().toString())) {
				shown.add(text.getText().toString());
			}
			Thread.sleep(50);
		}
		idle();
		return shown;
	}

	static void reset() {
		AppSettings.setLogin(null);
		AppSettings.setPassword(null);
		AppSettings.firstSynchro = true;
		AppSettings.lastSyncDate = "";
		if (AppSettings.rights != null) AppSettings.rights.clear();
	}

	static void tearDown() {
		reset();
		System.setProperty("bdbuzz.backend", System.getProperty("bdbuzz.backend").replace("https:", "http:"));
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
	}

	static int count(String sql) {
		Cursor c = BuzzDatabase.rawQuery(null, sql);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	static void dumpAlbums() {
		Cursor c = BuzzDatabase.rawQuery(null, "SELECT idAlbum, type, possede, souhaite, pathToExtrait FROM Album");
		while (c.moveToNext()) System.out.println("ROW " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
		c.close();
	}
}
